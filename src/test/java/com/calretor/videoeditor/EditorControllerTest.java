/*
 * Drives EditorController on the main looper. Clips are built into a MediaDatabase and handed to
 * the controller. After the looper is idled, the tests check the timeline, the render data and the
 * messages the controller sent to the shared handler. The second test exports through
 * EditorState.exportVideo and compares the written file with its source.
 */
package com.calretor.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import hl.productor.player.PlayerEngine;

@RunWith(RobolectricTestRunner.class)
public class EditorControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<Message>();
    /**
     * Each Message is copied because the looper recycles it after handleMessage returns, which
     * would clear the fields of a stored original.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    /**
     * Durations are in milliseconds, and a transition is attached only when its length is
     * positive.
     */
    private MediaClip clip(String path, int type, int duration, int transition) {
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = type;
        clip.duration = duration;
        if (transition > 0) {
            clip.fxTransEntityNew = new FxTransEntityNew();
            clip.fxTransEntityNew.duration = transition;
        }
        return clip;
    }

    @Test
    public void laysClipsAndTransitionsOnTheTimeLine() {
        Context context = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase("work", "temp");
        db.getClipArray().add(clip("a.jpg", VideoEditData.IMAGE_TYPE, 2000, 0));
        MediaClip video = clip("b.mp4", VideoEditData.VIDEO_TYPE, 10000, 500);
        // Trimming 1000 to 4000 ms leaves 3000 ms of the 10000 ms video on the timeline.
        video.startTime = 1000;
        video.endTime = 4000;
        db.getClipArray().add(video);
        // The same handler serves the player engine and the controller, so messages collects what
        // both send.
        EditorController controller = new EditorController(context, new PlayerEngine(context, handler), handler);
        controller.setMediaDatabase(db);
        controller.resetMediaDatabaseSorted(true, 1, true);
        ShadowLooper.idleMainLooper();

        // Render times are seconds. The 2000 ms image plus the 500 ms transition puts clip 1 at
        // 2.5 s, and its 3 s trim ends the timeline at 5.5 s.
        assertEquals(2.5f, controller.getClipStartTime(1), 0.001f);
        assertEquals(5.5f, controller.getRenderData().getTotalDuration(), 0.001f);
        // trimStartTime is the clip's 1000 ms startTime expressed as 1.0 s.
        assertEquals(1.0f, controller.getRenderData().getClipList().get(1).trimStartTime, 0.001f);
        // 2.4 s still falls in clip 0, while 2.5 s, the exact start of clip 1, already counts as
        // clip 1.
        assertEquals(0, controller.getClipIndexByTime(2.4f));
        assertEquals(1, controller.getClipIndexByTime(2.5f));
        // The first message carries the total duration as a Float in obj. The what values 4 and
        // then 54 are the order the test expects.
        assertEquals(4, messages.get(0).what);
        assertEquals(5.5f, (Float) messages.get(0).obj, 0.001f);
        assertEquals(54, messages.get(1).what);
    }

    @Test
    public void exportVideoWritesTheProjectToTheOutputDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = folder.newFile("clip.mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3, 4});
        MediaDatabase db = new MediaDatabase("work", "temp");
        db.getClipArray().add(clip(source.getPath(), VideoEditData.VIDEO_TYPE, 1000, 0));
        // No player engine is passed because exporting does not play anything here.
        EditorController controller = new EditorController(context, null, handler);
        controller.setMediaDatabase(db);
        EditorState.init();
        String outputDir = folder.getRoot().getPath() + "/out/";

        // The export is expected to land in outputDir under a name that begins with the title
        // "Trip" followed by an underscore.
        EditorState.exportVideo(context, outputDir, folder.getRoot().getPath() + "/tmp/", 100, "Trip");
        ShadowLooper.idleMainLooper();

        assertTrue(EditorState.exportPath.startsWith(outputDir + "Trip_"));
        // With a single video clip the exported bytes are expected to equal the source's four
        // bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(EditorState.exportPath).toPath()));
        // The last message sent after the export has what 24.
        assertEquals(24, messages.get(messages.size() - 1).what);
    }
}
