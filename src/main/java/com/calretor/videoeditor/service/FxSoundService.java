/*
 * Turns each FxSoundEntity into a SoundTrackService track and hands bound clients the service
 * itself through the binder. Unlike music and voice, each effect keeps its own volume rather than
 * one derived from the project's musicset_video share.
 */
package com.calretor.videoeditor.service;

import android.content.Intent;
import android.os.IBinder;

import com.priledor.videoeditor.entity.FxSoundEntity;

import java.util.ArrayList;
import java.util.List;

/** Plays a project's sound effects along with the preview. */
public class FxSoundService extends SoundTrackService {

    public class FxSoundBinder extends android.os.Binder {
        public FxSoundService getService() {
            return FxSoundService.this;
        }
    }

    private final IBinder binder = new FxSoundBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setFxSoundList(List<FxSoundEntity> sounds) {
        List<Track> tracks = new ArrayList<Track>();
        for (FxSoundEntity sound : sounds) {
            // The entity's volume becomes the track's volume as it is, and it is multiplied by the
            // service's left and right volume when played.
            tracks.add(new Track(sound.path, sound.start_time, sound.end_time, sound.duration,
                    sound.gVideoStartTime, sound.gVideoEndTime, sound.isLoop, sound.volume));
        }
        // The new list replaces the old one and releases the effect that was playing.
        setTracks(tracks);
    }
}
