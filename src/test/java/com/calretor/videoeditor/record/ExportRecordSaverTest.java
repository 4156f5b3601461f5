/*
 * Checks that each ExportRecordSaver construction records an exported file. listExports is
 * expected to return the recorded files newest first, once each, without files that are no longer
 * on disk.
 */
package com.calretor.videoeditor.record;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportRecordSaverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsExportsNewestFirstOnceEachAndDropsDeletedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File first = folder.newFile("a.mp4");
        File second = folder.newFile("b.mp4");
        File third = folder.newFile("c.mp4");
        new ExportRecordSaver(context, first);
        new ExportRecordSaver(context, second);
        new ExportRecordSaver(context, third);
        // Recording the first file again moves it to the front instead of adding a second entry,
        // so the expected order is a, c, b.
        new ExportRecordSaver(context, first);
        assertEquals(Arrays.asList(first, third, second), ExportRecordSaver.listExports(context));

        // Deleting the file on disk, with no other call, is enough to drop it from the list.
        third.delete();
        assertEquals(Arrays.asList(first, second), ExportRecordSaver.listExports(context));
    }
}
