/*
 * Imitates the library player with a clock instead of decoding. prepareAsync runs on the main
 * looper: it reads the duration and size with MediaMetadataRetriever and reports the size, then
 * prepared, or reports error 1 when there is no file. start records the uptime and posts the
 * completion for the time left. pause folds the elapsed time into position and cancels the
 * completion, so seekTo, stop and reset all go through it.
 */
package org.stagex.danmaku.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the media player library's player (the library can't be had). It decodes nothing:
 * preparing reads the clip's duration and size and reports them, and while it plays its clock
 * moves with the time and stops at the end with a completion.
 */
public abstract class AbsMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int duration);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeListener;
    private String path;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int position;
    private long startedAt;
    private boolean playing;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(AbsMediaPlayer.this);
            }
        }
    };

    /** The system player (true) or the library's own player. */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
        return useDefault ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    /**
     * The buffering, info and progress listeners are dropped here and never called, whereas the
     * library's player reports through them.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setFrameGrabMode(int mode) {
    }

    public void setVolume(float left, float right) {
    }

    /** The stand-in has no progress timer of its own. */
    public void setTimerStop(boolean stop) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    /** Reports prepared (after the size) with the clip's duration, or an error when there is no file. */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path == null || !new File(path).exists()) {
                    if (errorListener != null) {
                        errorListener.onError(AbsMediaPlayer.this, 1, 0);
                    }
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    duration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    videoWidth = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException e) {
                    duration = 0;
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
                if (sizeListener != null && videoWidth > 0 && videoHeight > 0) {
                    sizeListener.onVideoSizeChangedListener(AbsMediaPlayer.this, videoWidth, videoHeight);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(AbsMediaPlayer.this);
                }
            }
        });
    }

    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
    }

    public void reset() {
        pause();
        position = 0;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        path = null;
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int timeMs) {
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(timeMs, duration));
        if (wasPlaying) {
            start();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
