/*
 * Runs one sound preview on a background thread and blocks that thread until the sound ends or
 * stop is called. stop and doInBackground share the player and the stopped flag under the task's
 * own lock. stop's notifyAll wakes the waiting thread, after which onPostExecute hides the icon
 * and enables the row.
 */
package com.calretor.videoeditor.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.tool.Logger;

/**
 * Plays a sound material once as a preview: its downloaded file when it has one, otherwise its
 * file on the server. The play icon shows while it plays; the tapped row is enabled again at
 * the end.
 */
public class AudioPlayTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "AudioPlayTask";
    private final MaterialItem2 item;
    private final View row;
    private ImageView playView;
    private ImageView iconView;
    private MediaPlayer player;
    /**
     * Set by stop and never cleared, so a stopped task cannot start playing again.
     */
    private volatile boolean stopped;

    public AudioPlayTask(Context context, MaterialItem2 item, View row, ImageView playView, ImageView iconView) {
        this.item = item;
        this.row = row;
        this.playView = playView;
        this.iconView = iconView;
    }

    /** The row was rebound: the icons to show the preview on now. */
    public void setViews(ImageView playView, ImageView iconView) {
        this.playView = playView;
        this.iconView = iconView;
        // A finished task shows no icon, so a rebound row does not look as if it still plays.
        playView.setVisibility(getStatus() == Status.FINISHED ? View.GONE : View.VISIBLE);
    }

    /** Ends the preview. */
    public synchronized void stop() {
        stopped = true;
        if (player != null) {
            player.release();
            player = null;
        }
        // Wakes doInBackground from its wait so the task can finish.
        notifyAll();
    }

    @Override
    protected void onPreExecute() {
        playView.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(String... params) {
        String source = TextUtils.isEmpty(item.getSavePath()) ? item.getFilePath() : item.getSavePath();
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            synchronized (this) {
                // Checked under the lock so that a stop which came before the player was kept is
                // not missed.
                if (stopped || TextUtils.isEmpty(source)) {
                    mediaPlayer.release();
                    return null;
                }
                player = mediaPlayer;
            }
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end of the sound goes through stop, the same as a cancel.
                    stop();
                }
            });
            mediaPlayer.prepare();
            synchronized (this) {
                if (!stopped) {
                    mediaPlayer.start();
                }
                while (!stopped) {
                    wait();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "preview of " + source + " failed: " + e);
        }
        // Also reached after an exception, so a player that failed in setDataSource or prepare is
        // still released.
        stop();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        playView.setVisibility(View.GONE);
        row.setEnabled(true);
    }
}
