/*
 * Tests the screen that hands a finished video to the app the user picked. The intent carries a
 * channel number, the file path and that app's ResolveInfo. VideoStore is registered as the media
 * store provider in setUp, and the tests steer and watch it through the static fields
 * acceptsInsert and insertedPath. Channel 3 sends a file Uri. Channel 6 sends a media-store Uri:
 * the inserted row, or the row found by path when the insert is refused.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTabTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareBackgroundActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Whether the media store takes a new video row. */
    static boolean acceptsInsert;
    /**
     * Holds the DATA value of the last insert, and is null until an insert happens.
     */
    static String insertedPath;

    /** The media store's videos: a new row gets id 42; the video already listed has id 41. */
    public static class VideoStore extends EditorChooseActivityTabTest.FakeMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection. MatrixCursor.addRow needs exactly one value
            // per column, so the one-value row fits only a single-column query.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a lookup by path with LIKE gets the row with id 41; every other query gets an
            // empty cursor. The selection must not be null, because equals is called on it.
            if (selection.equals(MediaStore.Video.Media.DATA + " LIKE ?")) {
                cursor.addRow(new Object[]{41L});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            insertedPath = values.getAsString(MediaStore.MediaColumns.DATA);
            // Returning null acts as a refused insert. Otherwise 42 is appended to the URI the
            // caller inserted into.
            return acceptsInsert ? ContentUris.withAppendedId(uri, 42) : null;
        }
    }

    private String video;

    @Before
    public void setUp() throws Exception {
        // TemporaryFolder creates an empty file and deletes it after the test.
        video = folder.newFile("holiday.mp4").getPath();
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
    }

    /** The app the user chose in the share list. */
    private static ResolveInfo target(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /**
     * setup runs the activity through create, start and resume. The send intent is already started
     * by then, as the tests read it right afterwards.
     */
    private ActivityController<ShareBackgroundActivity> share(int channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBackgroundActivity.class)
                .putExtra("shareChannel", channel).putExtra("path", video)
                .putExtra("paramResolveInfo", target("org.example.chat", "org.example.chat.Send"));
        return Robolectric.buildActivity(ShareBackgroundActivity.class, intent).setup();
    }

    @Test
    public void theVideoIsSentToTheChosenAppAndTheScreenClosesOnReturn() {
        ActivityController<ShareBackgroundActivity> controller = share(3);
        Intent send = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("org.example.chat.Send", send.getComponent().getClassName());
        // Channel 3 shares the plain file Uri of the path.
        assertEquals(Uri.fromFile(new java.io.File(video)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Pause, stop and restart stand for the user coming back from the other app. The screen
        // must be finishing at that point.
        controller.pause().stop().restart();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theMediaStoreChannelSendsTheNewRowOrTheOneAlreadyListed() {
        acceptsInsert = true;
        Intent send = shadowOf(share(6).get()).getNextStartedActivity();
        // The insert must carry the video's own path as its DATA column.
        assertEquals(video, insertedPath);
        // The Uri of the new row is the external video content URI plus id 42.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 42),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        acceptsInsert = false;
        // With the insert refused, the screen falls back to the query by path and sends row 41.
        // The Uris are compared as strings.
        send = shadowOf(share(6).get()).getNextStartedActivity();
        assertEquals(MediaStore.Video.Media.getContentUri("external") + "/41",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("org.example.chat", send.getComponent().getPackageName());
    }
}
