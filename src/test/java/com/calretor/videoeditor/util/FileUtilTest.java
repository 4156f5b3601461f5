/*
 * Tests three FileUtil operations on files in a JUnit temporary folder: copying with progress
 * messages, size formatting and recursive delete. Progress reaches the test through a Handler on
 * the main looper, so its messages are only seen once the looper is idled after the copy returns.
 */
package com.calretor.videoeditor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copyFileCopiesTheBytesAndReportsProgressUpToTheTotal() throws Exception {
        File src = folder.newFile("clip.mp4");
        // The file holds 150 × 1024 = 153600 bytes of zeros with one set byte at index 7, so a
        // copy that drops or shifts bytes fails the array comparison.
        byte[] content = new byte[150 * 1024];
        content[7] = 42;
        Files.write(src.toPath(), content);
        final List<Long> progress = new ArrayList<>();
        // Each message carries "total" and "progress" longs, and every one must give the full
        // source length as its total.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(content.length, msg.getData().getLong("total"));
                progress.add(msg.getData().getLong("progress"));
            }
        };
        // The out folder is not created by the test, so the copy has to create the parent itself
        // for the read below to succeed.
        String dest = folder.getRoot() + "/out/copy.mp4";

        assertTrue(FileUtil.copyFile(src.getPath(), dest, handler));
        // Runs the queued progress messages; until this runs, the list stays empty.
        ShadowLooper.idleMainLooper();

        assertArrayEquals(content, Files.readAllBytes(new File(dest).toPath()));
        // The last progress value must equal the 153600-byte total.
        assertEquals(Long.valueOf(content.length), progress.get(progress.size() - 1));
        // A source that does not exist returns false, here with a null handler.
        assertFalse(FileUtil.copyFile(folder.getRoot() + "/missing", dest, null));
    }

    @Test
    public void formatSizeUsesTheLargestReachedUnitUpToTheCap() {
        // The second argument caps the unit. 512 stays in bytes, and 1536 / 1024 gives 1.50KB. 2L
        // << 30 is 2147483648 bytes: with a 1 GiB cap it reads 2.00GB, while a 1 MiB cap stops at
        // MB, giving 2147483648 / 1048576 = 2048.00MB.
        assertEquals("512B", FileUtil.formatSize(512, 1024L * 1024 * 1024));
        assertEquals("1.50KB", FileUtil.formatSize(1536, 1024L * 1024 * 1024));
        assertEquals("2.00GB", FileUtil.formatSize(2L << 30, 1024L * 1024 * 1024));
        assertEquals("2048.00MB", FileUtil.formatSize(2L << 30, 1024L * 1024));
    }

    @Test
    public void deleteFileRemovesAFolderWithItsContent() throws Exception {
        // The folder logs/sub with a file inside means the delete must recurse two levels before
        // the top folder can go.
        File dir = folder.newFolder("logs", "sub");
        Files.write(new File(dir, "a.txt").toPath(), new byte[]{1});

        assertTrue(FileUtil.deleteFile(folder.getRoot() + "/logs"));
        assertFalse(FileUtil.isFileExist(folder.getRoot() + "/logs"));
    }
}
