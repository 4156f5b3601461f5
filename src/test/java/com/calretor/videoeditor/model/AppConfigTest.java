/*
 * Checks AppConfig's paths and export names. The folders lie under VideoEditor on external
 * storage, and initPaths creates them. Export names come from a source file's base name, or from a
 * project title, followed by a 14-digit stamp.
 */
package com.calretor.videoeditor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void directoriesLieInTheAppFolderAndInitPathsCreatesThem() {
        // Under Robolectric this is the emulated external storage directory.
        String base = Environment.getExternalStorageDirectory().getPath() + "/VideoEditor/";
        assertEquals(base, AppConfig.getBaseDir());
        assertEquals(base + "Video/", AppConfig.getOutputDir());
        assertEquals(base + ".temp/", AppConfig.getTempDir());
        AppConfig.initPaths();
        // Both directories exist only after initPaths has run.
        assertTrue(new File(AppConfig.getWorkDir(3)).isDirectory());
        assertTrue(new File(AppConfig.getThemeStoragePath()).isDirectory());
    }

    @Test
    public void exportNamesComeFromTheSourceOrTheProject() {
        // The source's directory and extension are dropped. Type 1 adds "_audio", then the stamp
        // and the given extension.
        assertTrue(AppConfig.buildFileName(null, ".mp3", "/sdcard/DCIM/holiday.mp4", 1)
                .matches("holiday_audio_\\d{14}\\.mp3"));
        // Type 0 adds "_video", and a bare file name works the same as a full path.
        assertTrue(AppConfig.buildFileName(null, ".mp4", "holiday.mp4", 0).matches("holiday_video_\\d{14}\\.mp4"));
        assertTrue(AppConfig.buildDefaultFileName(null, ".mp4", "Trip").matches("Trip_\\d{14}\\.mp4"));
        // An empty title leaves only the stamp, with no leading underscore.
        assertTrue(AppConfig.buildDefaultFileName(null, ".mp4", "").matches("\\d{14}\\.mp4"));
    }
}
