/*
 * Checks that AudioListAdapter.delete removes both the backing file and the row. The listener's
 * onListEmpty is expected only once the last row is gone, not after each delete.
 */
package com.priledor.videoeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.priledor.videoeditor.tool.ImageDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioListAdapterTest {

    /** Deleting removes the file and the row; the screen hears once the list is empty. */
    @Test
    public void deletingTheLastFileEmptiesTheList() throws Exception {
        // A one-element array, so the anonymous listener can change the count.
        final int[] emptied = {0};
        AudioListAdapter adapter = new AudioListAdapter(RuntimeEnvironment.getApplication(),
                new AudioListAdapter.AudioListAdapterListener() {
                    @Override
                    public void onListEmpty() {
                        emptied[0]++;
                    }
                });
        List<ImageDetailInfo> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ImageDetailInfo info = new ImageDetailInfo();
            info.id = i + 1;
            // Real temporary files give the delete something to remove, so exists() can prove it
            // happened.
            info.path = File.createTempFile("export", ".mp3").getPath();
            items.add(info);
        }
        adapter.setItems(items);
        ImageDetailInfo first = items.get(0);
        adapter.delete(first);
        assertFalse(new File(first.path).exists());
        assertEquals(1, adapter.getCount());
        // One row is left, so the empty callback must not have run yet.
        assertEquals(0, emptied[0]);
        // items.get(0) is read again here. The single expected callback means this delete must
        // leave the adapter with no rows.
        adapter.delete(items.get(0));
        assertEquals(1, emptied[0]);
    }
}
