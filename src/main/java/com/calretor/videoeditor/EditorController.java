package com.calretor.videoeditor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calretor.videoeditor.helper.EffectEntity;
import com.calretor.videoeditor.helper.ExportConfig;
import com.calretor.videoeditor.helper.MusicClip;
import com.calretor.videoeditor.helper.SoundClip;
import com.calretor.videoeditor.helper.VoiceClip;
import com.priledor.videoeditor.entity.FxSoundEntity;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

import java.util.ArrayList;

import hl.productor.fxlib.MediaType;
import hl.productor.player.PlayerEngine;

/**
 * Lays a project out for the preview player: turns its clips and tracks into the engine's time
 * line (getRenderData(), seconds), hands the project to the player and answers which clip plays
 * at a time. The screen's handler gets 4 with the new length (Float, seconds) after every
 * rebuild, and 54 with 0 when a reset asked to be told it is done.
 */
public class EditorController {

    /** The controller of the preview shown last (one with a handler); exports take their project from it. */
    private static EditorController active;

    private final PlayerEngine player;
    private final Handler handler;
    private MediaDatabase mediaDatabase;
    private ExportConfig renderData = new ExportConfig();
    private boolean refreshing;
    private int playerState;

    public EditorController(Context context, PlayerEngine player, Handler handler) {
        this.player = player;
        this.handler = handler;
        if (handler != null) {
            active = this;
        }
    }

    static EditorController getActive() {
        return active;
    }

    Handler getHandler() {
        return handler;
    }

    MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    /**
     * Lays the project out anew and hands it to the player; rewind moves the playhead to the
     * start of the clip at clipIndex.
     */
    public void resetMediaDatabase(boolean rewind, int clipIndex) {
        rebuild();
        if (rewind && player != null) {
            player.setRenderTime(getClipStartTime(clipIndex));
        }
    }

    /** As resetMediaDatabase; notifyDone sends 54 (0) when done (a reset behind a loading dialog). */
    public void resetMediaDatabaseSorted(boolean rewind, int clipIndex, boolean notifyDone) {
        resetMediaDatabase(rewind, clipIndex);
        if (notifyDone && handler != null) {
            handler.sendMessage(handler.obtainMessage(54, Integer.valueOf(0)));
        }
    }

    /** The project changed (tracks, volumes, clips' pictures): lays it out anew where the playhead is. */
    public void updateMediaDatabase(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        rebuild();
    }

    /** The clip at position was edited; refresh lays the project out anew. */
    public void updateClip(int position, boolean refresh) {
        if (refresh) {
            rebuild();
        }
    }

    public ExportConfig getRenderData() {
        return renderData;
    }

    /** Index of the clip playing at time (seconds): the last clip starting at or before it; 0 without clips. */
    public int getClipIndexByTime(float time) {
        ArrayList<EffectEntity> clips = renderData.getClipList();
        int index = 0;
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).gVideoClipStartTime <= time) {
                index = i;
            }
        }
        return index;
    }

    /** Where the clip at index starts on the video (seconds); 0 for an index out of the list. */
    public float getClipStartTime(int index) {
        ArrayList<EffectEntity> clips = renderData.getClipList();
        return index >= 0 && index < clips.size() ? clips.get(index).gVideoClipStartTime : 0f;
    }

    /** Set while the playhead jumped (a clip picked, a seek); the sound follows it on its next sync. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The preview's state as the editor sets it on the player. */
    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    private void rebuild() {
        if (mediaDatabase == null) {
            return;
        }
        renderData = buildRenderData(mediaDatabase);
        if (player != null) {
            player.setMediaDatabase(mediaDatabase);
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(4, Float.valueOf(renderData.getTotalDuration())));
        }
    }

    /** The project as the engine plays it: clips one after another, each transition laid before its clip. */
    static ExportConfig buildRenderData(MediaDatabase mediaDatabase) {
        ExportConfig data = new ExportConfig();
        float start = 0f;
        ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            if (i > 0 && clip.fxTransEntityNew != null) {
                start += clip.fxTransEntityNew.duration / 1000f;
            }
            EffectEntity entity = new EffectEntity();
            entity.type = clip.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
            entity.path = clip.path;
            entity.cacheImagePath = clip.cacheImagePath;
            float length = MediaDatabase.getClipDuration(clip) / 1000f;
            if (entity.type == MediaType.Video) {
                entity.trimStartTime = clip.getTrimStartTime() / 1000f;
                entity.trimEndTime = clip.getTrimEndTime() / 1000f;
            }
            entity.duration = length;
            entity.gVideoClipStartTime = start;
            entity.gVideoClipEndTime = start + length;
            start += length;
            data.mediaClipsList.add(entity);
        }
        data.mediaTotalTime = start;
        data.fxThemeU3DEntity = mediaDatabase.getFxThemeU3DEntity();
        for (SoundEntity sound : mediaDatabase.getSoundList()) {
            MusicClip music = new MusicClip();
            music.set(sound.path, sound.start_time, sound.end_time, sound.gVideoStartTime, sound.gVideoEndTime);
            music.musicDuration = sound.duration / 1000f;
            data.musicList.add(music);
        }
        for (SoundEntity sound : mediaDatabase.getVoiceList()) {
            VoiceClip voice = new VoiceClip();
            voice.set(sound.path, sound.start_time, sound.end_time, sound.gVideoStartTime, sound.gVideoEndTime);
            voice.voiceDuration = sound.duration / 1000f;
            data.voiceList.add(voice);
        }
        for (FxSoundEntity sound : mediaDatabase.getFxSoundEntityList()) {
            SoundClip effect = new SoundClip();
            effect.set(sound.path, sound.start_time, sound.end_time, sound.gVideoStartTime, sound.gVideoEndTime);
            effect.soundDuration = sound.duration / 1000f;
            data.fxSoundList.add(effect);
        }
        return data;
    }

    /** The preview's player; null for a controller that only lays a project out. */
    public PlayerEngine getPlayer() {
        return player;
    }

    // The old editor's (EditorOldActivity's) name for two of the calls above, made together.

    /** Lays mediaDatabase out anew where the playhead is, behind the loading dialog (54 when done). */
    public void saveDatabase(MediaDatabase mediaDatabase) {
        setMediaDatabase(mediaDatabase);
        resetMediaDatabaseSorted(false, 0, true);
    }
}
