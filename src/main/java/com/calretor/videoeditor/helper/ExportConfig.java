package com.calretor.videoeditor.helper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A project as the engine plays and exports it: the clips on the video's time line, the music,
 * voice and sound-effect tracks and the theme. Times in seconds. EditorController builds it from
 * the project; it is kept with an export's statistics so a crashed export can be reported.
 */
public class ExportConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** What was exported (the statistics' export type, e.g. 1 rendered video); 0 preview only. */
    public int exportType;
    /** Length of the video. */
    public float mediaTotalTime;
    public FxThemeEntity fxThemeU3DEntity;
    public ArrayList<EffectEntity> mediaClipsList = new ArrayList<EffectEntity>();
    public ArrayList<MusicClip> musicList = new ArrayList<MusicClip>();
    public ArrayList<VoiceClip> voiceList = new ArrayList<VoiceClip>();
    public ArrayList<SoundClip> fxSoundList = new ArrayList<SoundClip>();

    public ArrayList<EffectEntity> getClipList() {
        return mediaClipsList;
    }

    public float getTotalDuration() {
        return mediaTotalTime;
    }

    /**
     * The estimated size of the encoded video per pixel of its frame size: 0.4 byte a second
     * (about 0.1 bit a pixel at 30 frames a second) over the whole length; at least 1.
     */
    public float getBytesPerPixel() {
        return Math.max(1f, mediaTotalTime * 0.4f);
    }
}
