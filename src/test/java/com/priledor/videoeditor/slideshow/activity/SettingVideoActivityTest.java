/*
 * Opens the video settings screen as the editor does. The intent carries a one-clip project with
 * background colour 2, the editor flag and the GL view size. The test checks the labels shown at
 * start, then changes the background and the resolution through their popup menus and presses Up.
 * It checks the result code 13 and its extras, the static FxConfig fields and the saved
 * preference. The pick and findList helpers reach the list inside the popup that Robolectric
 * records as shown last.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priledor.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import hl.productor.fxlib.FxConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingVideoActivityTest {

    /** Picks the item at position of the popup menu the screen has just shown. */
    private static void pick(int position) {
        // Menus are shown by posted work, so the main looper is run first. Without this the popup
        // may not exist yet.
        ShadowLooper.idleMainLooper();
        // The application shadow returns the most recently shown popup. A call made before any
        // popup has opened finds none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(findList(popup.getContentView())).performItemClick(position);
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null when a
     * group holds none. Every non-list view it visits is cast to ViewGroup without a check.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = findList(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void blurAndSquareChosenForTheEditorComeBackWithCode13() {
        MediaDatabase project = new MediaDatabase("work", "temp");
        MediaClip clip = new MediaClip();
        clip.path = "clip.mp4";
        project.getClipArray().add(clip);
        // With colour 2 the background label must start as black, as the first assertion shows.
        project.background_color = 2;
        // For a 1080 by 608 GL view the resolution label must read the widescreen mode, as the
        // second assertion shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingVideoActivity.class)
                .putExtra("is_from_editoractivity", true).putExtra("serializableImgData", project)
                .putExtra("glViewWidth", 1080).putExtra("glViewHeight", 608);
        SettingVideoActivity activity = Robolectric.buildActivity(SettingVideoActivity.class, intent).setup().get();
        TextView background = (TextView) activity.findViewById(R.id.label_background);
        assertEquals(activity.getString(R.string.setting_video_background_black), background.getText().toString());
        assertEquals(activity.getString(R.string.video_setting_widescreen_mode),
                ((TextView) activity.findViewById(R.id.label_resolution)).getText().toString());

        // Opens the background menu. Position 2 is the entry whose label is the
        // setting_video_background_gause string.
        activity.findViewById(R.id.setting_background).performClick();
        pick(2);
        assertEquals(activity.getString(R.string.setting_video_background_gause), background.getText().toString());
        // Position 1 of the resolution menu comes back in the result as videoMode 1.
        activity.findViewById(R.id.setting_resolution).performClick();
        pick(1);
        // android.R.id.home is the Up button in the action bar. Pressing it sets the result and
        // finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(13, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.getBooleanExtra("is_complete_setting_video", false));
        assertEquals(1, data.getIntExtra("videoMode", -1));
        // what the editor's result 13 reads
        assertEquals(3, FxConfig.backgroundColorType);
        assertTrue(FxConfig.gaussBlurBackground);
        // The default of 0 in getInt means a 3 can only come from a value the screen wrote.
        assertEquals(3, activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("background_color", 0));
        assertTrue(activity.isFinishing());
    }
}
