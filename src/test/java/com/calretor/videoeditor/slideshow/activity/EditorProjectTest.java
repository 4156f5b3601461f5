/*
 * Robolectric tests that open the editor on two pictures through the shared EditorActivityTest
 * opener, then drive its theme panel, music panel, duration and background dialogs and the video
 * settings screen. Results are checked on the editor's private project (mediaDatabase) and on what
 * its preview controller last laid out, both read by reflection. settle polls until the editor's
 * background work has finished and the editor takes clicks again. openMusic and back carry the
 * music screen's round trip under request code 12, and parcelled gives a screen its intent the way
 * another activity would receive it.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.EditorController;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.ExportConfig;
import com.calretor.videoeditor.model.AppConfig;
import com.priledor.videoeditor.slideshow.activity.MusicActivityNew;
import com.priledor.videoeditor.slideshow.activity.SettingVideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import hl.productor.fxlib.FxConfig;

/** The editor's project settings: themes, music, durations and background, from the editor opened on two pictures. */
@RunWith(RobolectricTestRunner.class)
public class EditorProjectTest {

    /**
     * The fixture is another test class used as a helper; each test here calls its
     * openWithTwoPictures after setUp has run.
     */
    private final EditorActivityTest opener = new EditorActivityTest();
    /**
     * The rule is the opener's own folder object, so JUnit creates and removes the same folder the
     * opener writes into.
     */
    @Rule
    public TemporaryFolder folder = opener.folder;

