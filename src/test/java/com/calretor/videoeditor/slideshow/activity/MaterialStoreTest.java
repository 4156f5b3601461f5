/*
 * Runs the material store against a LocalServer that is started before each test and records each
 * request it gets. Replies come back on other threads, so tests wait with waitFor, which idles the
 * main looper until a condition holds, and use asked to find where a request falls in the server's
 * list, so two requests can be ordered by comparing indexes. One test opens the store from the
 * editor's theme list and sends the picked theme back; the rest open a category from the store
 * home through openFromStore.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.util.superlistviewandgridview.VSContestSuperListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/** The material store: its home, the category screen and its two pages, served by the local server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server started for the current test, whose requests() the checks read.
     */
    private LocalServer server;

    @Before
    public void startServer() {
        server = LocalServer.start();
    }

    @After
    public void leaveServer() {
        // Clears the http.proxy system properties after each test, so they do not carry into later
        // tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds (replies come back from other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 3000 rounds of 10 ms sleep plus a looper idle, about 30 s, before giving up.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so one met on the last round still
        // passes.
        assertTrue("timed out", condition.call());
    }

    /** Where the server's last request holding text is in its list of requests (-1: none). */
    private int asked(String text) {
        List<String> all = server.requests();
        // Searches from the end so the latest matching request is found; a larger index means a
        // later request.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The store home, and the screen its row at position opens. */
    private static Activity openFromStore(int position) {
        Activity store = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        ListView list = ((VSContestSuperListview) store.findViewById(R.id.superlistview)).getList();
        shadowOf(list).performItemClick(position);
        Intent category = shadowOf(store).getNextStartedActivity();
        // The category screen is built from the intent the store started, since Robolectric does
        // not start it itself.
        return Robolectric.buildActivity(MaterialCategoryActivity.class, category).setup().get();
    }

    private static GridView grid(Activity category) {
        return ((SuperHeaderGridview) category.findViewById(R.id.lv_theme_list_material)).getList();
    }

    private static Callable<Boolean> counts(final GridView grid, final int count) {
        // Exact equality, so a grid that has already grown past count never satisfies the wait.
        return () -> grid.getAdapter().getCount() == count;
    }

    private static Callable<Boolean> shown(final GridView grid, final int position, final int id) {
        return () -> {
            // Each check idles 100 ms so the grid can lay out and rebind its cells; a cell not yet
            // laid out counts as not shown.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            View cell = grid.getChildAt(position);
            return cell != null && cell.findViewById(id).getVisibility() == View.VISIBLE;
        };
    }

    @Test
    public void storeHomeListsCategoriesUnderItsBannersAndOpensTheTappedOne() throws Exception {
        final Activity store = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        ListView list = ((VSContestSuperListview) store.findViewById(R.id.superlistview)).getList();
        // Three banners in the flipper mean the store's reply has arrived and been shown.
        waitFor(() -> ((ViewFlipper) store.findViewById(R.id.home_advFlipper)).getChildCount() == 3);

        assertEquals(9, list.getAdapter().getCount());
        // Row 1 opens category index 0 and row 5 index 4, so the category index is the row
        // position minus one.
        shadowOf(list).performItemClick(1);
        Intent theme = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(0, theme.getIntExtra("categoryIndex", -1));
        assertEquals(store.getString(R.string.material_category_theme), theme.getStringExtra("categoryTitle"));
        shadowOf(list).performItemClick(5);
        assertEquals(4, shadowOf(store).getNextStartedActivity().getIntExtra("categoryIndex", -1));

        // a tap on the first banner ("MaterialCategoryActivity@theme") opens the theme category
        View banners = store.findViewById(R.id.home_advFlipper);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart and 2 px apart read as a tap on the first banner.
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 10, 0));
        Intent banner = shadowOf(store).getNextStartedActivity();
        assertEquals(MaterialCategoryActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(0, banner.getIntExtra("categoryIndex", -1));

        // leaving the store goes home, the home screen not being open
        store.onBackPressed();
        // With the home screen not open, back starts MainActivity and closes the store.
        assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.isFinishing());
    }

    /** The editor with two pictures, opened from the home screen's chooser. */
    private EditorActivity openEditor() throws Exception {
        EditorActivityTest opener = new EditorActivityTest();
        // The folder must be set before setUp, which uses it for the editor's picture files.
        opener.folder = folder;
        opener.setUp();
        EditorActivity editor = opener.openWithTwoPictures();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return editor;
    }

    @Test
    public void themeStoreOpenedFromTheEditorDownloadsAThemeAndGivesItsIdBack() throws Exception {
        EditorActivity editor = openEditor();
        editor.findViewById(R.id.toolbox_theme).performClick();
        AdapterView<?> themes = (AdapterView<?>) editor.findViewById(R.id.ln_editor_theme);
        // The editor's theme list holds three items before any download; item 0 opens the store
        // for result with request code 14.
        assertEquals(3, themes.getAdapter().getCount());
        themes.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult store = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(14, store.requestCode);
        Activity category = Robolectric.buildActivity(MaterialCategoryActivity.class, store.intent).setup().get();
        final GridView grid = grid(category);
        waitFor(counts(grid, 50));
        // The latest theme list request; its body must ask for page index 0 and end with the cover
        // size.
        String list = server.requests().get(asked("getSubtitles.htm"));
        assertTrue(list.startsWith("POST http://material.example/subtitleClient/getSubtitles.htm index=0&title=en&path="));
        assertTrue(list.contains("&lyrics=1&genre=8&"));
        // the cover size asked for is the screen's (320 x 470 pixels here)
        assertTrue(list.endsWith("&coverUrl=320*470"));

        // a tap on the first theme downloads it into the theme folder; it is logged and seen
        grid.getChildAt(0).findViewById(R.id.fl_material_material_item).performClick();
        // Downloading is done once the download state icon in the first cell is visible.
        waitFor(shown(grid, 0, R.id.iv_download_state_material_item));
        assertTrue(new File(AppConfig.getThemeStoragePath(), "101material/config.json").isFile());
        DownloadTask logged = VideoEditorApplication.getInstance().getDownloader().taskDao.queryByMaterialId(101);
        // The download task for material 101 is stored with state 3 and material type 5.
        assertEquals(3, logged.state);
        assertEquals(5, logged.materialType);
        assertNotNull(new MaterialThemeDao(category).findById(101));

        // its add icon picks it for the editor
        grid.getChildAt(0).findViewById(R.id.iv_download_state_material_item).performClick();
        assertTrue(category.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
        assertEquals(101, shadowOf(category).getResultIntent().getIntExtra("apply_new_theme_id", 0));

        // the editor, told of the download, lists the theme after More, None and Fade and marks it
        shadowOf(editor).receiveResult(store.intent, Activity.RESULT_OK, shadowOf(category).getResultIntent());
        assertEquals(4, themes.getAdapter().getCount());
        View item = themes.getAdapter().getView(3, null, themes);
        assertEquals("Sunny Day", ((TextView) item.findViewById(R.id.tv_effect_name)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_effect_mark).getVisibility());
        // The test ends only after the dialog that was shown last has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeListPagesByNextStartIdRefreshesFromTheStartAndKeepsSeenMaterialsNotNew() throws Exception {
        Activity category = openFromStore(1);
        final GridView grid = grid(category);
        waitFor(counts(grid, 50));
        // Cell 1 starts marked as new; tapping it marks it seen.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_new_material_item).getVisibility());
        grid.getChildAt(1).findViewById(R.id.fl_material_material_item).performClick();

        // scrolled to the end of the first 50, the next page starts at 50
        grid.setSelection(49);
        waitFor(counts(grid, 55));
        int more = asked("getSubtitles.htm index=50&");
        assertTrue(more >= 0);

        // a pull to refresh starts again at 0: the list is the first page, the tapped one not new
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener)
                ((MaterialCategoryActivity) category).getSupportFragmentManager().getFragments().get(0);
        refresh.onRefresh();
        waitFor(counts(grid, 50));
        // The refresh request must be later than the page 50 request, and it resets the grid to 50
        // items.
        assertTrue(asked("getSubtitles.htm index=0&") > more);
        grid.setSelection(0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After the refresh the tapped cell 1 is no longer new, while cell 2, never tapped, still
        // is.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.iv_new_material_item).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_new_material_item).getVisibility());
    }

    @Test
    public void gifStickersTrendSearchThroughTheTranslationLoadMoreAndADownloadedOneIsPicked() throws Exception {
        Activity category = openFromStore(5);
        final GridView grid = grid(category);
        // The GIF category first shows 25 trending stickers; selecting the last loads 5 more with
        // offset 25.
        waitFor(counts(grid, 25));
        grid.setSelection(24);
        waitFor(counts(grid, 30));
        assertTrue(server.requests().contains("GET http://api.giphy.com/v1/stickers/trending"
                + "?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=25"));

        // the keyword is translated to English first, then searched for
        EditText search = (EditText) category.findViewById(R.id.edt_toolbar_search);
        search.setText("katze");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(counts(grid, 10));
        // The keyword is sent for translation first; its request index must be lower than the
        // index of the search for "cat".
        int translated = asked("GET http://api.fanyi.baidu.com/api/trans/vip/translate?q=katze&from=en&to=en&salt=");
        assertTrue(translated >= 0);
        assertTrue(asked("GET http://api.giphy.com/v1/stickers/search?api_key=YOUR_GIPHY_API_KEY&limit=25&offset=0&q=cat")
                > translated);
        search.setText("happy cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The "happy cat" search shows one result, the GIF downloaded below.
        waitFor(counts(grid, 1));

        // a downloaded GIF goes into the GIF folder; its icon picks it
        grid.getChildAt(0).findViewById(R.id.btn_download_material_item).performClick();
        // The download is done once the download button in the first cell is no longer visible.
        waitFor(() -> !shown(grid, 0, R.id.btn_download_material_item).call());
        File gif = new File(AppConfig.getGiphyPath(), "cat-04.gif");
        assertTrue(gif.isFile());
        // The GIF is saved under its id, "cat-04", and its download task is stored with state 3.
        assertEquals(3, VideoEditorApplication.getInstance().getDownloader().taskDao.queryByGiphyId("cat-04").state);
        // Tapping the state icon of the downloaded GIF returns its path in "gif_path" and closes
        // the category.
        grid.getChildAt(0).findViewById(R.id.iv_download_state_material_item).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
        assertEquals(gif.getPath(), shadowOf(category).getResultIntent().getStringExtra("gif_path"));
        assertTrue(category.isFinishing());
    }

    @Test
    public void aSearchOfOver200CharactersIsRefusedWithTheCodesToast() throws Exception {
        Activity category = openFromStore(5);
        EditText search = (EditText) category.findViewById(R.id.edt_toolbar_search);
        search.setText("cat");
        // 201 characters, one over the 200 limit.
        char[] longText = new char[201];
        Arrays.fill(longText, 'a');
        search.setText(new String(longText));
        // The text too long is refused, so the field keeps "cat" and the screen shows its toast.
        assertEquals("cat", search.getText().toString());
        assertTrue(ShadowToast.showedToast(category.getString(R.string.gif_search_text_over)));
        // The screen stays open after the text is refused.
        assertFalse(category.isFinishing());
    }
}
