/*
 * Stores played songs through MusicHistoryDao and checks the recent list. Saving a song already
 * stored updates its row instead of adding one. The list runs newest last_time first, and
 * listRecent pages with an offset followed by a limit.
 */
package com.calretor.videoeditor.download;

import static org.junit.Assert.assertEquals;

import com.calretor.videoeditor.music.MusicSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicHistoryDaoTest {

    private static MusicSong song(long songId, String path, long lastTime) {
        MusicSong song = new MusicSong();
        song.songId = songId;
        song.path = path;
        song.last_time = lastTime;
        return song;
    }

    @Test
    public void recentMusicIsNewestFirstAndOneRowPerSong() {
        MusicHistoryDao dao = new MusicHistoryDao(RuntimeEnvironment.getApplication());
        dao.save(song(0, "/music/a.mp3", 100));
        dao.save(song(55, "/music/b.mp3", 200));
        dao.save(song(56, "/music/c.mp3", 300));
        // Re-saving a and b with later times leaves three rows, ordered b (500), a (400), c (300).
        dao.save(song(0, "/music/a.mp3", 400));
        dao.save(song(55, "/music/b.mp3", 500));

        List<MusicSong> recent = dao.listRecent(0, 10);
        assertEquals(3, recent.size());
        assertEquals("/music/b.mp3", recent.get(0).path);
        // The row keeps the songId that was saved with it, including 0 for a.
        assertEquals(55, recent.get(0).songId);
        assertEquals("/music/a.mp3", recent.get(1).path);
        assertEquals(0, recent.get(1).songId);
        // Offset 2 skips b and a, so c comes first.
        assertEquals("/music/c.mp3", dao.listRecent(2, 10).get(0).path);

        dao.deleteByPath("/music/a.mp3");
        // Deleting by path removes a's single row and leaves b and c.
        assertEquals(2, dao.listRecent(0, 10).size());
    }
}
