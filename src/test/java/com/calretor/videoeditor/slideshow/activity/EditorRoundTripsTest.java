/*
 * Robolectric tests of what the editor does with the screens it starts for a result and with its
 * back key: the tool grid, the add-clips popup, the full-screen preview, export through the
 * quality dialog to ShareActivity and the studio, and draft saving. editor() opens the shared
 * two-picture project and drains the start requests left by opening it. roundTrip then builds the
 * started screen, lets a lambda act as the user, passes the screen's result back to the editor,
 * restores its window focus and returns the editor's project, which is read by reflection.
 * freeSpace sets the storage size that export checks.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.priledor.videoeditor.fragment.DraftListFragment;
import com.priledor.videoeditor.fragment.VideoListFragment;
import com.priledor.videoeditor.slideshow.activity.MyStudioActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

/** The editor's side of the round trips to its tool, preview and export screens, and its back key. */
@RunWith(RobolectricTestRunner.class)
public class EditorRoundTripsTest {

    /**
     * This class owns the rule and gives it to the opener in setUp.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final EditorActivityTest opener = new EditorActivityTest();

    @Before
    public void setUp() {
        // Must be assigned before opener.setUp, which writes into the folder.
        opener.folder = folder;
        opener.setUp();
        // The voice tool records audio, so the permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 1L << 32 bytes is 4 GiB, enough room for any export in these tests.
        freeSpace(1L << 32);
    }

    private static void freeSpace(long bytes) {
        // The shadow counts 4096-byte blocks: bytes >> 12 free and available blocks, and one more
        // in total. For 1L << 32 that is 1,048,576 blocks; for 1L << 16 it is 16 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes >> 12) + 1,
                (int) (bytes >> 12), (int) (bytes >> 12));
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The editor with two pictures, after a second of play; the chooser's start of it forgotten. */
    private EditorActivity editor() throws Exception {
        EditorActivity editor = opener.openWithTwoPictures();
        // Empties the queue of started-for-result intents so that the next read sees only what the
        // test triggers.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the start of the editor itself
        }
        // One second of playback, so later position checks start from a known time.
        idle(1000);
        return editor;
    }

    private static MediaDatabase project(EditorActivity editor) throws Exception {
        Field field = EditorActivity.class.getDeclaredField("mediaDatabase");
        field.setAccessible(true);
        return (MediaDatabase) field.get(editor);
    }

    private static IntentForResult tool(EditorActivity editor, int position) {
        AdapterView<?> tools = (AdapterView<?>) editor.findViewById(R.id.ln_editor_advance);
        tools.performItemClick(tools.getChildAt(position), position, position);
        // Null when the tap started nothing, for example when speed or reverse only shows a tip.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /**
     * Opens the screen the editor started, does what the user does there and hands its result to
     * the editor, whose window then has the focus again; the editor's project after.
     */
    private static <T extends Activity> MediaDatabase roundTrip(EditorActivity editor, IntentForResult started,
                                                               Class<T> screen, Consumer<T> user) throws Exception {
        // Fails early if the editor started a different screen than the one the lambda expects.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Built from the started intent itself, not a parcelled copy, so the project object may be
        // the same one the editor sent.
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(activity);
        // The user's actions must finish the screen, or its result would not be set.
        assertTrue(activity.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        // The editor lays out its preview again when it regains focus, so this is needed before
        // totals and labels are checked.
        editor.onWindowFocusChanged(true);
        idle(100);
        return project(editor);
    }

    private static void tap(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.lv_config_items)).performItemClick(position);
    }

    private static String end(Activity editor) {
        // tx_bar_2 is the label showing the project's total time.
        return ((TextView) editor.findViewById(R.id.tx_bar_2)).getText().toString();
    }

    @Test
    public void eachToolboxItemOpensItsScreenWithTheProjectSpeedAndReverseOnlyForAVideo() throws Exception {
        String video = folder.newFile("talk.mp4").getPath();
        // The metadata shadow gives the file a 3000 ms length and a 640×360 size.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // With this row added, the opened project's first clip is the video, as the check on clip
        // 0's path below confirms.
        EditorChooseActivityTabTest.ROWS.add(new Object[]{video, "video", 5L, 3000});
        EditorActivity editor = editor();
        // the full toolbox: position, screen, clip_edit_type, request code
        Object[][] tools = {{1, EditorClipActivity.class, "TIME", 10}, {2, EditorClipActivity.class, "ZOOM", 10},
                {3, EditorClipActivity.class, "ROTATE", 10}, {5, ConfigTextActivity.class, null, 2},
                {6, ConfigStickerActivity.class, null, 2}, {7, ConfigFilterActivity.class, null, 10},
                {8, ConfigTransActivity.class, null, 10}, {9, EditorClipActivity.class, "SPEED", 10},
                {10, EditorClipActivity.class, "REVERSE", 10}, {11, ConfigVoiceActivity.class, null, 2}};
        // Position 4 is left out because the music tool opens a popup menu instead of a screen.
        // Each other tool sends the whole project, its clip edit type (null for the overlay and
        // effect screens) and its request code.
        for (Object[] expected : tools) {
            IntentForResult started = tool(editor, (Integer) expected[0]);
            assertEquals(((Class<?>) expected[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(expected[2], started.intent.getStringExtra("clip_edit_type"));
            assertEquals(expected[3], started.requestCode);
            assertEquals(video, ((MediaDatabase) started.intent.getSerializableExtra("serializableImgData")).getClip(0).path);
        }

        // the video (3 s, then a picture of 2 s) keeps its first 2 s and plays them at 2x: 1 s on the
        // project, the seek bar and the preview
        roundTrip(editor, tool(editor, 1), EditorClipActivity.class, clip -> {
            ((SeekBar) clip.findViewById(R.id.sb_clip_end)).setProgress(2000);
            // The end bar at 2000 trims the video to 2 s, so the total is 2 + 2 = 4 s.
            clip.findViewById(R.id.bt_clip_ok).performClick();
        });
        assertEquals("00:04", end(editor));
        // The speed value 3 plays the trimmed 2 s as 1 s, so the total becomes 1 + 2 = 3000 ms and
        // the seek bar's maximum 3.
        MediaDatabase project = roundTrip(editor, tool(editor, 9), EditorClipActivity.class, clip -> {
            ((SeekBar) clip.findViewById(R.id.sb_clip_value)).setProgress(3);
            clip.findViewById(R.id.bt_clip_ok).performClick();
        });
        assertEquals(3, project.getClip(0).ffVideoRate);
        assertEquals(3000, project.getTotalDuration());
        assertEquals(3f, (Float) field(editor.findViewById(R.id.editor_seekbar), "maxValue"), 0f);
        assertEquals("00:03", end(editor));

        // a picture first: speed and reverse only give a tip
        project.getClipArray().add(0, project.getClipArray().remove(1));
        for (int position : new int[]{9, 10}) {
            // Resetting before each position means the second check cannot pass on the first tap's
            // toast.
            ShadowToast.reset();
            assertNull(tool(editor, position));
            assertTrue(ShadowToast.showedToast(editor.getString(R.string.editor_clip_ff_cannot_support_picture_tip)));
        }
    }

    @Test
    public void clipToolsGiveTheEditorTheChangedProjectWhichItPlaysAnew() throws Exception {
        EditorActivity editor = editor();
        // speed on a picture only gives the tip, and the editor has no change to take back
        assertNull(tool(editor, 9));
        // A tool that only shows a tip leaves the editor with no change.
        assertFalse((Boolean) field(editor, "hasChanges"));
        // Duration value 3000 gives the first picture 4000 ms, so the total is 4 + 2 = 6 s.
        MediaDatabase project = roundTrip(editor, tool(editor, 1), EditorClipActivity.class, clip -> {
            ((SeekBar) clip.findViewById(R.id.sb_clip_value)).setProgress(3000);
            clip.findViewById(R.id.bt_clip_ok).performClick();
        });
        assertEquals(4000, project.getClip(0).duration);
        assertEquals("00:06", end(editor));

        // Filter item 2 and transition item 3 are checked on the second clip.
        project = roundTrip(editor, tool(editor, 7), ConfigFilterActivity.class, filters -> tap(filters, 2));
        assertEquals(2, project.getClip(1).fxFilterEntity.index);
        project = roundTrip(editor, tool(editor, 8), ConfigTransActivity.class, transitions -> tap(transitions, 3));
        assertEquals(3, project.getClip(1).fxTransEntityNew.transId);

        // a blank clip from the add-clips popup goes after the others
        PopupWindow popup = (PopupWindow) field(editor, "popupWindow");
        popup.getContentView().findViewById(R.id.rl_paint_clips_editor).performClick();
        IntentForResult paint = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5, paint.requestCode);
        // Colour 0 adds a third clip of 2 s: 4 + 2 + 2 gives "00:08".
        project = roundTrip(editor, paint, PaintNewClipActivity.class, colours -> tap(colours, 0));
        assertEquals(3, project.getClipArray().size());
        assertEquals("00:08", end(editor));
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void overlayToolsGiveTheProjectBackWithTheResultCodesTheEditorReads() throws Exception {
        EditorActivity editor = editor();
        MediaDatabase project = roundTrip(editor, tool(editor, 5), ConfigTextActivity.class, text -> {
            ((EditText) text.findViewById(R.id.et_config_text)).setText("Hello");
            text.findViewById(R.id.bt_config_text_ok).performClick();
        });
        assertEquals("Hello", project.getTextList().get(0).title);
        project = roundTrip(editor, tool(editor, 6), ConfigStickerActivity.class, pictures -> tap(pictures, 0));
        assertEquals(1, project.getStickerList().size());
        // Recording runs while the main looper idles for 1500 ms, so the voice comes back at least
        // that long.
        project = roundTrip(editor, tool(editor, 11), ConfigVoiceActivity.class, voice -> {
            voice.findViewById(R.id.bt_config_voice_record).performClick();
            idle(1500);
            voice.findViewById(R.id.bt_config_voice_ok).performClick();
        });
        assertTrue(project.getVoiceList().get(0).duration >= 1500);
        // Each tool returns the whole project, so the earlier text is still in it after the voice
        // tool.
        assertEquals("Hello", project.getTextList().get(0).title);

        // the music tool's timeline mode: the project comes back with code 2, the voice still in it
        tool(editor, 4);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem timeline = menu.getMenu().findItem(R.id.timelinemode);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(timeline);
        project = roundTrip(editor, shadowOf(editor).getNextStartedActivityForResult(), ConfigMusicActivity.class,
                music -> music.findViewById(R.id.bt_config_music_ok).performClick());
        assertEquals(1, project.getVoiceList().size());
    }

    @Test
    public void theFullScreenPreviewPlaysAndGivesTheProjectBack() throws Exception {
        EditorActivity editor = editor();
        // paused at 2.5 s, the preview shows 00:02 and plays on from there
        idle(1500);
        editor.findViewById(R.id.fm_editor).performClick();
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        MediaDatabase sent = (MediaDatabase) started.intent.getSerializableExtra("serializableImgData");
        MediaDatabase project = roundTrip(editor, started, EditorPreviewActivity.class, preview -> {
            preview.onWindowFocusChanged(true);
            idle(1000);
            // 2.5 s shows as "00:02", and a further second of play shows "00:03".
            assertEquals("00:02", ((TextView) preview.findViewById(R.id.tx_bar_1)).getText().toString());
            preview.findViewById(R.id.bt_video_play).performClick();
            idle(1000);
            assertEquals("00:03", ((TextView) preview.findViewById(R.id.tx_bar_1)).getText().toString());
            preview.onBackPressed();
            // Back sets the preview's result code to 15, the same as its request code.
            assertEquals(15, shadowOf(preview).getResultCode());
        });
        // The editor ends up with the very object it put in the intent, since this intent is not
        // parcelled.
        assertSame(sent, project);
        assertEquals("00:04", end(editor));
    }

    private static Dialog export(EditorActivity editor) {
        // Two seconds of idle before the export menu item is clicked; clickMenuItem returns true
        // only when the click was handled.
        idle(2000);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_export));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theExportGoesThroughTheQualityDialogToTheShareScreenWhichWritesTheVideoForMyVideos() throws Exception {
        EditorActivity editor = editor();
        Dialog quality = export(editor);
        // no 1080p for pictures on this screen; the fast and HD exports
        assertEquals(View.GONE, quality.findViewById(R.id.ll_1080HD_mode).getVisibility());
        assertEquals(View.GONE, quality.findViewById(R.id.ll_1080HD_mode_pro).getVisibility());
        assertEquals(View.VISIBLE, quality.findViewById(R.id.ll_HD_mode).getVisibility());
        quality.findViewById(R.id.ll_fast_mode).performClick();
        idle(100);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The fast export sends type "4" and quality 1, and the editor finishes itself.
        assertEquals("4", share.getStringExtra("exporttype"));
        assertEquals(1, share.getIntExtra("exportvideoquality", 0));
        assertTrue(editor.isFinishing());
        // gone, the editor holds neither the screen's wake lock nor a place on the app's event bus
        Object listener = field(editor, "playbackListener");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The lifecycle is run to destroy by hand because the finishing editor is not destroyed on
        // its own in this test.
        instrumentation.callActivityOnPause(editor);
        instrumentation.callActivityOnStop(editor);
        instrumentation.callActivityOnDestroy(editor);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // EventBus keeps a private map of listener lists; none of them may still hold the editor's
        // listener.
        for (Object listeners : ((Map<?, ?>) field(EventBus.getInstance(), "listeners")).values()) {
            assertFalse(((List<?>) listeners).contains(listener));
        }
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        screen.findViewById(R.id.bt_share_save).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_share_progress).getVisibility());
        Intent studio = null;
        // Saving runs off the main thread, so this polls up to 100 times (20 ms sleep plus 10 ms
        // idle) for the studio intent; if none arrives, studio stays null and the next line
        // throws.
        for (int i = 0; i < 100 && studio == null; i++) {
            Thread.sleep(20);
            idle(10);
            studio = shadowOf(screen).getNextStartedActivity();
        }
        File video = new File(studio.getStringExtra("path"));
        // The video goes into output directory 3, and the export record lists it first.
        assertEquals(new File(AppConfig.getOutputDir(3)), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4") && video.length() > 0);
        assertEquals(video, ExportRecordSaver.listExports(screen).get(0));
        // The studio is built from the share screen's intent, and its video page lists the file's
        // name first.
        assertEquals(video.getName(), studioList(studio(studio), VideoListFragment.class).getAdapter().getItem(0));
    }

    @Test
    public void aBackgroundPickedInTheDialogSizesThePreviewAnewWhenTheFocusIsBackAndTheExportGoesOn() throws Exception {
        EditorActivity editor = editor();
        editor.findViewById(R.id.ll_settings_background).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) dialog.findViewById(R.id.gv_background_color)).performItemClick(null, 3, 3);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        editor.onWindowFocusChanged(true);
        // After a background change and regained focus, the static canvas size is positive, and
        // export still reaches ShareActivity.
        assertTrue(EditorActivity.canvasWidth > 0 && EditorActivity.canvasHeight > 0);
        export(editor).findViewById(R.id.ll_fast_mode).performClick();
        idle(100);
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    private static MyStudioActivity studio(Intent intent) {
        // setClass retargets the intent so that its extras open MyStudioActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), MyStudioActivity.class);
        return Robolectric.buildActivity(MyStudioActivity.class, intent).setup().get();
    }

    /** The list of a page of My videos. */
    private static ListView studioList(MyStudioActivity studio, Class<? extends Fragment> page) {
        for (Fragment fragment : studio.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(com.priledor.videoeditor.R.id.lv_studio_items);
            }
        }
        // Null when the studio holds no fragment of that page type.
        return null;
    }

    @Test
    public void theQualityDialogClosedWithBackLeavesTheWatermarkButtonItsOwnDialog() throws Exception {
        EditorActivity editor = editor();
        // Closing the quality dialog with back must not leave its buttons in place of the
        // watermark dialog's own button, whose OK text is the share string.
        export(editor).onBackPressed();
        idle(100);
        editor.findViewById(R.id.bt_watermark).performClick();
        TextView share = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok);
        assertEquals(editor.getString(R.string.dialog_share), share.getText().toString());
    }

    @Test
    public void withoutRoomForTheVideoTheExportStopsBeforeTheShareScreen() throws Exception {
        EditorActivity editor = editor();
        // 1L << 16 bytes is 64 KiB, too little for the video, so export stops and shows a message
        // starting with the no-space text.
        freeSpace(1L << 16);
        export(editor).findViewById(R.id.ll_fast_mode).performClick();
        idle(100);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
        assertTrue(message.getText().toString().startsWith(editor.getString(R.string.share_no_enough_space)));
    }

    @Test
    public void backSavesTheDraftAndOffersMoreClipsAndTheStudioListsTheDraftOnceAndOpensIt() throws Exception {
        EditorActivity editor = editor();
        // Background 7 is chosen first to check later that the saved draft keeps it.
        editor.findViewById(R.id.ll_settings_background).performClick();
        ((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_background_color)).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        // Back starts the clip chooser with request code 4 rather than closing the editor.
        editor.onBackPressed();
        IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(4, chooser.requestCode);
        MediaDatabase project = roundTrip(editor, chooser, EditorChooseActivityTab.class, clips -> {
            // The first listed row is added as a third clip of 2 s: 3 clips and "00:06".
            shadowOf((ListView) clips.findViewById(R.id.lv_choose_media)).performItemClick(0);
            clips.findViewById(R.id.bt_choose_next).performClick();
        });
        assertEquals(3, project.getClipArray().size());
        assertEquals("00:06", end(editor));

        DraftManager drafts = VideoEditorApplication.getInstance().getDraftManager();
        // The draft is written in the background, so this waits up to 100 × 20 ms for it to hold 3
        // clips; an empty draft list would throw on get(0).
        for (int i = 0; i < 100 && drafts.getDraftList().get(0).getMediaDatabase().getClipArray().size() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, drafts.getDraftList().size());
        MyStudioActivity studio = studio(new Intent().putExtra("REQUEST_CODE", 1));
        ListView list = studioList(studio, DraftListFragment.class);
        // The draft's item text is formatted from its 3 clips and 6 s, and the list holds that
        // draft once.
        assertEquals(studio.getString(com.priledor.videoeditor.R.string.studio_draft_item, 3, 6f),
                list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent reopen = shadowOf(studio).getNextStartedActivity();
        // The editor reopened from the studio's intent has the draft's 3 clips and background 7.
        EditorActivity again = Robolectric.buildActivity(EditorActivity.class, reopen).setup().get();
        assertEquals(3, project(again).getClipArray().size());
        assertEquals(7, project(again).background_color);
    }
}
