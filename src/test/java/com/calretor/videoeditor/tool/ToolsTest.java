/*
 * Tests two Tools helpers under Robolectric. The first checks free-space reporting against storage
 * stats registered on the StatFs shadow. The second reads the bundled changelog under the fr
 * resource qualifier and parses it into AppInfo entries.
 */
package com.calretor.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.xvideo.videoeditor.database.AppInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void freeSpaceIsInKbOfTheChosenStorageAndZeroWithoutASecondOne() {
        // The external storage directory gets 1000 blocks in all, 600 free and 500 available; the
        // expected value below is built from the 500 available blocks only.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);

        assertEquals(500L * ShadowStatFs.BLOCK_SIZE / 1024, Tools.getAvailableSpaceKb(1));
        // Index 2 has no stats registered here, and the test expects 0 rather than an error.
        assertEquals(0, Tools.getAvailableSpaceKb(2));
    }

    @Test
    @Config(qualifiers = "fr")
    public void changelogFallsBackToTheChineseOneAndItsFirstEntryIsTheNewest() {
        Context context = RuntimeEnvironment.getApplication();

        // Under fr, the path chosen with false reads as an empty string, so the text comes from
        // the path chosen with true.
        String changelog = Tools.readChangelog(context, Tools.getChangelogFilePath(context, false));
        assertEquals("", changelog);
        changelog = Tools.readChangelog(context, Tools.getChangelogFilePath(context, true));
        // The appended 0.9 line and its info line form a second entry, which the asserts expect
        // after the file's own. So entries keep file order, and each entry's info runs up to the
        // next title line.
        List<AppInfo> entries = Tools.parseAppInfoList(changelog + "\n0.9\n- first\n");

        assertEquals(2, entries.size());
        assertEquals("1.0 版本更新", entries.get(0).title);
        assertTrue(entries.get(0).info.startsWith("- ") && entries.get(0).info.endsWith("分享\n"));
        assertEquals("- first\n", entries.get(1).info);
    }
}
