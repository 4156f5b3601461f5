package hl.productor.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import org.xvideo.videoeditor.database.MediaDatabase;

import hl.productor.fxlib.RenderController;

/**
 * Stand-in for the video engine's preview player (the engine can't be had). It draws nothing and
 * decodes nothing; its clock moves while it plays and it reports to the app's handler what the
 * real player reports: 3 the time (data "cur_time", "total_time" in s), 0 the end, 26 a video
 * clip prepared (data "state"), 27 a video seek done (data "cur_time_seek_complete" in ms).
 */
public class PlayerEngine {

    /** An export is being prepared or runs. */
    public static boolean outPutMode = false;
    public static boolean beginOutput = false;
    public static boolean encodeFrameIsNotEnded = false;
    /** Figures of the last export: output size, speed and time taken (the stand-in has none). */
    public static int exportWidth = 0;
    public static int exportHeight = 0;
    public static float exportRate = 0;
    public static long exportPassTime = 0;

    private static final int TICK_MS = 50;

    private final Handler handler;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final SurfaceView view;
    private final RenderController renderer = new RenderController();
    private float renderTime;
    private float totalDuration;
    private boolean playing;
    private long lastTick;
    private boolean videoPrepared;
    private int pendingIndex = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            renderTime += (now - lastTick) / 1000f;
            lastTick = now;
            boolean ended = totalDuration > 0 && renderTime >= totalDuration;
            if (ended) {
                renderTime = totalDuration;
                playing = false;
            }
            Message message = handler.obtainMessage(3);
            Bundle data = new Bundle();
            data.putFloat("cur_time", renderTime);
            data.putFloat("total_time", totalDuration);
            message.setData(data);
            handler.sendMessage(message);
            if (ended) {
                handler.sendEmptyMessage(0);
            } else {
                clock.postDelayed(this, TICK_MS);
            }
        }
    };

    public PlayerEngine(Context context, Handler handler) {
        this.handler = handler;
        this.view = new SurfaceView(context);
    }

    public View getView() {
        return view;
    }

    /** The project to play: its length is the clock's end. */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        totalDuration = mediaDatabase.getTotalDuration() / 1000f;
    }

    public void play() {
        if (!playing) {
            playing = true;
            lastTick = SystemClock.uptimeMillis();
            clock.postDelayed(tick, TICK_MS);
        }
    }

    public void pause() {
        if (playing) {
            clock.removeCallbacks(tick);
            renderTime += (SystemClock.uptimeMillis() - lastTick) / 1000f;
            playing = false;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Seconds from the project's start. */
    public float getRenderTime() {
        return playing ? renderTime + (SystemClock.uptimeMillis() - lastTick) / 1000f : renderTime;
    }

    public void setRenderTime(float seconds) {
        renderTime = seconds;
        lastTick = SystemClock.uptimeMillis();
    }

    /** Back to the start, paused. */
    public void resetPlay() {
        pause();
        renderTime = 0;
    }

    /** Starts the current video clip; the first start after its file was set reports it prepared. */
    public void playVideo() {
        if (!videoPrepared) {
            videoPrepared = true;
            Message message = handler.obtainMessage(26);
            Bundle data = new Bundle();
            data.putBoolean("state", false);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    /** Moves in the current video clip's file (ms) and reports the seek done. */
    public void seekVideo(int timeMs) {
        Message message = handler.obtainMessage(27);
        Bundle data = new Bundle();
        data.putInt("cur_time_seek_complete", timeMs);
        message.setData(data);
        handler.sendMessage(message);
    }

    /** The next video clip's file is opened anew. */
    public void resetVideoFilePath() {
        videoPrepared = false;
    }

    public void pauseVideo() {
    }

    public void stopVideo() {
    }

    public void clearVideoFrame() {
    }

    public void playSound() {
    }

    public void pauseSound() {
    }

    public void flush() {
    }

    public void prepare() {
    }

    public void refresh() {
    }

    public void suspend() {
    }

    public void setResumed(boolean resumed) {
    }

    public void setSeekMode(boolean seeking) {
    }

    public void setPlayMode(int mode) {
    }

    public void setPlayerState(int state) {
    }

    public void setCacheTimes(int times) {
    }

    public void setClipRange(int firstClip, int lastClip) {
    }

    public void setVolume(float volume) {
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    public void setPendingIndex(int index) {
        pendingIndex = index;
    }

    public void release() {
        clock.removeCallbacks(tick);
        playing = false;
    }

    public RenderController getRenderer() {
        return renderer;
    }

    public void prepareExport() {
        outPutMode = true;
    }

    /**
     * Exports the project as shown. The stand-in has no output file to write here (the app's
     * export writes through {@link hl.productor.fxlib.VideoEncoder#encode}), so it reports the
     * export stopped (23).
     */
    public void startExport(int quality, int width, int height) {
        handler.sendEmptyMessage(23);
    }

    /** The stand-in encodes at every quality alike. */
    public static void setExportQuality(int quality) {
    }

    /** {width, height} of the export for a preview of width x height. */
    public static int[] getExportSize(Object mediaData, int width, int height) {
        return new int[]{width, height};
    }
}
