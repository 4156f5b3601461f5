/*
 * Drives the AppStatsTracker singleton through one export. start stores the export data and marks
 * the state exporting, and recordProgress adds the progress value. resetExportState returns the
 * state to idle and drops the saved data path. readExportState reflects whichever of these calls
 * came last.
 */
package com.calretor.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppStatsTrackerTest {

    @Test
    public void aStartedExportStaysRecordedWithItsDataUntilTheStateIsReset() {
        AppStatsTracker tracker = AppStatsTracker.getInstance();
        ArrayList<String> exportData = new ArrayList<>();
        exportData.add("/sdcard/clip.mp4");

        // The list given here must come back equal through the data path stored in the state.
        tracker.start(exportData, 2);
        tracker.recordProgress("40");
        HashMap<String, String> state = tracker.readExportState();

        assertEquals("exporting", state.get("export_state"));
        assertEquals("40", state.get("exporting_progress"));
        // The crash_data_path value is the only link from the state to the saved list.
        ArrayList<String> loaded = tracker.loadExportConfig(state.get("crash_data_path"));
        assertEquals(exportData, loaded);

        // After the reset, that path key is expected to be absent, not just emptied.
        tracker.resetExportState();
        assertEquals("idle", tracker.readExportState().get("export_state"));
        assertNull(tracker.readExportState().get("crash_data_path"));
    }
}
