/*
 * Tests EditorOldActivity opened with a two-picture project, passed either directly or taken from
 * the draft box. It checks the theme list, preview timing, pause and play. Picking a theme must
 * restart the preview and store the theme id in the one saved draft. Time advances on the looper's
 * clock through play. pickTheme instead sleeps and idles in a loop, because the theme is applied
 * on a separate thread.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorOldActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivityTest.serveSoundServices();
    }

    /** A project of two pictures of 2 s each (4 s). */
    private static MediaDatabase project() {
        return EditorToolScreensTest.pictures(2);
    }

    /** The editor opened as EditorActivity is, shown (its preview is built once it has the focus). */
    private static EditorOldActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), EditorOldActivity.class);
        // The intent's target is set to this class, so callers pass only extras.
        return Robolectric.buildActivity(EditorOldActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static String time(EditorOldActivity editor) {
        return ((TextView) editor.findViewById(R.id.tx_bar_1)).getText().toString();
    }

    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Pauses the preview, picks the theme at position of the theme list and waits for the theme
     * thread and the reload, after which the preview plays again.
     */
    private static void pickTheme(EditorOldActivity editor, int position) throws InterruptedException {
        View playButton = editor.findViewById(R.id.bt_video_play);
        editor.findViewById(R.id.fm_editor).performClick();
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // The position is passed both as the row position and as the item id.
        themes.performItemClick(themes.getChildAt(position), position, position);
        // Polls for up to 200 × 20 ms, about 4 s. It stops once the play button is hidden and the
        // saved theme id equals the position minus one; position 2 should give id 1.
        for (int i = 0; i < 200 && (playButton.getVisibility() != View.GONE || savedTheme() != position - 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Theme of the one draft saved; -1 before a theme was saved. */
    private static int savedTheme() {
        List<DraftBoxEntity> drafts = VideoEditorApplication.getInstance().getDraftManager().getDraftList();
        // Exactly one draft has to exist, so every save is expected to update the same draft
        // rather than add another one.
        assertEquals(1, drafts.size());
        MediaDatabase saved = drafts.get(0).getMediaDatabase();
        // A draft without a theme entity counts as -1.
        return saved.getFxThemeU3DEntity() == null ? -1 : saved.getFxThemeU3DEntity().fxThemeId;
    }

    @Test
    public void twoClipsOpenWithThemesListedAndPlayingPreviewThatPausesPlaysAndRestartsWithAPickedTheme() throws Exception {
        EditorOldActivity editor = open(new Intent().putExtra("serializableImgData", project())
                .putExtra("load_type", "image/video"));
        View playButton = editor.findViewById(R.id.bt_video_play);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // the store entry, then the built-in themes "none" and "fade"
        assertEquals(View.VISIBLE, themes.getVisibility());
        // Three entries are expected: the store entry plus two built-in themes.
        assertEquals(3, themes.getAdapter().getCount());

        play(1200);
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());
        assertEquals("00:01", time(editor));
        assertEquals(View.GONE, playButton.getVisibility());

        editor.findViewById(R.id.fm_editor).performClick();
        play(1000);
        assertEquals(View.VISIBLE, playButton.getVisibility());
        assertEquals("00:01", time(editor));

        playButton.performClick();
        play(1000);
        assertEquals("00:02", time(editor));

        pickTheme(editor, 2);
        assertEquals(View.GONE, playButton.getVisibility());
        // After a theme is picked, playback restarts from 00:00.
        assertEquals("00:00", time(editor));
        play(1000);
        assertEquals("00:01", time(editor));
        assertEquals(1, savedTheme());
    }

    @Test
    public void aProjectOpenedFromTheDraftBoxKeepsItsThemeChangeInThatDraft() throws Exception {
        MediaDatabase project = project();
        // The project is saved as a draft first and opened from it. savedTheme's one-draft check
        // then shows that the theme change went into this draft and no new one was created.
        VideoEditorApplication.getInstance().getDraftManager().saveDraft(project);
        DraftBoxEntity draft = VideoEditorApplication.getInstance().getDraftManager().getDraftList().get(0);
        EditorOldActivity editor = open(new Intent().putExtra("draftboxentity", draft));
        play(500);

        pickTheme(editor, 2);
        assertEquals(1, savedTheme());
    }

    @Test
    public void playStartsAgainAfterTheSeekBarWasDragged() {
        EditorOldActivity editor = open(new Intent().putExtra("serializableImgData", project()));
        play(500);
        editor.findViewById(R.id.fm_editor).performClick();
        View bar = editor.findViewById(R.id.editor_seekbar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The drag goes from x = 10 to three fifths of the width. Three fifths of 4 s is 2.4 s,
        // which the label shows as "00:02".
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 5, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 5, 10, 0));
        play(500);
        assertEquals("00:02", time(editor));

        editor.findViewById(R.id.bt_video_play).performClick();
        play(1000);
        assertEquals(View.GONE, editor.findViewById(R.id.bt_video_play).getVisibility());
        // One more second of play from 2.4 s reaches 3.4 s, which shows as "00:03".
        assertEquals("00:03", time(editor));
    }
}
