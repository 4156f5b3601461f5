/*
 * Follows one video through the reverse tool: it is delivered with ACTION_VIEW, a range is chosen
 * on the trim screen, and the share screen's save leads to the full-screen export. The export is
 * run twice from the same intent: channel 1 saves the file and opens My videos; channel 13 sends
 * it to another app and shows the share result when the screen comes back. The trim steps reuse
 * static helpers of TrimActivityTest and TrimEntryActivitiesTest, so the trim screens they open
 * are closed after each test.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.priledor.videoeditor.slideshow.activity.TrimEntryActivitiesTest;
import com.priledor.videoeditor.slideshow.activity.TrimReverseViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FullScreenExportToolsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Closes the trim screens opened through TrimActivityTest's helpers, so none stays open
        // into the next test.
        TrimActivityTest.closeTrimScreens();
    }

    /** The full-screen export, its window focused; the screen it opens when done. */
    private Intent runExport(ActivityController<FullScreenExportToolsActivity> controller) throws Exception {
        // The window focus event is sent after setup; the test relies on it to take the export to
        // the screen it opens when done.
        controller.setup().windowFocusChanged(true);
        return TrimActivityTest.nextScreen(controller.get());
    }

    @Test
    public void aVideoOpenedForReverseIsReversedIntoTheOutputFolderRecordedAndShared() throws Exception {
        // Registers 100000 free blocks on external storage so the storage space check lets the
        // export go on.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Uri clip = TrimEntryActivitiesTest.video(folder.newFile("dance.mp4"));
        // The view intent carries the file's URI and the "video/mp4" type, and goes to the reverse
        // entry screen.
        Activity entry = TrimEntryActivitiesTest.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"),
                TrimReverseViewActivity.class);
        TrimActivity trim = TrimActivityTest.open(shadowOf(entry).getNextStartedActivity()).get();
        // Waits for the touch tip to read "00:00.0" before choosing a range.
        TrimActivityTest.waitForText(trim, R.id.tv_touch_tip, "00:00.0");
        TrimActivityTest.chooseRange(trim);
        shadowOf(trim).clickMenuItem(R.id.action_video_export);

        // The export menu item opens the share screen, whose "trim_bundle" describes the reverse
        // job.
        Intent share = shadowOf(trim).getNextStartedActivity();
        Bundle reverse = share.getBundleExtra("trim_bundle");
        assertEquals(6, reverse.getInt("editType"));
        assertEquals(1280, reverse.getInt("compressWidth"));
        assertEquals(720, reverse.getInt("compressHeight"));
        assertEquals(10000, reverse.getInt("duration"));
        File output = new File(reverse.getString("outputPath"));
        // The output file must sit directly in AppConfig.getOutputDir(3).
        assertEquals(new File(AppConfig.getOutputDir(3)), output.getParentFile());
        // Saving on the share screen yields the intent for the full-screen export, which must
        // carry share channel 1.
        Intent export = TrimActivityTest.saveOnShareScreen(share);
        assertEquals(FullScreenExportToolsActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(1, export.getIntExtra("shareChannel", 0));

        // channel 1, save: progress to the end, the file moved from the temp folder, My videos
        ActivityController<FullScreenExportToolsActivity> controller =
                Robolectric.buildActivity(FullScreenExportToolsActivity.class, export);
        Intent studio = runExport(controller);
        assertEquals("100%", ((TextView) controller.get().findViewById(R.id.ProgressBar_circular_text)).getText());
        // After the export the output is 1000 bytes and the temp folder AppConfig.getTempDir(3) is
        // empty, so the result was moved out of it.
        assertEquals(1000, output.length());
        assertEquals(0, new File(AppConfig.getTempDir(3)).list().length);
        // The new file must be the first entry in the export records.
        assertEquals(output, ExportRecordSaver.listExports(RuntimeEnvironment.getApplication()).get(0));
        assertEquals("com.priledor.videoeditor.slideshow.activity.MyStudioActivity", studio.getComponent().getClassName());
        assertEquals(output.getPath(), studio.getStringExtra("path"));
        // Both the export screen and the trim screen finish, so back does not return to them.
        assertTrue(controller.get().isFinishing());
        assertTrue(trim.isFinishing());

        // channel 13, send: the reversed file is there already, so it goes to the other app as it is
        controller = Robolectric.buildActivity(FullScreenExportToolsActivity.class,
                new Intent(export).putExtra("shareChannel", 13));
        Intent send = runExport(controller);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(output), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pausing and resuming stands for coming back from the app that received the file; only
        // then is the share result screen started.
        controller.pause().resume();
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(output.getPath(), result.getStringExtra("path"));
    }
}
