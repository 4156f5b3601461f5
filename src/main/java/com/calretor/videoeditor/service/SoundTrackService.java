package com.calretor.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.calretor.videoeditor.tool.Logger;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

import hl.productor.player.PlayerEngine;

/**
 * Plays a project's sound tracks along with the preview: at the preview's time (ms, from
 * setPlayTime) the track laid there plays from the matching place in its file, and nothing plays
 * between tracks. The editors bind the music, voice and sound-effect services and feed each its
 * list.
 */
public abstract class SoundTrackService extends Service {

    private static final String TAG = "SoundTrackService";

    /** A track: the part fileStart..fileEnd of path, laid at videoStart..videoEnd (ms). */
    static class Track {
        String path;
        int fileStart;
        int fileEnd;
        int videoStart;
        int videoEnd;
        boolean loop;
        float volume;

        /** fileEnd is end, or the file's duration where end is not set (0). */
        Track(String path, int start, int end, int duration, int videoStart, int videoEnd, boolean loop,
              float volume) {
            this.path = path;
            this.fileStart = start;
            this.fileEnd = end > 0 ? end : duration;
            this.videoStart = videoStart;
            this.videoEnd = videoEnd;
            this.loop = loop;
            this.volume = volume;
        }

        /** Place in the file at video time, or -1 when the track is not laid there. */
        int filePosition(int time) {
            if (path == null || time < videoStart || time >= videoEnd) {
                return -1;
            }
            int offset = time - videoStart;
            int length = fileEnd - fileStart;
            if (loop && length > 0) {
                offset %= length;
            } else if (length > 0 && offset >= length) {
                return -1;
            }
            return fileStart + offset;
        }
    }

    /** A music or voice track; it gets the part of the sound the videos leave (musicset_video). */
    static List<Track> fromSounds(List<SoundEntity> sounds) {
        List<Track> tracks = new ArrayList<Track>();
        for (SoundEntity sound : sounds) {
            tracks.add(new Track(sound.path, sound.start_time, sound.end_time, sound.duration,
                    sound.gVideoStartTime, sound.gVideoEndTime, sound.isLoop, (100 - sound.musicset_video) / 100f));
        }
        return tracks;
    }

    private List<Track> tracks = new ArrayList<Track>();
    private PlayerEngine player;
    private MediaPlayer mediaPlayer;
    private Track playingTrack;
    private boolean started;
    private int playTime;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    void setTracks(List<Track> tracks) {
        this.tracks = tracks;
        releasePlayer();
        update();
    }

    /** The preview player whose time the sound follows. */
    public void setPlayer(PlayerEngine player) {
        this.player = player;
    }

    /** The preview's time (ms): the sound moves to the track laid there. */
    public void setPlayTime(int timeMs) {
        playTime = timeMs;
        update();
    }

    /** Plays along from the preview's time. */
    public void startPlay() {
        started = true;
        update();
    }

    public void pausePlay() {
        started = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlay() {
        started = false;
        releasePlayer();
    }

    /** The preview jumped to timeMs; playing says whether it plays on from there. */
    public void seekTo(int timeMs, boolean playing) {
        playTime = timeMs;
        started = playing;
        Track track = findTrack(timeMs);
        if (track != null && track == playingTrack && mediaPlayer != null) {
            mediaPlayer.seekTo(track.filePosition(timeMs));
        }
        if (!playing) {
            pausePlay();
        }
        update();
    }

    /** Loudness of the tracks, 0-1, left and right. */
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null && playingTrack != null) {
            mediaPlayer.setVolume(left * playingTrack.volume, right * playingTrack.volume);
        }
    }

    /** Puts the sound where it belongs at playTime: the right track, the right place, playing or not. */
    private void update() {
        Track track = findTrack(playTime);
        if (track != playingTrack) {
            releasePlayer();
            if (track != null && started && open(track)) {
                playingTrack = track;
                mediaPlayer.seekTo(track.filePosition(playTime));
            }
        }
        if (mediaPlayer == null) {
            return;
        }
        boolean shouldPlay = started && (player == null || player.isPlaying() || playTime == 0);
        if (shouldPlay && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!shouldPlay && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Where the sound is in its file against where it should be at timeMs (ms; 0 when nothing plays). */
    int getDrift(int timeMs) {
        if (mediaPlayer == null || playingTrack == null) {
            return 0;
        }
        int wanted = playingTrack.filePosition(timeMs);
        return wanted < 0 ? 0 : mediaPlayer.getCurrentPosition() - wanted;
    }

    /** Moves the playing track to its place at timeMs. */
    void resync(int timeMs) {
        if (mediaPlayer != null && playingTrack != null && playingTrack.filePosition(timeMs) >= 0) {
            mediaPlayer.seekTo(playingTrack.filePosition(timeMs));
        }
    }

    private Track findTrack(int time) {
        for (Track track : tracks) {
            if (track.filePosition(time) >= 0) {
                return track;
            }
        }
        return null;
    }

    private boolean open(Track track) {
        MediaPlayer opened = new MediaPlayer();
        try {
            opened.setDataSource(track.path);
            opened.prepare();
            opened.setVolume(leftVolume * track.volume, rightVolume * track.volume);
            mediaPlayer = opened;
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "can't play " + track.path + ": " + e);
            opened.release();
            return false;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingTrack = null;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public abstract IBinder onBind(Intent intent);
}
