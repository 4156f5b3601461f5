/*
 * Opens MusicActivityNew the way the editor's music button does: with a one-clip project and
 * request and result code 12. A media store row and a MediaPlayer shadow both describe the same
 * 185400 ms song. One test plays part of the song and uses it; the other removes the project's
 * music or mutes its videos. Each action must finish the activity with result 12 and return the
 * project, with the change carried in the result extras.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTabTest;
import com.priledor.videoeditor.R;
import com.priledor.videoeditor.fragment.MusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityNewTest {

    /**
     * The same path is used in the media store row and in the player shadow, so the song tapped in
     * the list can be played.
     */
    private static final String SONG = "/music/song.mp3";

    @Before
    public void setUp() {
        EditorChooseActivityTabTest.emptyMediaStore(Manifest.permission.READ_MEDIA_AUDIO);
        EditorChooseActivityTabTest.ROWS.add(new Object[]{SONG, "audio", 1L, 185400});
        // The 185400 ms registered for the player is the value sound.duration is later expected to
        // hold.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(185400, 0));
    }

    /**
     * Builds a project with one 8000 ms clip. withMusic adds an existing sound, which the second
     * test's remove and mute buttons act on.
     */
    private static MediaDatabase project(boolean withMusic) {
        MediaDatabase project = new MediaDatabase("work", "temp");
        MediaClip clip = new MediaClip();
        clip.path = "clip.mp4";
        clip.duration = 8000;
        project.getClipArray().add(clip);
        if (withMusic) {
            project.getSoundList().add(SoundEntity.createSoundEntity("old", "/music/old.mp3", 0, 0, 9000, 9000,
                    true, 50));
        }
        return project;
    }

    /** The music screen as the editor's music button opens it (EditorActivity.openMusicPicker). */
    private static MusicActivityNew openFromEditor(MediaDatabase project) {
        // Both extras carry 12, and result() expects the activity to finish with that code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)
                .putExtra("REQUEST_CODE", 12).putExtra("RESULT_CODE", 12).putExtra("serializableImgData", project);
        return Robolectric.buildActivity(MusicActivityNew.class, intent).setup().get();
    }

    /**
     * FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the position,
     * so this finds page 0 or page 1 by tag.
     */
    private static MusicFragment page(MusicActivityNew activity, int position) {
        return (MusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * The result code and the finishing state are checked before the intent is handed back for its
     * extras.
     */
    private static Intent result(MusicActivityNew activity) {
        assertEquals(12, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void aSongPlaysInsideTheChosenPartAndUseReturnsItAsTheEditorReadsIt() throws Exception {
        MusicActivityNew activity = openFromEditor(project(false));
        View list = page(activity, 0).getView();
        shadowOf((ListView) list.findViewById(R.id.lv_music)).performItemClick(0);
        ShadowLooper.idleMainLooper();

        SeekBar start = (SeekBar) list.findViewById(R.id.sb_music_panel_start);
        SeekBar end = (SeekBar) list.findViewById(R.id.sb_music_panel_end);
        // setProgress alone does not call onStopTrackingTouch, so the panel's handler is called
        // directly to commit each bound: start at 5000 ms, end at 15000 ms.
        start.setProgress(5000);
        page(activity, 0).playbackPanel.onStopTrackingTouch(start);
        end.setProgress(15000);
        page(activity, 0).playbackPanel.onStopTrackingTouch(end);
        // past the end of the part: the screen's progress timer takes the song back to its start
        ShadowSystemClock.advanceBy(16, TimeUnit.SECONDS);
        ProgressBar progress = (ProgressBar) list.findViewById(R.id.pb_music_panel);
        // The clock has moved 16 s, past the 15000 ms end. The loop polls up to 100 times with 20
        // ms real sleeps, at most about 2 s, and idles the main looper each round so posted
        // progress updates run. It stops once the bar shows the 5000 ms start again.
        for (int i = 0; i < 100 && progress.getProgress() != 5000; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5000, progress.getProgress());

        list.findViewById(R.id.bt_music_panel_use).performClick();
        Intent data = result(activity);
        SoundEntity sound = (SoundEntity) data.getSerializableExtra("item");
        assertEquals(SONG, sound.path);
        // The chosen range of 5000 to 15000 is returned, while duration stays the song's full
        // 185400 ms. The returned project still has its single clip.
        assertEquals(5000, sound.start_time);
        assertEquals(15000, sound.end_time);
        assertEquals(185400, sound.duration);
        assertEquals(1, ((MediaDatabase) data.getSerializableExtra("serializableImgData")).getClipArray().size());
        // The very instance put in the result is also left in the static pendingSoundEntity.
        assertSame(sound, MusicActivityNew.pendingSoundEntity);
    }

    @Test
    public void removingTheMusicAndMutingTheVideosComeBackWithTheirExtras() {
        MusicActivityNew activity = openFromEditor(project(true));
        // Page 1 holds the remove and mute buttons. Its replace tip is expected to be visible
        // because the project already has music.
        View page = page(activity, 1).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_music_replace_tip).getVisibility());
        page.findViewById(R.id.bt_music_remove).performClick();
        Intent data = result(activity);
        assertTrue(data.getBooleanExtra("cancelMusic", false));
        // Removing sets cancelMusic and returns the project with an empty sound list.
        assertTrue(((MediaDatabase) data.getSerializableExtra("serializableImgData")).getSoundList().isEmpty());

        // A fresh activity is needed, since the first one has finished.
        activity = openFromEditor(project(true));
        page(activity, 1).getView().findViewById(R.id.bt_music_mute).performClick();
        data = result(activity);
        assertTrue(data.getBooleanExtra("isVideosMuteFlag", false));
        assertTrue(data.getBooleanExtra("isVideosMute", false));
        SoundEntity music = ((MediaDatabase) data.getSerializableExtra("serializableImgData")).getSoundList().get(0);
        // Muting sets musicset_video to 0 and keeps 50 in musicset_video_tmp, the same value as
        // the last argument given to createSoundEntity in project(). It also shows the mute toast.
        assertEquals(0, music.musicset_video);
        assertEquals(50, music.musicset_video_tmp);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.videos_original_voice_mute)));
    }
}
