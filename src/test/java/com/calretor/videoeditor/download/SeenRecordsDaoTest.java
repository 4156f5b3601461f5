/*
 * Covers the daos that remember seen materials and category versions. MaterialThemeDao and
 * SoundsHistoryDao return null for an unknown id and find a saved one, and a theme saved as new
 * reads back with isNew 0. Each category dao's save returns the verCode previously stored for that
 * id, or 0 when none was. queryVerCode returns 0 for an unknown id.
 */
package com.calretor.videoeditor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calretor.videoeditor.entity.CategoryItem;
import com.calretor.videoeditor.entity.MaterialItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeenRecordsDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Materials are built as new, with isNew 1, so that the reset to 0 on save can be seen.
     */
    private static MaterialItem2 material(int id) {
        MaterialItem2 item = new MaterialItem2();
        item.setId(id);
        item.setIsNew(1);
        return item;
    }

    private static CategoryItem category(int id, int verCode) {
        CategoryItem item = new CategoryItem();
        item.setId(id);
        item.setVerCode(verCode);
        return item;
    }

    @Test
    public void savedMaterialsAndSoundsAreSeenAndNoLongerNew() {
        MaterialThemeDao themes = new MaterialThemeDao(context);
        SoundsHistoryDao sounds = new SoundsHistoryDao(context);
        assertNull(themes.findById(7));
        assertNull(sounds.findById(7));

        themes.save(material(7));
        sounds.save(material(7));
        assertEquals(0, themes.findById(7).getIsNew());
        assertNotNull(sounds.findById(7));
        // Only id 7 was saved, so the neighbouring id is still unknown.
        assertNull(themes.findById(8));
    }

    @Test
    public void categorySaveKeepsTheNewVersionAndReturnsTheOldOne() {
        MusicCategoryDao music = new MusicCategoryDao(context);
        SoundCategoryDao sound = new SoundCategoryDao(context);
        assertEquals(0, music.save(category(3, 5)));
        // Saving id 3 again returns its old version 5 and stores 6.
        assertEquals(5, music.save(category(3, 6)));
        assertEquals(6, music.queryVerCode(3));

        // This returns 0 although the music dao already holds id 3, so the two daos keep separate
        // rows.
        assertEquals(0, sound.save(category(3, 9)));
        assertEquals(9, sound.queryVerCode(3));
        assertEquals(0, sound.queryVerCode(4));
    }
}
