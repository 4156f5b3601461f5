package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.SeekBar;

import com.calretor.videoeditor.slideshow.activity.ShareActivity;
import com.priledor.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class TrimMultiSelectClipActivityTest {

    @Test
    public void thePartsAddedAreHandedToTheExportInTheirOrder() {
        ShadowMediaMetadataRetriever.addMetadata("/videos/trip.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION,
                "10000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimMultiSelectClipActivity.class)
                .putExtra("editor_type", "multi_trim").putExtra("path", "/videos/trip.mp4")
                .putExtra("name", "trip.mp4");
        TrimMultiSelectClipActivity activity = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, intent)
                .setup().get();
        SeekBar start = (SeekBar) activity.findViewById(R.id.sb_multi_trim_start);
        SeekBar end = (SeekBar) activity.findViewById(R.id.sb_multi_trim_end);
        int[][] parts = {{5000, 8000}, {1000, 3000}, {4000, 4000}};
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
        assertArrayEquals(new int[]{5000, 1000}, trim.getIntArray("startTimes"));
        assertArrayEquals(new int[]{8000, 3000}, trim.getIntArray("endTimes"));
        assertEquals("/videos/trip.mp4", trim.getStringArrayList("inputPathList").get(0));
        assertTrue(trim.getString("outputPath").endsWith(".mp4"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
