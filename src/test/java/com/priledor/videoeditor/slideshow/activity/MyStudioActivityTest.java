/*
 * Drives MyStudioActivity, opened through the home screen's my-videos button, over exported videos
 * in a temporary folder and one saved draft. Page 0 lists videos newest first: a tap plays, share
 * sends, and delete asks for confirmation. A long press enters batch mode, whose toolbar item
 * deletes the selection and whose back press leaves batch mode without finishing the activity.
 * Page 1 lists drafts, which open in the editor. The last test starts the screen as an export does
 * and follows the rate prompt's counters in shared preferences.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTab;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.priledor.videoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** My videos as the home screen's button opens it. */
    private static MyStudioActivity openFromHome() {
        // The studio's intent is taken from the home screen's click, so it gets the extras that
        // click puts in it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.calretor.videoeditor.R.id.rl_myvideos).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MyStudioActivity.class, intent).setup().get();
    }

    /**
     * Finds the page by its FragmentPagerAdapter tag; populateItems lays out the rows so
     * getChildAt works.
     */
    private static ListView list(MyStudioActivity studio, int page) {
        ListView list = (ListView) studio.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView()
                .findViewById(R.id.lv_studio_items);
        shadowOf(list).populateItems();
        return list;
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, passing the position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        settle();
    }

    /** Lets the toolbar's menu be prepared again (it waits for the next frame). */
    private static void settle() {
        // Advances the main looper by 100 ms so posted work, such as preparing the toolbar menu
        // again, runs before the next assert.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void confirm() {
        // Presses the positive button of the latest AlertDialog, then idles so the deletion
        // completes before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private File video(String name) throws Exception {
        File file = folder.newFile(name);
        // Each file is recorded through an ExportRecordSaver, and the studio list is expected to
        // show all three.
        new ExportRecordSaver(RuntimeEnvironment.getApplication(), file);
        return file;
    }

    @Test
    public void exportedVideosArePlayedSharedAndDeletedOneOrSeveralAtATime() throws Exception {
        File first = video("first.mp4");
        File second = video("second.mp4");
        File third = video("third.mp4");
        MyStudioActivity studio = openFromHome();
        ListView list = list(studio, 0);
        // The file recorded last comes first.
        assertEquals("third.mp4", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        // The started intent wraps the real one in EXTRA_INTENT, as a chooser intent does, so the
        // inner intent is the one checked.
        Intent play = shadowOf(studio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Row 1 is second.mp4, since row 0 is third.mp4.
        list.getChildAt(1).findViewById(R.id.bt_studio_item_share).performClick();
        Intent send = shadowOf(studio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("second.mp4"));

        // Deleting row 0 removes third.mp4 from disk and leaves two rows.
        list.getChildAt(0).findViewById(R.id.bt_studio_item_delete).performClick();
        confirm();
        assertFalse(third.exists());
        assertEquals(2, list.getAdapter().getCount());

        // a long press starts batch mode: the studio's toolbar offers to delete the selected ones
        shadowOf(list).populateItems();
        // After the rows are laid out again, the long press selects row 0 and the click on row 1
        // adds it. This puts both remaining videos in the selection.
        longPress(list, 0);
        shadowOf(list).performItemClick(1);
        settle();
        Toolbar toolbar = (Toolbar) studio.findViewById(R.id.toolbar);
        // In batch mode the title changes and the delete item is enabled. Invoking it removes both
        // files and brings back the normal title.
        assertEquals(studio.getString(R.string.mystudio_batch_delete), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_batch_delte).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.action_batch_delte, 0);
        settle();
        assertFalse(first.exists() || second.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(studio.getString(R.string.my_videos_new), toolbar.getTitle().toString());
    }

    @Test
    public void aDraftOpensInTheEditorAndIsDeletedAfterBatchModeIsLeftWithBack() {
        // A one-clip project, saved as the only draft once reset has cleared the earlier ones.
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "temp");
        project.getClipArray().add(new MediaClip());
        VideoEditorApplication.getInstance().getDraftManager().reset();
        VideoEditorApplication.getInstance().getDraftManager().saveDraft(project, true);
        MyStudioActivity studio = openFromHome();
        // The draft tab switches the studio to page 1.
        studio.findViewById(R.id.studio_nav_draft).performClick();
        ListView list = list(studio, 1);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent editor = shadowOf(studio).getNextStartedActivity();
        // A tap starts the editor with the draft entity, and the entity's project still has its
        // one clip.
        assertEquals(EditorChooseActivityTab.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        assertEquals(1, ((DraftBoxEntity) editor.getSerializableExtra("draftboxentity")).getMediaDatabase()
                .getClipArray().size());

        longPress(list, 0);
        // Back in batch mode only leaves batch mode: the activity keeps running and the normal
        // title returns.
        studio.onBackPressed();
        settle();
        assertFalse(studio.isFinishing());
        assertEquals(studio.getString(R.string.my_videos_new),
                ((Toolbar) studio.findViewById(R.id.toolbar)).getTitle().toString());
        // The row's own delete still works after batch mode ends, and it removes the draft from
        // the draft manager.
        list.getChildAt(0).findViewById(R.id.bt_studio_item_delete).performClick();
        confirm();
        assertEquals(0, VideoEditorApplication.getInstance().getDraftManager().getDraftList().size());
    }

    @Test
    public void theRatePromptFollowsTheFirstExportAndAfterLaterEveryFifth() {
        SharedPreferences prefs = VideoEditorApplication.getPreferences();
        // These extras mark the start as coming from a finished export. On this first start the
        // rate dialog shows and evaluate is set.
        Intent exported = new Intent(RuntimeEnvironment.getApplication(), MyStudioActivity.class)
                .putExtra("shareChannel", 1).putExtra("export2share", true).putExtra("path", "/v.mp4")
                .putExtra("exportok", true);
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, exported).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(prefs.getBoolean("evaluate", false));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // A 5-star rating opens the market page for this package.
        assertEquals("market://details?id=" + studio.getPackageName(),
                shadowOf(studio).getNextStartedActivity().getData().toString());

        // "later" was chosen: the prompt waits for the fifth export
        prefs.edit().putBoolean("evaluate", false).putBoolean("evaluate_tiplater", true)
                .putInt("evaluate_tiplater_count", 3).commit();
        // With evaluate_tiplater set and the count at 3, the next start only raises the count to 4
        // and shows no dialog. The start after that shows the prompt and resets the count to 0.
        // Clearing the recorded dialogs first lets the null check see only the next start.
        ShadowDialog.reset();
        Robolectric.buildActivity(MyStudioActivity.class, exported).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(4, prefs.getInt("evaluate_tiplater_count", 0));
        Robolectric.buildActivity(MyStudioActivity.class, exported).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs.getInt("evaluate_tiplater_count", -1));
    }
}
