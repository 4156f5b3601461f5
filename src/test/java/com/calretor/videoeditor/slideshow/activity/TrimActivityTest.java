/*
 * Robolectric tests for the trim screen in its trim, Video to MP3, compress and reverse modes,
 * from picking a video to writing the file through the share screen. The helpers chain together:
 * video adds a clip to the fake media store rows, pickInChooser taps it in the chooser, open
 * starts TrimActivity with window focus and a surface, chooseRange drags the bar, exportTrim picks
 * a dialog option, and saveOnShareScreen runs the share screen's Save. The preview timer and the
 * export engine run on their own threads, so waitForText and nextScreen idle the main looper and
 * poll. Every trim screen opened is kept in the static OPENED list and closed after each test.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.priledor.videoeditor.slideshow.activity.MyNewMp3Activity;
import com.priledor.videoeditor.slideshow.activity.TrimCompressViewActivity;
import com.priledor.videoeditor.slideshow.activity.TrimEntryActivitiesTest;
import com.priledor.videoeditor.slideshow.activity.TrimReverseViewActivity;
import com.priledor.videoeditor.view.TrimSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Each test starts with no media store rows for video queries, so row 0 of the chooser is
        // always the first video that test registers.
        EditorChooseActivityTabTest.emptyMediaStore(Manifest.permission.READ_MEDIA_VIDEO);
        // Registers plenty of free space so the export's space check passes; the space test lowers
        // it and then restores it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** A 10 s, 1280x720 video of 1000 bytes, listed in the media store. */
    private String video(String name) throws Exception {
        String path = TrimEntryActivitiesTest.video(folder.newFile(name)).getPath();
        // Row values: path, kind "video", id 1 and a duration of 10000 ms, the same length the
        // test video reports.
        EditorChooseActivityTabTest.ROWS.add(new Object[]{path, "video", 1L, 10000});
        return path;
    }

    /** Home's Trim or Video to MP3 button opens the chooser for videos; the video tapped there opens the trim screen. */
    static Intent pickInChooser(String editorType) {
        // The extras are those the home screen's buttons send; editortype ("trim" or "mp3")
        // decides the mode the trim screen opens in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class)
                .putExtra("type", "input").putExtra("load_type", "video")
                .putExtra("bottom_show", "false").putExtra("editortype", editorType);
        Activity chooser = Robolectric.buildActivity(EditorChooseActivityTab.class, intent).setup().get();
        // Row 0 is the video registered by video(), because setUp emptied the store.
        shadowOf((ListView) chooser.findViewById(R.id.lv_choose_media)).performItemClick(0);
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** As on a device: the visible player surface is created (or destroyed) with the window. */
    static void surface(Activity activity, boolean created) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.player_surface_def);
        // The fake holder does not call its callbacks by itself, so each registered callback is
        // invoked here with a 640x360 size, as the window would do.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
                callback.surfaceChanged(view.getHolder(), 0, 640, 360);
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
        // Runs whatever the surface callbacks posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The trim screens opened by a test; closed after it, which stops their progress timers. */
    private static final List<ActivityController<TrimActivity>> OPENED = new ArrayList<ActivityController<TrimActivity>>();

    @After
    public void tearDown() {
        closeTrimScreens();
    }

    static void closeTrimScreens() {
        for (ActivityController<TrimActivity> controller : OPENED) {
            // close takes each screen through destroy.
            controller.close();
        }
        // Clearing the list keeps already-closed controllers from being closed again after the
        // next test.
        OPENED.clear();
    }

    /** Opens the trim screen with the intent, its window focused and its surface there. */
    static ActivityController<TrimActivity> open(Intent intent) {
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class, intent).setup();
        OPENED.add(controller);
        // Focus and then the surface, the order a device delivers them once the activity is
        // resumed.
        controller.windowFocusChanged(true);
        surface(controller.get(), true);
        return controller;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the preview's progress timer (a thread of its own) to show the text. */
    static void waitForText(Activity activity, int id, String expected) throws InterruptedException {
        // Up to 250 passes of 20 ms, about 5 seconds; on timeout the failure message names the
        // text actually shown.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (expected.equals(text(activity, id))) {
                return;
            }
            Thread.sleep(20);
        }
        fail("shows " + text(activity, id) + ", not " + expected);
    }

    static void drag(TrimSeekBar bar, float from, float to) {
        // the bar's geometry in a 320 px wide window: handles 40 / 2.679 px wide, 15 dp margins
        float padding = 40 / 2.679f / 2;
        // 290 px is the 320 px window less two 15 dp margins, and half a handle at each end leaves
        // span ≈ 275.07 px; a fraction f of the video therefore sits at x ≈ 7.47 + 275.07 f.
        float span = 290 - 2 * padding;
        // One down, move and up at y = 30 moves the handle that was hit at the starting x.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, padding + span * from, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, padding + span * to, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, padding + span * to, 30, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the bar's handles to 3025 .. 6075 ms of the 10 s video. */
    static void chooseRange(Activity activity) {
        TrimSeekBar bar = (TrimSeekBar) activity.findViewById(R.id.tool_video_seekbar);
        // The left handle goes from 0 to 0.3025, so the start is 3025 ms; the right handle goes
        // from 1 to 0.6075, so the end is 6075 ms, a kept range of 3050 ms.
        drag(bar, 0f, 0.3025f);
        drag(bar, 1f, 0.6075f);
    }

    @Test
    public void openedWithoutAVideoToPlayTheTrimScreenCloses() {
        // Both a VIEW action and no action, neither with a video, must make create finish the
        // screen; destroy then releases it.
        for (String action : new String[]{Intent.ACTION_VIEW, null}) {
            Intent intent = new Intent(action).putExtra("editor_type", "trim");
            ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class, intent).create();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void theTrimScreenPlaysThePickedVideoInsideTheRangeChosenOnTheBar() throws Exception {
        video("walk.mp4");
        TrimActivity activity = open(pickInChooser("trim")).get();
        assertEquals("Trim", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // prepared with the clip's length; the preview waits paused at the start
        assertEquals("00:10.0", text(activity, R.id.tx_trim_2));
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");

        // img_video toggles play and pause; the 2 s of looper time let the timer thread reach
        // 00:02.0.
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:02.0");
        // The second click pauses: after another 2 s of looper time and 200 ms of real time the
        // tip still shows 00:02.0.
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02.0", text(activity, R.id.tv_touch_tip));

        // Dragging the start handle moves the preview to the range's start, so the tip follows to
        // 00:03.0.
        chooseRange(activity);
        assertEquals("00:03.0", text(activity, R.id.tx_trim_1));
        assertEquals("00:06.0", text(activity, R.id.tx_trim_2));
        assertEquals("00:03.0", text(activity, R.id.tv_touch_tip));

        // playing from the range's start, it stops at the range's end and goes back to the start
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:04.0");
        // Another 3 s reaches the range's end at about 6 s, and the tip returns to 00:03.0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:03.0");
        // Playing again from the start reaches 00:04.0, so the stop left the preview ready to
        // play.
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:04.0");
    }

    /** Export menu, then the trim option picked in its dialog; the bundle handed to the share screen. */
    static Intent exportTrim(TrimActivity activity, int option) {
        // In trim mode the export menu opens a dialog, and option is the id of a radio button in
        // it; nothing started gives null.
        shadowOf(activity).clickMenuItem(R.id.action_video_export);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The share screen's Save: the engine writes the file on its thread; the screen opened next. */
    public static Intent saveOnShareScreen(Intent share) throws InterruptedException {
        // The share screen is built straight from the intent the trim screen started, and it is
        // not added to OPENED.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        activity.findViewById(R.id.bt_share_save).performClick();
        return nextScreen(activity);
    }

    /** Lets the worker threads finish and their messages arrive; the screen the activity opened then. */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        // Up to 250 passes of 20 ms, about 5 seconds; unlike waitForText it throws an
        // AssertionError with the activity in it.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(activity + " opened no screen");
    }

    @Test
    public void theRangeIsKeptOrCutOutIntoTheOutputFolderAndThePreviewPlaysAgainOnReturn() throws Exception {
        String source = video("walk.mp4");
        ActivityController<TrimActivity> controller = open(pickInChooser("trim"));
        TrimActivity activity = controller.get();
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        chooseRange(activity);
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:04.0");

        // rb_0 keeps the range (editType 0); rb_1 further down cuts it out (editType 3).
        Intent share = exportTrim(activity, R.id.rb_0);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bundle keep = share.getBundleExtra("trim_bundle");
        assertEquals(0, keep.getInt("editType"));
        // A 1 ms tolerance absorbs the float rounding of the drag positions.
        assertEquals(3025, keep.getInt("startTime"), 1);
        assertEquals(6075, keep.getInt("endTime"), 1);
        assertEquals(source, keep.getStringArrayList("inputPathList").get(0));
        File output = new File(keep.getString("outputPath"));
        // The output goes into getOutputDir(3) and is named after the source's base name plus
        // "_video_" and 14 digits.
        assertEquals(new File(AppConfig.getOutputDir(3)), output.getParentFile());
        assertTrue(output.getName(), output.getName().matches("walk_video_\\d{14}\\.mp4"));
        saveOnShareScreen(share);
        assertEquals(305, output.length(), 3); // 3025 .. 6075 ms of the 10 s clip's 1000 bytes

        // back from the share screen: the surface comes again and the player with it, paused at
        // the range's start
        surface(activity, false);
        // The full lifecycle from pause back to resume stands in for returning from the share
        // screen, with the surface destroyed before it and created again after it.
        controller.pause().stop().restart().start().resume();
        surface(activity, true);
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.player_surface_def);
        // Exactly one callback means returning did not register a second one on the holder.
        assertEquals(1, shadowOf(view).getFakeSurfaceHolder().getCallbacks().size());
        waitForText(activity, R.id.tv_touch_tip, "00:03.0");
        assertEquals("00:03.0", text(activity, R.id.tx_trim_1));
        activity.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForText(activity, R.id.tv_touch_tip, "00:04.0");

        share = exportTrim(activity, R.id.rb_1);
        Bundle cut = share.getBundleExtra("trim_bundle");
        assertEquals(3, cut.getInt("editType"));
        assertEquals(3025, cut.getInt("startTime"), 1);
        assertEquals(6075, cut.getInt("endTime"), 1);
        saveOnShareScreen(share);
        // 1000 − 305 = 695 bytes, the clip without the 3050 ms range.
        assertEquals(695, new File(cut.getString("outputPath")).length(), 3); // all but the range
    }

    @Test
    public void videoToMp3WritesTheRangesSoundToAnMp3InTheMusicFolderThatMyMp3sLists() throws Exception {
        video("talk.mp4");
        // Editor type "mp3" gives the "Video to MP3" title, and its export menu starts the share
        // screen directly, with no dialog.
        TrimActivity activity = open(pickInChooser("mp3")).get();
        assertEquals("Video to MP3", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        chooseRange(activity);
        shadowOf(activity).clickMenuItem(R.id.action_video_export);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("mp3", share.getStringExtra("editor_type"));
        Bundle mp3 = share.getBundleExtra("trim_bundle");
        assertEquals(3025, mp3.getInt("startTime"), 1);
        assertEquals(6075, mp3.getInt("endTime"), 1);
        File output = new File(mp3.getString("outputPath"));
        // MP3s go into getAudioOutputDir(3), named after the source plus "_audio_" and 14 digits.
        assertEquals(new File(AppConfig.getAudioOutputDir(3)), output.getParentFile());
        assertTrue(output.getName(), output.getName().matches("talk_audio_\\d{14}\\.mp3"));
        Intent myMp3s = saveOnShareScreen(share);
        assertEquals(305, output.length(), 3);

        assertEquals(ShareActivity.MY_MP3_ACTIVITY, myMp3s.getComponent().getClassName());
        assertEquals(output.getPath(), myMp3s.getStringExtra("path"));
        assertTrue(myMp3s.getBooleanExtra("exportok", false) && myMp3s.getBooleanExtra("export2share", false));
        // the media scanner the export told adds the MP3 to the device's audio, which My MP3s lists
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
        // The test adds the scanned MP3 row itself, with id 2 and a duration of 3050 ms, the
        // length of the range.
        EditorChooseActivityTabTest.ROWS.add(new Object[]{output.getPath(), "audio", 2L, 3050});
        ListView list = (ListView) Robolectric.buildActivity(MyNewMp3Activity.class, myMp3s).setup().get()
                .findViewById(R.id.draftbox_listview);
        // Waits up to 200 × 20 ms until the list's adapter holds a row.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anUnfitRangeTooLittleSpaceOrABadNameGetTheCodesOwnAnswer() throws Exception {
        // Growing the file to 100 KB makes the space estimate large enough to fail against the
        // lowered free space.
        try (FileOutputStream out = new FileOutputStream(video("walk.mp4"))) {
            out.write(new byte[100 * 1024]);
        }
        TrimActivity activity = open(pickInChooser("trim")).get();
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        // Exporting with the handles still at both ends shows the export_info toast.
        shadowOf(activity).clickMenuItem(R.id.action_video_export);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.export_info)));

        // keeping 3050 of 10000 ms of 100 KB needs 1.1 * 100 * 0.305 = 33 KB
        chooseRange(activity);
        // With the shadow's 4 KB blocks, the 5 available blocks make 20 KB free, less than the 33
        // KB needed.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 5);
        // Null means the space check stopped the export before the share screen was started.
        assertNull(exportTrim(activity, R.id.rb_0));
        assertTrue(ShadowToast.showedToast("Only one sd card~Not enough storage space,needed: 33 KB, free: 20 KB "));

        // a name the output can't take: the output gets the default name
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        EditorChooseActivityTabTest.ROWS.clear();
        // A '|' in the source name leaves the output named with only the 14 digits.
        video("a|b.mp4");
        activity = open(pickInChooser("trim")).get();
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        chooseRange(activity);
        String output = exportTrim(activity, R.id.rb_0).getBundleExtra("trim_bundle").getString("outputPath");
        assertTrue(output, new File(output).getName().matches("\\d{14}\\.mp4"));
    }

    @Test
    public void aVideoOpenedForCompressIsWrittenAtTheSizePicked() throws Exception {
        Uri clip = TrimEntryActivitiesTest.video(folder.newFile("big.mp4"));
        // Opening the clip with ACTION_VIEW through TrimCompressViewActivity starts the trim
        // screen in compress mode.
        Activity entry = TrimEntryActivitiesTest.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"),
                TrimCompressViewActivity.class);
        TrimActivity activity = open(shadowOf(entry).getNextStartedActivity()).get();
        assertEquals("Compress", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        shadowOf(activity).clickMenuItem(R.id.action_video_export);
        RadioGroup sizes = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.compress_radio_group);
        assertEquals(3, sizes.getChildCount()); // a short side of 720 offers 240p, 320p and 480p
        // Child 2 is the largest offered size, 480p.
        sizes.getChildAt(2).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        Bundle compress = share.getBundleExtra("trim_bundle");
        assertEquals(1, compress.getInt("editTypeNew"));
        assertEquals(848, compress.getInt("compressWidth")); // 1280 * 480 / 720 = 853, down to a multiple of 8
        assertEquals(480, compress.getInt("compressHeight"));
        assertEquals(0, compress.getInt("endTime")); // the whole video
        File output = new File(compress.getString("outputPath"));
        assertEquals(new File(AppConfig.getOutputDir(3)), output.getParentFile());
        saveOnShareScreen(share);
        // The compressed output has the source's 1000 bytes.
        assertEquals(1000, output.length());
    }

    @Test
    public void reversingMoreThanTwoMinutesAsksANonProUserToBuyPro() throws Exception {
        Uri clip = TrimEntryActivitiesTest.video(folder.newFile("long.mp4"));
        // A duration of 150000 ms is 150 s, over the two-minute limit this test targets.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "150000");
        Activity entry = TrimEntryActivitiesTest.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"),
                TrimReverseViewActivity.class);
        TrimActivity activity = open(shadowOf(entry).getNextStartedActivity()).get();
        waitForText(activity, R.id.tv_touch_tip, "00:00.0");
        shadowOf(activity).clickMenuItem(R.id.action_video_export);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reverse_gt120s_buypro_title),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // No screen starts while the buy-pro dialog is still open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        // Only the OK button starts the store intent, and its URI ends with the reverse120tools
        // referrer.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().endsWith("referrer=utm_source%3Dreverse120tools"));
    }
}
