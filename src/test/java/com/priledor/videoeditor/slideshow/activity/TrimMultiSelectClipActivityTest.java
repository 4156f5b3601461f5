/*
 * Tests the multi-part trim screen. Three start and end pairs are set with the two seek bars and
 * added one by one, then the parts are exported. The screen starts the share screen with a trim
 * bundle of parallel start and end arrays, the input path and an .mp4 output path. The test then
 * runs the share screen's saving through TrimActivityTest.saveOnShareScreen and checks the output
 * size.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import com.calretor.videoeditor.slideshow.activity.ShareActivity;
import com.calretor.videoeditor.slideshow.activity.TrimActivityTest;
import com.priledor.videoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimMultiSelectClipActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePartsAddedAreExportedJoinedInTheirOrder() throws Exception {
        String path = TrimEntryActivitiesTest.video(folder.newFile("trip.mp4")).getPath(); // 10 s, 1000 bytes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimMultiSelectClipActivity.class)
                .putExtra("editor_type", "multi_trim").putExtra("path", path)
                .putExtra("name", "trip.mp4");
        TrimMultiSelectClipActivity activity = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, intent)
                .setup().get();
        SeekBar start = (SeekBar) activity.findViewById(R.id.sb_multi_trim_start);
        SeekBar end = (SeekBar) activity.findViewById(R.id.sb_multi_trim_end);
        // Times are in ms. The third part starts and ends at 4000, so it has no length and is left
        // out of the arrays.
        int[][] parts = {{5000, 6500}, {1000, 3000}, {4000, 4000}};
        // Parts keep the order they were added in, so 5000 comes before 1000 even though it lies
        // later in the video.
        for (int[] part : parts) {
            start.setProgress(part[0]);
            end.setProgress(part[1]);
            activity.findViewById(R.id.bt_multi_trim_add).performClick();
        }
        activity.findViewById(R.id.bt_multi_trim_export).performClick();

        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("multi_trim", export.getStringExtra("editor_type"));
        Bundle trim = export.getBundleExtra("trim_bundle");
        // Index i of startTimes and endTimes together make up part i.
        assertArrayEquals(new int[]{5000, 1000}, trim.getIntArray("startTimes"));
        assertArrayEquals(new int[]{6500, 3000}, trim.getIntArray("endTimes"));
        assertEquals(path, trim.getStringArrayList("inputPathList").get(0));
        assertTrue(trim.getString("outputPath").endsWith(".mp4"));
        // Export starts exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TrimActivityTest.saveOnShareScreen(export);
        // 1000 bytes over 10 s is 100 bytes per second. 1.5 s plus 2 s is 3.5 s, which gives 350
        // bytes, and the delta of 3 allows for rounding.
        assertEquals(350, new File(trim.getString("outputPath")).length(), 3); // 1.5 s and 2 s of 10 s
    }
}
