package com.calretor.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

import com.calretor.videoeditor.EditorController;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.List;

/** Plays a project's music tracks along with the preview. */
public class AudioClipService extends SoundTrackService {

    /** Further apart than this (ms) the music is put back in step with the preview. */
    private static final int MAX_DRIFT_MS = 300;

    public class AudioBinder extends android.os.Binder {
        public AudioClipService getService() {
            return AudioClipService.this;
        }
    }

    private final IBinder binder = new AudioBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSoundList(List<SoundEntity> sounds) {
        setTracks(fromSounds(sounds));
    }

    /**
     * Keeps the music in step with the preview at timeMs: after the playhead jumped (the
     * controller is refreshing) or when it drifted more than MAX_DRIFT_MS.
     */
    public void syncWithController(EditorController controller, int timeMs) {
        if (controller.isRefreshing() || Math.abs(getDrift(timeMs)) > MAX_DRIFT_MS) {
            resync(timeMs);
        }
    }
}
