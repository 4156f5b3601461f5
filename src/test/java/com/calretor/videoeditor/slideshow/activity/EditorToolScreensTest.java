/*
 * Exercises five editor tool screens (caption, transition, clip edit, blank clip and music) as a
 * whole, each opened with a project of still pictures passed in the "serializableImgData" extra.
 * Each test opens its screen with open, drives its widgets, and reads the edited project back from
 * the result intent with returned, which uses the same extra key. The project is built fresh for
 * each call, so no test sees another's edits. Some tests also call a screen's static edit method
 * directly, to check cases that are hard to reach through the widgets.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.calretor.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorToolScreensTest {

    /** A project of three pictures of 2 s each (6 s). */
    private static MediaDatabase project() {
        // Three clips of 2000 ms give a 6000 ms project, which is the end time the caption and
        // music tests expect.
        return pictures(3);
    }

    /** A project of count pictures of 2 s each. */
    static MediaDatabase pictures(int count) {
        MediaDatabase project = new MediaDatabase("work", "temp");
        for (int i = 0; i < count; i++) {
            MediaClip clip = new MediaClip();
            clip.path = "clip" + i + ".png";
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            // The 400 by 200 real size feeds the zoom check below: a width of 200 centred in 400
            // leaves (400 - 200) / 2 = 100 on the left, the expected topleftXLoc.
            clip.duration = 2000;
            clip.video_w_real = 400;
            clip.video_h_real = 200;
            project.getClipArray().add(clip);
        }
        return project;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Setting the component here lets callers build the intent with extras only; setup() then
        // takes the screen through create, start and resume before it is returned.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static MediaDatabase returned(Activity activity) {
        // A screen that never set a result leaves getResultIntent null, and this line then fails
        // the test with a NullPointerException.
        return (MediaDatabase) shadowOf(activity).getResultIntent().getSerializableExtra("serializableImgData");
    }

    @Test
    public void aCaptionRunsFromThePlayPositionToTheEndOrFromTheStartWhenPlayIsAtTheEnd() {
        // Covers both branches: 1.5 s lies inside the 6 s project, so the caption starts there
        // (1500 ms); 6 s is the very end, so the caption starts at 0 instead.
        for (float playSeconds : new float[]{1.5f, 6f}) {
            Activity activity = open(ConfigTextActivity.class, new Intent()
                    .putExtra("serializableImgData", project()).putExtra("editorRenderTime", playSeconds));
            ((EditText) activity.findViewById(R.id.et_config_text)).setText("Hello");
            activity.findViewById(R.id.bt_config_text_ok).performClick();

            // These screens finish with result code 6 rather than RESULT_OK, so that exact value
            // is checked.
            assertEquals(6, shadowOf(activity).getResultCode());
            TextEntity caption = returned(activity).getTextList().get(0);
            assertEquals("Hello", caption.title);
            assertEquals(playSeconds < 6 ? 1500 : 0, caption.gVideoStartTime);
            assertEquals(6000, caption.gVideoEndTime);
        }
    }

    @Test
    public void aTransitionGoesBeforeEveryClipButTheFirstAndNoneTakesThemAway() {
        Activity activity = open(ConfigTransActivity.class, new Intent().putExtra("serializableImgData", project()));
        // The item at position 3 picks the transition whose transId is 3.
        shadowOf((ListView) activity.findViewById(R.id.lv_config_items)).performItemClick(3);

        MediaDatabase result = returned(activity);
        assertNull(result.getClip(0).fxTransEntityNew);
        assertEquals(3, result.getClip(1).fxTransEntityNew.transId);
        // Clips 1 and 2 must hold the same transition object, not two equal copies.
        assertSame(result.getClip(1).fxTransEntityNew, result.getClip(2).fxTransEntityNew);
        // Id 0 is applied through the static method, which must clear the transition from the
        // clips again.
        ConfigTransActivity.applyTransition(result, 0);
        assertNull(result.getClip(2).fxTransEntityNew);
    }

    @Test
    public void clipEditsChangeTheClipAtThePlayPosition() {
        // The "TIME" edit applies to the clip at index 1, the one the play position is on.
        Activity activity = open(EditorClipActivity.class, new Intent().putExtra("serializableImgData", project())
                .putExtra("editorClipIndex", 1).putExtra("clip_edit_type", "TIME"));
        ((SeekBar) activity.findViewById(R.id.sb_clip_value)).setProgress(3500);
        activity.findViewById(R.id.bt_clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Progress 3500 gives a duration of 4500 ms, so the stored duration is the progress plus
        // 1000; clip 0 keeps its 2000 ms.
        assertEquals(4500, returned(activity).getClip(1).duration);
        assertEquals(2000, returned(activity).getClip(0).duration);

        // A fresh project is built so the static edits below act on an unedited picture clip.
        MediaClip clip = project().getClip(0);
        EditorClipActivity.applyEdit(clip, "SPEED", 3, 0, false, 0);
        assertEquals(3, clip.ffVideoRate);
        EditorClipActivity.applyEdit(clip, "ZOOM", 100, 0, false, 0);
        assertEquals(200, clip.adjustWidth);
        assertEquals(100, clip.topleftXLoc);
        // Switching the clip to a video takes applyEdit down its video branch for the time edit.
        clip.mediaType = VideoEditData.VIDEO_TYPE;
        EditorClipActivity.applyEdit(clip, "TIME", 1500, 1000, false, 0);
        assertEquals(0, clip.endTime);
    }

    @Test
    public void aBlankClipIsAPictureOfTheEditorsSize() {
        // The editor's 64 by 48 size is what the blank picture must match; no project is passed
        // in.
        Activity activity = open(PaintNewClipActivity.class, new Intent().putExtra("glWidthEditor", 64)
                .putExtra("glHeightEditor", 48).putExtra("clips_number", 3));
        shadowOf((ListView) activity.findViewById(R.id.lv_config_items)).performItemClick(2);

        MediaClip blank = returned(activity).getClip(0);
        // The blank clip must exist as a real file on disk, not only as an entry in the project.
        assertTrue(new File(blank.path).isFile());
        assertEquals(64, blank.getWidthReal());
        assertEquals(48, blank.getHeightReal());
    }

    @Test
    public void pickedMusicPlaysFromThePlayPositionToTheEnd() {
        Activity activity = open(ConfigMusicActivity.class, new Intent().putExtra("serializableImgData", project())
                .putExtra("editorRenderTime", 2f).putExtra("musicset_video", 30));
        activity.findViewById(R.id.bt_config_music_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The add button starts the picker named by ConfigMusicActivity.MUSIC_ACTIVITY.
        assertEquals(ConfigMusicActivity.MUSIC_ACTIVITY, picker.getComponent().getClassName());

        // The song is 90000 ms long, far past the 6000 ms project, so the placement below must cut
        // it at the project end.
        SoundEntity music = SoundEntity.createSoundEntity("song", "song.mp3", 0, 0, 90000, 90000, true, 50);
        // Returns the song to the screen as the picker's result, with result code 2.
        shadowOf(activity).receiveResult(picker, 2, new Intent().putExtra("item", music));
        activity.findViewById(R.id.bt_config_music_ok).performClick();

        assertEquals(2, shadowOf(activity).getResultCode());
        SoundEntity placed = returned(activity).getSoundList().get(0);
        assertEquals(2000, placed.gVideoStartTime);
        assertEquals(6000, placed.gVideoEndTime);
        assertEquals(30, placed.musicset_video);
    }
}
