/*
 * Hosts a MusicFragment in an activity that records every result the fragment reports, over a
 * media store holding one song. Tapping the row is expected to report code 1 with a MusicSong and
 * show the playback panel. Pressing the panel's use button then reports code 2 with a SoundEntity
 * for the same path. The test taps before pressing use, and the use result carries the tapped
 * song's path.
 */
package com.priledor.videoeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTabTest;
import com.priledor.videoeditor.R;
import com.calretor.videoeditor.music.MusicSong;
import com.priledor.videoeditor.util.MusicResultCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    /** The music screen: keeps what the list hands it. */
    public static class Host extends AppCompatActivity implements MusicResultCallbacks.OnMusicResultListener {
        /**
         * Codes and intents are appended in pairs, so index 0 is the tap and index 1 the use
         * press.
         */
        final List<Integer> codes = new ArrayList<Integer>();
        final List<Intent> results = new ArrayList<Intent>();

        @Override
        public void onMusicResult(int musicFragment, int code, Intent data) {
            codes.add(code);
            results.add(data);
        }
    }

    @Test
    public void aTappedSongIsPlayedInThePanelAndUseHandsItOnAsASound() {
        // The added row carries the song path and the 185400 value that the asserts later read as
        // its duration in milliseconds.
        EditorChooseActivityTabTest.emptyMediaStore(Manifest.permission.READ_MEDIA_AUDIO);
        EditorChooseActivityTabTest.ROWS.add(new Object[]{"/music/song.mp3", "audio", 1L, 185400});
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MediaPlayer player = new MediaPlayer();
        // The MediaPlayer is handed to the fragment by the test.
        MusicFragment fragment = new MusicFragment(host, player, 1);
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        shadowOf((ListView) fragment.getView().findViewById(R.id.lv_music)).performItemClick(0);
        assertEquals(1, (int) host.codes.get(0));
        MusicSong played = (MusicSong) host.results.get(0).getSerializableExtra("item");
        assertEquals("/music/song.mp3", played.path);
        // 185400 ms is 185.4 s, that is 3 minutes and 5.4 seconds, shown as 3:05.4.
        assertEquals("3:05.4", played.time);
        assertEquals(185400, host.results.get(0).getIntExtra("music_end", 0));
        assertTrue(fragment.playbackPanel.isShowing());

        fragment.getView().findViewById(R.id.bt_music_panel_use).performClick();
        assertEquals(2, (int) host.codes.get(1));
        SoundEntity sound = (SoundEntity) host.results.get(1).getSerializableExtra("item");
        assertEquals("/music/song.mp3", sound.path);
        // No range was chosen, so the sound's end time is the song's full 185400 ms, and the sound
        // is set to loop.
        assertEquals(185400, sound.end_time);
        assertTrue(sound.isLoop);

        fragment.playbackPanel.dismiss();
        assertFalse(fragment.playbackPanel.isShowing());
    }
}
