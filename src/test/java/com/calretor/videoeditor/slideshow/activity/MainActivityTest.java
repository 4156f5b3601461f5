/*
 * Covers the home screen: what its first start does, the missing-storage case, the back dialog,
 * the language restart, the premium offer and the choosers its buttons open. setUp gives every
 * test mounted external storage with free space and the media permissions, through
 * EditorChooseActivityTabTest.emptyMediaStore, whose ROWS list the tests fill with the media the
 * choosers show. home() builds the screen as the splash would and idles past its start-up delay,
 * and calling it again counts as a second start of the app. pickFrom and open follow the intents
 * the home screen starts, building each next screen from the class named in the intent.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.FadeDialog;
import com.iap.BillingProcessor;
import com.priledor.videoeditor.slideshow.activity.MyStudioActivity;
import com.priledor.videoeditor.slideshow.activity.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application that receives the sent broadcasts and shows the toasts the tests look for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a device with its storage mounted, room on it, and the storage permission given at the splash
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 free blocks on external storage, so the space check at start-up passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        EditorChooseActivityTabTest.emptyMediaStore(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The home screen as the splash opens it, once its start-up checks (500 ms after create) ran. */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        // Idling 2 s of main-looper time runs the start-up checks posted 500 ms after create.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The screen's class comes from the intent's component, so any screen the home screen
        // starts can be built with the intent it was given.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Taps a home button, checks the chooser it opens lists `listed` items and taps the ones at positions. */
    private Activity pickFrom(MainActivity main, int button, int listed, int... positions) throws Exception {
        main.findViewById(button).performClick();
        Activity chooser = open(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) chooser.findViewById(R.id.lv_choose_media);
        // The count is checked before any tap, so a chooser listing the wrong media fails here and
        // not at a later step.
        assertEquals(listed, list.getAdapter().getCount());
        for (int position : positions) {
            shadowOf(list).performItemClick(position);
        }
        return chooser;
    }

    @Test
    public void startUpChecksMakeTheFoldersAndTheShortcutAndShowTheChangelogOnce() {
        MainActivity main = home();
        assertFalse(main.isFinishing());
        // Start-up must create the output folder AppConfig.getOutputDir(3).
        assertTrue(new File(AppConfig.getOutputDir(3)).isDirectory());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The shortcut is first removed and then installed, in that order, as broadcasts 0 and 1.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(1).getAction());
        Intent target = sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut opens the splash, not the home screen.
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog instanceof FadeDialog);
        assertEquals("What's new in 1.0",
                ((TextView) changelog.findViewById(R.id.tv_changelog_new_title)).getText().toString());

        // the next start shows neither the changelog nor the premium dialog, nor makes the shortcut again
        int dialogs = ShadowDialog.getShownDialogs().size();
        home();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Still only the two shortcut broadcasts from the first start.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void withoutMountedStorageTheHomeScreenTellsSoAndCloses() {
        // Overrides the mounted state set in setUp, for this test only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = home();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_sd)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFirstBackOffersTheOtherAppsWhoseButtonOpensTheStore() {
        MainActivity main = home();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // (its other button, cancel, ends the process with System.exit)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posts, so the store intent has been started before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the Google Play page of an app through ACTION_VIEW.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void theLanguageBroadcastRestartsTheHomeScreen() {
        MainActivity main = home();
        Intent language = new Intent("SETTING_LANGUAGE_BROADER");
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(language);
        // Android hands a receiver the context that registered it: here the home screen
        receivers.get(0).onReceive(main, language);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void buyingFromThePremiumDialogOrTheButtonUnlocksNothingAndTheAdsStay() {
        MainActivity main = home();
        // The premium dialog is the first dialog shown at start-up.
        AlertDialog premium = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.btn_export).performClick();
        ShadowLooper.idleMainLooper();
        // Neither the dialog's button nor the export button may show the "Billing not
        // initialized." toast, and the ads stay on.
        assertFalse(ShadowToast.showedToast("Billing not initialized."));
        assertFalse(VideoEditorApplication.isAdsRemoved());
        // A new start must still show the banner and the export button.
        MainActivity again = home();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ly_banner).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_export).getVisibility());

        // only a purchase the store reports removes them, from the next start on
        BillingProcessor.completePurchase("remove_ads_item");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.purchase_success)));
        // After the purchase, a new start keeps the banner's space (INVISIBLE) but removes the
        // export button entirely (GONE).
        MainActivity paid = home();
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.ly_banner).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.btn_export).getVisibility());
    }

    @Test
    public void theEditorButtonsChooserHandsThePickedClipsToTheEditorInTheFormItReads() throws Exception {
        File picture = folder.newFile("a.png");
        // Writes a real 40 by 30 PNG, so the chooser reads an actual image file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        String video = folder.newFile("b.mp4").getPath();
        // The video file is empty; its 4000 ms duration and 640 by 360 size come only from the
        // metadata registered here.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        EditorChooseActivityTabTest.ROWS.add(new Object[]{picture.getPath(), "images", 1L, 0});
        EditorChooseActivityTabTest.ROWS.add(new Object[]{video, "video", 2L, 4000});
        // The editor button's chooser must list both rows, and positions 0 and 1 select both.
        Activity chooser = pickFrom(home(), R.id.rl_editor, 2, 0, 1);
        chooser.findViewById(R.id.bt_choose_next).performClick();

        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        // The editor gets the project and the "image/video" load type; the same type is also kept
        // in the static MainActivity.loadType.
        assertEquals("image/video", editor.getStringExtra("load_type"));
        assertEquals("NORMALTYPE", editor.getStringExtra("edit_type_new"));
        assertTrue(editor.getBooleanExtra("is_from_editor_choose", false));
        assertEquals("image/video", MainActivity.loadType);
    }

    @Test
    public void trimListsVideosOnlyAndATapOpensTheTrimScreenWhileMyVideosOpensTheStudio() throws Exception {
        String video = folder.newFile("c.mp4").getPath();
        // The picture row's file is never created; only the video row is listed by the trim
        // chooser.
        EditorChooseActivityTabTest.ROWS.add(new Object[]{folder.getRoot() + "/d.png", "images", 1L, 0});
        EditorChooseActivityTabTest.ROWS.add(new Object[]{video, "video", 2L, 3000});
        MainActivity main = home();

        // The trim chooser lists one item, the video, and tapping it opens the trim screen at
        // once.
        Activity chooser = pickFrom(main, R.id.rl_trim, 1, 0);
        Intent trim = shadowOf(chooser).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("trim", trim.getStringExtra("editor_type"));
        // The trim screen's playlist starts with the picked video's path.
        assertEquals(video, trim.getStringArrayListExtra("playlist").get(0));

        main.findViewById(R.id.rl_myvideos).performClick();
        // The My videos button opens the studio screen, which stays open.
        Activity studio = open(shadowOf(main).getNextStartedActivity());
        assertTrue(studio instanceof MyStudioActivity);
        assertFalse(studio.isFinishing());
    }
}
