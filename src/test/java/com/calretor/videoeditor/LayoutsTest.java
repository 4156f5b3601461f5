package com.calretor.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.priledor.videoeditor.view.TrimSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts hold the views their screens look up, of the types the screens cast them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private View inflate(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(layout, null);
    }

    private static void assertViews(View root, Class<?> type, int... ids) {
        for (int id : ids) {
            assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(root.findViewById(id)));
        }
    }

    @Test
    public void screensHoldTheViewsTheyCast() {
        View trim = inflate(R.layout.trim_activity);
        assertViews(trim, Toolbar.class, R.id.toolbar);
        assertViews(trim, Button.class, R.id.img_video, R.id.bt_duration_selection);
        assertViews(trim, SurfaceView.class, R.id.player_surface_def, R.id.player_surface_vlc);
        assertViews(trim, TextView.class, R.id.tx_trim_1, R.id.tx_trim_2, R.id.tv_touch_tip);
        assertViews(trim, TrimSeekBar.class, R.id.tool_video_seekbar);

        View settings = inflate(R.layout.activity_video_setting);
        assertViews(settings, RelativeLayout.class, R.id.setting_resolution, R.id.setting_background);
        assertViews(settings, TextView.class, R.id.set_resolution_show_pop, R.id.set_bg_show_pop,
                R.id.label_resolution, R.id.label_background);

        // MyStudioActivity casts the radio bar's and the indicator's layout params to LinearLayout's
        for (int layout : new int[]{R.layout.act_mystudio, R.layout.new1_activity_mystudio}) {
            View studio = inflate(layout);
            assertViews(studio, ViewPager.class, R.id.viewPager);
            assertViews(studio, RadioGroup.class, R.id.studio_nav_bar);
            assertViews(studio, RadioButton.class, R.id.studio_nav_myvideo, R.id.studio_nav_draft);
            assertViews(studio, ImageView.class, R.id.studio_nav_indicator);
            assertTrue(studio.findViewById(R.id.studio_nav_bar).getLayoutParams() instanceof LinearLayout.LayoutParams);
            assertTrue(studio.findViewById(R.id.studio_nav_indicator).getLayoutParams() instanceof LinearLayout.LayoutParams);
            assertEquals(2, ((RadioGroup) studio.findViewById(R.id.studio_nav_bar)).getChildCount());
        }
    }

    @Test
    public void batchDurationDialogChecksItsTwoModes() {
        View dialog = inflate(R.layout.dialog_duration_batch_editor);
        assertViews(dialog, SeekBar.class, R.id.seekbar_duration_batch);
        assertViews(dialog, Button.class, R.id.bt_dialog_ok, R.id.bt_dialog_cancel);
        RadioGroup group = dialog.findViewById(R.id.rg_group);
        group.check(R.id.rb_1);
        assertEquals(R.id.rb_1, group.getCheckedRadioButtonId());
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_1)).isChecked());
    }
}