    @Before
    public void setUp() {
        // Runs after the rule has created the folder, so the opener's setup can place files in it.
        opener.setUp();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static MediaDatabase project(EditorActivity editor) throws Exception {
        return (MediaDatabase) field(editor, "mediaDatabase");
    }

    /** What the preview engine plays: the project as the controller last laid it out. */
    private static ExportConfig played(EditorActivity editor) throws Exception {
        // The render data is the controller's laid-out project, so these checks show what preview
        // playback uses, not just what the project holds.
        return ((EditorController) field(editor, "previewController")).getRenderData();
    }

    /** Lets the editor's worker threads (theme loading, resets) finish: its loading dialog gone, clicks taken again. */
    private static void settle(EditorActivity editor) throws Exception {
        // Each round idles the main looper through the opener's helper and then sleeps 10 ms so
        // worker threads can progress. After 500 rounds it returns without failing, and the
        // calling test's own assertions then report the problem.
        for (int i = 0; i < 500; i++) {
            EditorActivityTest.idle(50);
            Thread.sleep(10);
            Dialog loading = (Dialog) field(editor, "loadingDialog");
            // The i >= 5 guard forces at least six rounds, so work posted just before the call can
            // start and set clickLocked or show the dialog before its absence is taken as done.
            if (i >= 5 && !(Boolean) field(editor, "clickLocked") && (loading == null || !loading.isShowing())) {
                return;
            }
        }
    }

    /** The text of a screen's or a dialog's view. */
    private static String text(Object screen, int id) {
        // screen must be an Activity or a Dialog, and the view must be a TextView; anything else
        // fails its cast.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aTappedThemeIsPlayedAndTheThemeTheStoreGivesBackIsApplied() throws Exception {
        EditorActivity editor = opener.openWithTwoPictures();
        // Tapping the theme tool must show the theme list, as the next assertion checks.
        editor.findViewById(R.id.toolbox_theme).performClick();
        EditorActivityTest.idle(10);
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        assertEquals(View.VISIBLE, themes.getVisibility());

        // the built-in theme after the default one
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        // Position 2, the built-in theme after the default, gives theme id 1 and background colour
        // 2 once loading has finished.
        settle(editor);
        assertEquals(1, played(editor).fxThemeU3DEntity.fxThemeId);
        // selectedPosition is private adapter state, read to confirm that the tapped item is
        // highlighted.
        assertEquals(2, field(themes.getAdapter(), "selectedPosition"));
        assertEquals(2, project(editor).background_color);

        // the store's theme category gives back theme 7, downloaded there (white background)
        File theme = new File(AppConfig.getThemeStoragePath() + "7material");
        // A downloaded theme is a folder named by its id plus "material" under the theme storage
        // path; its config.json sets the background value the editor reads when it applies the
        // theme.
        theme.mkdirs();
        Files.write(new File(theme, "config.json").toPath(), "{\"background\":1}".getBytes("UTF-8"));
        // Position 0 is the store entry: instead of applying a theme it starts
        // MaterialCategoryActivity for request code 14 with categoryIndex 0.
        themes.performItemClick(themes.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(14, store.requestCode);
        assertEquals(MaterialCategoryActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(0, store.intent.getIntExtra("categoryIndex", -1));
        // The store's answer is handed back as if it had finished with RESULT_OK and theme id 7.
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("apply_new_theme_id", 7));
        settle(editor);
        assertEquals(7, played(editor).fxThemeU3DEntity.fxThemeId);
        assertEquals(1, project(editor).background_color);
        // FxConfig.backgroundColor is static; -1 is the ARGB int for opaque white, which matches
        // the theme's background value of 1.
        assertEquals(-1, FxConfig.backgroundColor);
    }

    /** The music screen the editor's music panel opened, with the device's one song listed. */
    private MusicActivityNew openMusic(EditorActivity editor, View button) {
        button.performClick();
        // The music panel must have started a screen for result with request code 12, or the
        // caller gets no picker.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(12, picker.requestCode);
        // The picker is built from a parcelled copy of the started intent, as a separately started
        // activity would receive it.
        return Robolectric.buildActivity(MusicActivityNew.class, parcelled(picker.intent)).setup().get();
    }

    private static void back(EditorActivity editor, Activity picker) {
        // The picker must have called finish, so its result code and intent are set.
        assertTrue(picker.isFinishing());
        // The result reaches the editor directly through onActivityResult with the same request
        // code 12.
        editor.onActivityResult(12, shadowOf(picker).getResultCode(), parcelled(shadowOf(picker).getResultIntent()));
        EditorActivityTest.idle(10);
    }

    @Test
    public void musicPickedComesBackOnTheProjectWhoseVolumesTheSlidersAndTheMuteSet() throws Exception {
        File song = folder.newFile("song.mp3");
        // The row lists the song in the opener's fake media list, so the music screen shows it as
        // its single entry.
        EditorChooseActivityTabTest.ROWS.add(new Object[]{song.getPath(), "audio", 1L, 185400});
        // Reading audio needs this permission, or the music screen would list nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        EditorActivity editor = opener.openWithTwoPictures();
        editor.findViewById(R.id.toolbox_preset_music).performClick();
        EditorActivityTest.idle(10);

        MusicActivityNew picker = openMusic(editor, editor.findViewById(R.id.ln_click_add_music));
        shadowOf((ListView) picker.findViewById(com.priledor.videoeditor.R.id.lv_music)).performItemClick(0);
        picker.findViewById(com.priledor.videoeditor.R.id.bt_music_panel_use).performClick();
        back(editor, picker);
        SoundEntity music = project(editor).getSoundList().get(0);
        assertEquals(song.getPath(), music.path);
        // The music covers the whole project: two pictures of 2 s each give an end of 4000 ms.
        assertEquals(0, music.gVideoStartTime);
        assertEquals(4000, music.gVideoEndTime);
        assertEquals(song.getPath(), played(editor).musicList.get(0).srcPath);
        assertEquals("song.mp3", text(editor, R.id.tv_music_name));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_delete_music).getVisibility());

        // the video's share of the sound, the music has the rest
        ((SeekBar) editor.findViewById(R.id.conf_volume_seek)).setProgress(30);
        // The slider sets the video's share, so 30 leaves the music 100 - 30 = 70 %.
        assertEquals(30, project(editor).getSoundList().get(0).musicset_video);
        assertEquals("70%", text(editor, R.id.conf_volume_music));

        picker = openMusic(editor, editor.findViewById(R.id.ln_click_replace_music));
        // Mute sets the video's share to 0 and marks the project's clips as muted, as the next
        // asserts check.
        picker.findViewById(com.priledor.videoeditor.R.id.bt_music_mute).performClick();
        back(editor, picker);
        assertEquals(0, project(editor).getSoundList().get(0).musicset_video);
        assertTrue(project(editor).isVideosMuteExceptSoundArea);

        picker = openMusic(editor, editor.findViewById(R.id.ln_click_replace_music));
        // Remove clears both the project's sound list and the preview's music list, and the add
        // button shows again.
        picker.findViewById(com.priledor.videoeditor.R.id.bt_music_remove).performClick();
        back(editor, picker);
        assertEquals(0, project(editor).getSoundList().size());
        assertEquals(0, played(editor).musicList.size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ln_click_add_music).getVisibility());
    }

    /** The user drags the dialog's duration bar to progress. */
    private static void drag(Dialog dialog, int progress) {
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_bottom);
        // Only start and stop tracking are called by hand around setProgress, so the editor
        // handles the bar as a completed drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static Dialog durationDialog(EditorActivity editor) {
        editor.findViewById(R.id.ll_settings_duration).performClick();
        // The latest dialog is the one the duration button just opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void picturesTakeTheDurationSetAndTheBackgroundAndVideoSettingsChosenAreApplied() throws Exception {
        EditorActivity editor = opener.openWithTwoPictures();
        editor.findViewById(R.id.toolbox_setting).performClick();
        EditorActivityTest.idle(10);

        Dialog dialog = durationDialog(editor);
        // Each picture starts at 2.0 s; dragging to progress 29 sets 3.0 s on both clips, so the
        // total is 2 × 3 = 6 s, shown as "00:06".
        assertEquals("2.0s", text(dialog, R.id.select_duration_textview));
        drag(dialog, 29);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        settle(editor);
        assertEquals(3000, project(editor).getClip(0).duration);
        assertEquals(3000, project(editor).getClip(1).duration);
        assertEquals(6f, played(editor).getTotalDuration(), 0f);
        assertEquals("00:06", text(editor, R.id.tx_bar_2));

        // the bar's last step asks for the length
        dialog = durationDialog(editor);
        // Progress 100 opens an input dialog for a typed length instead of choosing a step.
        drag(dialog, 100);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.dialog_edit)).setText("12.5");
        input.findViewById(R.id.bt_dialog_ok).performClick();
        // The typed 12.5 is written back into the duration dialog's label before it is confirmed.
        assertEquals("12.5s", text(dialog, R.id.select_duration_textview));
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        settle(editor);
        assertEquals(12500, project(editor).getClip(1).duration);
        // Both clips take 12.5 s, so the total is 25 s, shown as "00:25".
        assertEquals("00:25", text(editor, R.id.tx_bar_2));

        // a colour of the background list
        editor.findViewById(R.id.ll_settings_background).performClick();
        dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> colours = (AdapterView<?>) dialog.findViewById(R.id.gv_background_color);
        // Grid position 3 gives background colour 7 on the project and the background_list_blue
        // colour in the static FxConfig.
        colours.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(7, project(editor).background_color);
        assertEquals(editor.getResources().getColor(R.color.background_list_blue), FxConfig.backgroundColor);

        // the video settings screen: blurred background, square video
        Intent settings = new Intent(editor, SettingVideoActivity.class)
                .putExtra("is_from_editoractivity", true).putExtra("serializableImgData", project(editor))
                .putExtra("glViewWidth", 640).putExtra("glViewHeight", 360);
        // The settings screen receives the project as a serialized extra along with the preview
        // size, in a parcelled copy of the intent.
        Activity screen = Robolectric.buildActivity(SettingVideoActivity.class,
                parcelled(settings)).setup().visible().get();
        // Background menu item 2 and resolution menu item 1 come back as background colour 3 and
        // video mode 1.
        pick(screen, com.priledor.videoeditor.R.id.setting_background, 2);
        pick(screen, com.priledor.videoeditor.R.id.setting_resolution, 1);
        screen.onBackPressed();
        // Back sets the screen's result, which is passed to the editor under request code 13.
        editor.onActivityResult(13, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
        assertEquals(3, project(editor).background_color);
        assertEquals(1, project(editor).videoMode);
        // The chosen background sets FxConfig to opaque black, 0xFF000000.
        assertEquals(0xFF000000, FxConfig.backgroundColor);
    }

    @Test
    public void aThemesMusicKeepsToTheEndWhenTheDurationIsConfirmedUnmovedAndFollowsANewTotal() throws Exception {
        File theme = new File(AppConfig.getThemeStoragePath() + "8material");
        theme.mkdirs();
        // This theme's config.json names a music file inside the theme folder and gives it the
        // display name "Tune".
        Files.write(new File(theme, "config.json").toPath(),
                "{\"music\":{\"path\":\"tune.mp3\",\"en\":\"Tune\"}}".getBytes("UTF-8"));
        File tune = new File(theme, "tune.mp3");
        tune.createNewFile();
        // The player shadow reports the tune as 60000 ms long, so the editor knows its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        EditorActivity editor = opener.openWithTwoPictures();
        // Theme 8 is applied as if the store had returned it under request code 14.
        editor.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("apply_new_theme_id", 8));
        settle(editor);
        SoundEntity music = project(editor).getSoundList().get(0);
        assertEquals("Tune", music.name);
        // The 60 s tune is cut to the project's 4000 ms.
        assertEquals(4000, music.gVideoEndTime);

        editor.findViewById(R.id.toolbox_setting).performClick();
        Dialog dialog = durationDialog(editor);
        // Confirming without moving the bar changes nothing: the label stays "00:04" and the music
        // still ends at 4000 ms.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals("00:04", text(editor, R.id.tx_bar_2));
        settle(editor);
        assertEquals(4000, project(editor).getSoundList().get(0).gVideoEndTime);

        dialog = durationDialog(editor);
        // Progress 49 gives 5 s per clip, so the music's end follows the new total of 10000 ms.
        drag(dialog, 49);
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        settle(editor);
        assertEquals(10000, project(editor).getSoundList().get(0).gVideoEndTime);
        // The render data holds the end in seconds: 10f for the project's 10000 ms.
        assertEquals(10f, played(editor).musicList.get(0).gVideoEndTime, 0f);
    }

    /** The intent as another screen gets it: its extras copied, not shared. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing to a parcel and reading it back gives a new Intent whose extras, such as a
        // serialized project, are separate objects.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Opens the setting's menu and picks its item at position. */
    private static void pick(Activity screen, int setting, int position) {
        screen.findViewById(setting).performClick();
        EditorActivityTest.idle(10);
        // The menu opened by the click is the application's latest popup window, and its content
        // must be a ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(menu).performItemClick(position);
    }
}
