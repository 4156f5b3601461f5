/*
 * Lists audio in MyNewMp3Activity over a fake media store provider and checks which rows the
 * screen keeps. Of the three stored files, only talk.mp3 is expected: one lies outside the
 * VideoEditor/mp3 folder and one has a zero duration. A second store puts a file with no extension
 * first, to check that such a row does not stop the rows after it from being listed. Tapping the
 * listed row starts a view intent for the media store URI of that row's id.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTabTest;
import com.priledor.videoeditor.R;
import com.priledor.videoeditor.tool.ImageDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyNewMp3ActivityTest {

    /** The device's audio as the media store lists it, every column (the screen asks for all). */
    public static class AudioStore extends EditorChooseActivityTabTest.FakeMediaStore {
        /**
         * The same rows come back for every query, whatever the projection, selection or order, so
         * any filtering seen in the list is done by the screen.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION});
            // Each row gives the id, path, display name, modification time and duration in that
            // column order.
            cursor.addRow(new Object[]{7, "/sdcard/VideoEditor/mp3/talk.mp3", "talk.mp3", 1700000000L, 65000});
            cursor.addRow(new Object[]{8, "/sdcard/Music/other.mp3", "other.mp3", 1700000000L, 65000});
            // This file is in the app's folder but has a duration of 0; the count of 1 in the
            // first test means it is not listed.
            cursor.addRow(new Object[]{9, "/sdcard/VideoEditor/mp3/empty.mp3", "empty.mp3", 1700000000L, 0});
            return cursor;
        }
    }

    /** The same audio, newest first a recording in the app's folder saved without an extension. */
    public static class AudioStoreWithBareName extends AudioStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MergeCursor yields the bare row first, then the base store's three rows, under the
            // same column names.
            Cursor store = super.query(uri, projection, selection, args, order);
            MatrixCursor bare = new MatrixCursor(store.getColumnNames());
            // Id 6, with a newer modification time and no extension in either its path or its
            // name.
            bare.addRow(new Object[]{6, "/sdcard/VideoEditor/mp3/voice", "voice", 1700000001L, 30000});
            return new MergeCursor(new Cursor[]{bare, store});
        }
    }

    /** My MP3s over the given store, once its list is filled. */
    private static MyNewMp3Activity open(Class<? extends AudioStore> store) throws Exception {
        // Registers the store class as the provider for MediaStore.AUTHORITY, so the screen's
        // queries reach it.
        Robolectric.setupContentProvider(store, MediaStore.AUTHORITY);
        MyNewMp3Activity activity = Robolectric.buildActivity(MyNewMp3Activity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.draftbox_listview);
        // the screen reads the media store after its two-second spinner
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            // The loop runs up to 200 rounds of 20 ms real sleep, about 4 s, and idles the main
            // looper each round until the adapter has a row.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void theMp3sOfTheAppsFolderAreListedAndOnePlays() throws Exception {
        MyNewMp3Activity activity = open(AudioStore.class);
        ListView list = (ListView) activity.findViewById(R.id.draftbox_listview);
        // Only one of the three rows passes the screen's filtering.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_my_studio_null).getVisibility());

        // populateItems lays out the rows, so getChildAt returns a real row view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The name is shown without its .mp3 extension.
        assertEquals("talk", ((TextView) row.findViewById(R.id.tv_audio_name)).getText().toString());
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The URI is the audio content URI followed by the row's id, 7.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/7", play.getData().toString());
        assertEquals("audio/*", play.getType());
    }

    @Test
    public void aFileNamedWithoutExtensionDoesNotKeepTheMp3sAfterItFromTheList() throws Exception {
        ListView list = (ListView) open(AudioStoreWithBareName.class).findViewById(R.id.draftbox_listview);
        // With the bare-name row first, talk.mp3 is still listed, and still alone.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("talk", ((ImageDetailInfo) list.getAdapter().getItem(0)).displayName);
    }
}
