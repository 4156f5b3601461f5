/*
 * Robolectric tests that drive the share screen with intent extras and button clicks, then check
 * which screen it starts next and what it passes on. Each test writes its input clips into a
 * temporary folder with clip, opens ShareActivity through open, and clicks Save or Send. When the
 * engine writes the file, its worker thread posts results to the main looper, so waitForNextScreen
 * has to idle the looper and poll. ShareActivity keeps static fields (needResetPlay, instance)
 * that outlive a single test, so the trim test resets needResetPlay before it opens the screen.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.record.ExportRecordSaver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, holding both the clips and the
     * exported files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The 1000 zero bytes give the export a known length to compare against; the trim test expects
     * its output to keep exactly these 1000 bytes.
     */
    private String clip(String name) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1000]);
        }
        return file.getPath();
    }

    private ActivityController<ShareActivity> open(Intent intent) {
        // Callers pass only extras, and the component is filled in here; setup then takes the
        // activity through creation to a resumed state.
        intent.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    /** Lets the engine's worker thread finish and its messages arrive; the screen started next. */
    private Intent waitForNextScreen(ShareActivity activity) throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps, so for about 2 seconds, running queued
        // main-looper messages on each pass; it returns null when no screen was started, and
        // callers assert against that.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aTrimExportIsWrittenByTheEngineAndSavedToMyVideos() throws Exception {
        // Nothing exists at this path beforehand, so the file found there later was written by the
        // export.
        String output = folder.getRoot() + "/cut.mp4";
        ArrayList<String> inputs = new ArrayList<String>();
        inputs.add(clip("source.mp4"));
        Bundle trim = new Bundle();
        trim.putStringArrayList("inputPathList", inputs);
        trim.putString("outputPath", output);
        // Clearing the static flag first means the assertTrue further down proves that this export
        // set it.
        ShareActivity.needResetPlay = false;
        ShareActivity activity = open(new Intent().putExtra("editor_type", "trim").putExtra("exporttype", "1")
                .putExtra("trim_bundle", trim)).get();
        assertEquals(activity, ShareActivity.instance);
        activity.findViewById(R.id.bt_share_save).performClick();

        Intent studio = waitForNextScreen(activity);
        assertNotNull(studio);
        assertEquals(ShareActivity.MY_STUDIO_ACTIVITY, studio.getComponent().getClassName());
        assertEquals(output, studio.getStringExtra("path"));
        assertTrue(studio.getBooleanExtra("exportok", false));
        // The bundle gives no start or end time, and the output keeps all 1000 bytes of the
        // source.
        assertEquals(1000, new File(output).length());
        // The export record list's first entry must be this output, so Save also records the
        // export.
        assertEquals(output, ExportRecordSaver.listExports(activity).get(0).getPath());
        assertTrue(ShareActivity.needResetPlay);
        assertTrue(activity.isFinished);
    }

    @Test
    public void aProjectIsExportedUnderItsNameSentToAnotherAppAndThenTheResultShown() throws Exception {
        // A project with one clip whose path points at a 1000-byte file is all the engine needs to
        // export.
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "temp");
        project.getClipArray().add(new MediaClip());
        project.getClip(0).path = clip("first.mp4");
        // Export type "4" with a project and a name; the output's file name must begin with
        // "holiday_".
        ActivityController<ShareActivity> controller = open(new Intent().putExtra("exporttype", "4")
                .putExtra("serializableImgData", project).putExtra("name", "holiday"));
        ShareActivity activity = controller.get();
        activity.findViewById(R.id.bt_share_send).performClick();

        Intent chooser = waitForNextScreen(activity);
        // The started intent is a chooser, which carries the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String output = ExportRecordSaver.listExports(activity).get(0).getPath();
        assertTrue(new File(output).getName().startsWith("holiday_"));

        // Pausing and resuming stands in for coming back from the other app, and that is what
        // makes the screen start ShareResultActivity with the output path.
        controller.pause().resume();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(output, result.getStringExtra("path"));
    }

    @Test
    public void aReverseIsHandedToTheFullScreenExportWithTheChosenChannel() {
        // An empty bundle is enough because this screen doesn't run the reverse; it only hands the
        // bundle on.
        Bundle trim = new Bundle();
        ShareActivity activity = open(new Intent().putExtra("editor_type", "video_reverse")
                .putExtra("exporttype", "1").putExtra("trim_bundle", trim)).get();
        activity.findViewById(R.id.bt_share_save).performClick();

        // No polling is needed here: the full-screen export is started right away on the click.
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.EXPORT_TOOLS_ACTIVITY, export.getComponent().getClassName());
        assertEquals("video_reverse", export.getStringExtra("editor_type"));
        // The channel passed on is 1, matching export type "1".
        assertEquals(1, export.getIntExtra("shareChannel", 0));
        assertNotNull(export.getBundleExtra("trim_bundle"));
    }
}
