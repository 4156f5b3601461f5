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
            Track track = new Track();
            track.path = sound.path;
            track.fileStart = sound.start_time;
            track.fileEnd = sound.end_time > 0 ? sound.end_time : sound.duration;
            track.videoStart = sound.gVideoStartTime;
            track.videoEnd = sound.gVideoEndTime;
            track.loop = sound.isLoop;
            track.volume = sound.volume;
            tracks.add(track);
        }
        setTracks(tracks);
    }
}
