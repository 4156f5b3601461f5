/*
 * Feeds recorded voice tracks to SoundTrackService through fromSounds, so each voice's loudness is
 * the share musicset_video leaves. Bound clients get the service itself.
 */
package com.calretor.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.List;

/** Plays a project's recorded voice tracks along with the preview. */
public class VoiceClipService extends SoundTrackService {

    public class VoiceBinder extends android.os.Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    private final IBinder binder = new VoiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setVoiceList(List<SoundEntity> voices) {
        // Replacing the list stops the voice that was playing.
        setTracks(fromSounds(voices));
    }
}
