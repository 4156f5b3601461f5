/*
 * Drives EditorActivity the way a user reaches it. Two pictures are listed in the fake media store
 * and picked in EditorChooseActivityTab; the intent that screen starts then opens the editor. The
 * tests advance the main looper's clock to watch the preview play, pause, reach its end and follow
 * a seek bar drag. They read the elapsed-time label and, by reflection, the seek bar's thumb
 * position. serveSoundServices and idle are shared with EditorOldActivityTest.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.service.AudioClipService;
import com.calretor.videoeditor.service.FxSoundService;
import com.calretor.videoeditor.service.VoiceClipService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // the splash has asked for storage; the chooser for the media
        EditorChooseActivityTabTest.emptyMediaStore(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        serveSoundServices();
    }

    /** The device hands the bound sound services' binders to the editor. */
    static void serveSoundServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : Arrays.asList(AudioClipService.class, VoiceClipService.class,
                FxSoundService.class)) {
            // Every bind intent for one of the three sound services connects to the binder of a
            // service instance that Robolectric has created.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
    }

    /**
     * Two pictures (2 s each) picked in the chooser as the home screen's Editor button opens it;
     * Next opens the editor, whose window then gets the focus.
     */
    EditorActivity openWithTwoPictures() throws Exception {
        for (int i = 0; i < 2; i++) {
            File file = folder.newFile("picture" + i + ".png");
            // Real 40 × 30 PNG files are written so the editor can decode them. Each row has kind
            // "images", its index as date, and duration 0.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            EditorChooseActivityTabTest.ROWS.add(new Object[]{file.getPath(), "images", (long) i, 0});
        }
        Intent home = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class)
                .putExtra("type", "input").putExtra("load_type", "image/video").putExtra("bottom_show", "true")
                .putExtra("editortype", "editor_video").putExtra("edit_type_new", "NORMALTYPE");
        // The chooser is built with these extras, as the home screen's Editor button sends them,
        // so it shows both pictures and videos.
        Activity chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, home).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lv_choose_media);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        chooser.findViewById(R.id.bt_choose_next).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        // The focus change is delivered because the editor builds its preview only then.
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    static void idle(long ms) {
        // Advances the looper's clock by the given time and runs every task that falls due in it.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String time(Activity editor) {
        return ((TextView) editor.findViewById(R.id.tx_bar_1)).getText().toString();
    }

    /** The seek bar keeps its clip list and thumb to itself. */
    private static Object seekBar(Activity editor, String name) throws Exception {
        View bar = editor.findViewById(R.id.editor_seekbar);
        // getDeclaredField finds only fields declared on the bar's own class, not on its
        // superclasses.
        Field field = bar.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(bar);
    }

    private static float thumb(Activity editor) throws Exception {
        return (Float) seekBar(editor, "touchX");
    }

    @Test
    public void twoPickedPicturesOpenInTheEditorWhosePreviewPlaysAndPauses() throws Exception {
        EditorActivity editor = openWithTwoPictures();
        View play = editor.findViewById(R.id.bt_video_play);
        assertEquals(2, ((MediaDatabase) seekBar(editor, "mediaDatabase")).getClipArray().size());
        // The total time is 00:04 because the two clips are 2 s each.
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString());

        // the preview starts by itself and hides the play button
        idle(1200);
        // After 1.2 s of playing, the label shows whole seconds, "00:01".
        assertEquals("00:01", time(editor));
        assertTrue(thumb(editor) > 0);
        assertEquals(View.GONE, play.getVisibility());

        // Tapping the preview frame pauses playback and shows the play button again.
        editor.findViewById(R.id.fm_editor).performClick();
        float paused = thumb(editor);
        idle(1500);
        assertEquals("00:01", time(editor));
        // During 1.5 s of paused time, neither the label nor the thumb may move.
        assertEquals(paused, thumb(editor), 0f);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        idle(1000);
        assertEquals("00:02", time(editor));
        assertTrue(thumb(editor) > paused);
    }

    @Test
    public void playingToTheEndRewindsTheSeekBarAndTheNextPlayStartsAgain() throws Exception {
        EditorActivity editor = openWithTwoPictures();
        View play = editor.findViewById(R.id.bt_video_play);
        // 4.5 s runs past the 4 s end. The thumb is back at 0 and the play button shows. One more
        // second leaves it at 0, so playback does not start again by itself.
        idle(4500);
        assertEquals(0f, thumb(editor), 0f);
        assertEquals(View.VISIBLE, play.getVisibility());
        idle(1000);
        assertEquals(0f, thumb(editor), 0f);

        play.performClick();
        idle(1200);
        assertEquals("00:01", time(editor));
    }

    @Test
    public void draggingTheSeekBarWhilePlayingShowsTheTimeDraggedToAndPlaysOnFromThere() throws Exception {
        EditorActivity editor = openWithTwoPictures();
        View bar = editor.findViewById(R.id.editor_seekbar);
        idle(500);
        float width = bar.getWidth();
        long now = SystemClock.uptimeMillis();
        // The drag goes from a quarter to three quarters of the bar. Three quarters of 4 s is 3 s,
        // so the label reads "00:03" while the finger is still down.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 4, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 3 / 4, 5, 0));
        idle(10);
        assertEquals("00:03", time(editor));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 3 / 4, 5, 0));
        idle(500);
        assertEquals("00:03", time(editor));
        // After release, playing goes on from the dragged point, so the thumb moves past three
        // quarters.
        assertTrue(thumb(editor) > width * 3 / 4);
    }
}
