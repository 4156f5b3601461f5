/*
 * Tests EditorChooseActivityTab against FakeMediaStore, which is registered under the MediaStore
 * authority. Its rows come from the static ROWS list, which EditorActivityTest also fills. Each
 * test writes files into a temporary folder, adds rows for them and opens the chooser with the
 * extras a caller sends. It then taps list positions and reads either the activity that was
 * started or the result that was set. The cases are: a new project from home, clips added back to
 * an open project with one of them unreadable, and a video picked for the mp3 tool.
 */
package com.calretor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.calretor.videoeditor.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media store's rows: {path, kind, date, duration}. */
    public static final List<Object[]> ROWS = new ArrayList<Object[]>();

    /** Stands in for the device's media store: lists ROWS of the kind the address asks for. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The fake answers a null projection with this fixed column list.
            if (projection == null) { // all columns
                projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.DURATION};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // A row is listed only when the address path contains its kind. A row of kind
                // "images" shows up for a path containing "images" and is left out for a video
                // address.
                if (!uri.getPath().contains((String) row[1])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Each requested column gets the row's path, the file name, the date or the
                    // duration. _ID and any other column get 640 in every row.
                    values[i] = column.equals(MediaStore.MediaColumns.DATA) ? row[0]
                            : column.equals(MediaStore.MediaColumns.DISPLAY_NAME) ? new File((String) row[0]).getName()
                            : column.equals(MediaStore.MediaColumns.DATE_MODIFIED) ? row[2]
                            : column.equals(MediaStore.Video.VideoColumns.DURATION) ? row[3] : 640;
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media store, empty, and the permissions the app has been given. */
    public static void emptyMediaStore(String... permissions) {
        ROWS.clear();
        // The fake provider is registered again for every test, under the media store's authority.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Before
    public void setUp() {
        emptyMediaStore(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Writes a real PNG, lists it as an image with the given date, and returns its path for later
     * comparison.
     */
    private String picture(String name, long date) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ROWS.add(new Object[]{file.getPath(), "images", date, 0});
        return file.getPath();
    }

    private Activity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), EditorChooseActivityTab.class);
        // setup() runs the activity through create, start and resume, so the list is filled before
        // any tap.
        return Robolectric.buildActivity(EditorChooseActivityTab.class, intent).setup().get();
    }

    private void pick(Activity activity, int... positions) {
        ListView list = (ListView) activity.findViewById(R.id.lv_choose_media);
        for (int position : positions) {
            shadowOf(list).performItemClick(position);
        }
    }

    @Test
    public void picturesPickedFromHomeGoToTheEditorAsANewProjectNewestFirst() throws Exception {
        // The date numbers decide the order: newer.png, with date 2, is expected at position 0.
        String older = picture("older.png", 1);
        String newer = picture("newer.png", 2);
        Activity activity = open(new Intent().putExtra("type", "input").putExtra("load_type", "image")
                .putExtra("bottom_show", "true").putExtra("editortype", "editor_video")
                .putExtra("edit_type_new", "NORMALTYPE"));
        pick(activity, 0, 1);
        activity.findViewById(R.id.bt_choose_next).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        MediaDatabase project = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        assertEquals(2, project.getClipArray().size());
        // The clips are expected in list order, newest first, not in the order the files were
        // created.
        assertEquals(newer, project.getClip(0).path);
        assertEquals(older, project.getClip(1).path);
        assertEquals("image", editor.getStringExtra("load_type"));
        assertEquals("NORMALTYPE", editor.getStringExtra("edit_type_new"));
        assertTrue(editor.getBooleanExtra("is_from_editor_choose", false));
    }

    @Test
    public void clipsAddedFromTheEditorGoBackInItsProjectAndAnUnreadableOneIsToldOf() throws Exception {
        // The project already holds one clip. ROWS is then cleared so that clip's file is not
        // listed in the chooser.
        MediaDatabase project = new MediaDatabase(folder.getRoot().getPath(), "temp");
        project.addClip(picture("first.png", 1), "image/video", false);
        ROWS.clear();
        String added = picture("added.png", 3);
        // This row points at a file that is never created. Its date, 2, is below added.png's 3, so
        // it sits at position 1 and is the second one picked.
        ROWS.add(new Object[]{folder.getRoot() + "/gone.png", "images", 2L, 0});
        Activity activity = open(new Intent().putExtra("type", "output").putExtra("load_type", "image/video")
                .putExtra("bottom_show", "true").putExtra("editortype", "editor_video")
                .putExtra("serializableImgData", project));
        // Opening with type "output" and a project is expected to set the static add-clip flag.
        assertTrue(EditorChooseActivityTab.isAddClipMode);
        pick(activity, 0, 1);
        activity.findViewById(R.id.bt_choose_next).performClick();

        // In add mode the chooser sets a result and finishes instead of starting the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        MediaDatabase result = (MediaDatabase) data.getSerializableExtra("serializableImgData");
        // Only the original clip and added.png are in the project; the missing file is left out
        // and reported in a toast.
        assertEquals(2, result.getClipArray().size());
        assertEquals(added, result.getClip(1).path);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.chooser_clip_unreadable)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoTappedForTheMp3ToolGoesToTheTrimScreenAtOnce() throws Exception {
        String video = folder.newFile("talk.mp4").getPath();
        // The metadata shadow reports 5000 ms for this path, which the trim intent is expected to
        // carry as its duration.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ROWS.add(new Object[]{video, "video", 1L, 5000});
        Activity activity = open(new Intent().putExtra("type", "input").putExtra("load_type", "video")
                .putExtra("bottom_show", "false").putExtra("editortype", "mp3"));
        // For the mp3 tool a single tap starts the trim screen; there is no Next step.
        pick(activity, 0);

        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.TRIM_ACTIVITY, trim.getComponent().getClassName());
        assertEquals("mp3", trim.getStringExtra("editor_type"));
        assertEquals(video, trim.getStringExtra("path"));
        assertEquals("talk.mp4", trim.getStringExtra("name"));
        assertEquals(video, trim.getStringArrayListExtra("playlist").get(0));
        assertEquals(0, trim.getIntExtra("selected", -1));
        assertEquals(5000, trim.getIntExtra("duration", 0));
    }
}
