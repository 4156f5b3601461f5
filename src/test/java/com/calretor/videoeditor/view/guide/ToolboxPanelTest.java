/*
 * Runs a two-step ToolboxPanel guide over two views in a resumed activity. show starts the guide,
 * showNext moves it from the first step to the last, and dismiss hides the panel and fires the
 * hide listener. hasNext tells whether a step remains, so the order of calls decides what each
 * assert sees.
 */
package com.calretor.videoeditor.view.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.view.guide.highlight.GuidanceHighlight;
import com.calretor.videoeditor.view.guide.panel.GuidancePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolboxPanelTest {

    /** The editor's first-run guide walks its tabs one step at a time (taps or the back key). */
    @Test
    public void sequentialGuideWalksItsStepsThenHides() {
        // setup() drives the activity to the resumed state, so the views below sit in a live
        // window when the panel shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout tabs = new LinearLayout(activity);
        View theme = new View(activity);
        View edit = new View(activity);
        tabs.addView(theme);
        tabs.addView(edit);
        activity.setContentView(tabs);
        // A one-element array lets the anonymous listener count calls, since it can only capture
        // an effectively final local.
        final int[] hidden = {0};
        // setCancelable(false) leaves dismiss as the way to close it here. setSequential turns the
        // two guides into steps that hasNext and showNext walk in the order they were added.
        ToolboxPanel panel = new ToolboxPanel(activity).setCancelable(false).setSequential()
                .addGuide(theme, R.string.app_name, null, new GuidanceHighlight(), 1)
                .addGuide(edit, R.string.app_name, null, new GuidanceHighlight(), 2)
                .setOnHideListener(new GuidancePanel.HideListener() {
                    @Override
                    public void onHide() {
                        hidden[0]++;
                    }
                });
        panel.show();
        assertTrue(panel.isShowing());
        assertTrue(panel.hasNext());
        panel.showNext();
        // With two guides, one showNext reaches the last step.
        assertFalse(panel.hasNext());
        panel.dismiss();
        assertFalse(panel.isShowing());
        // The listener must run exactly once for the single dismiss.
        assertEquals(1, hidden[0]);
    }
}
