package com.calretor.videoeditor.helper;

import java.io.Serializable;

/** A sound effect as the engine mixes it (from an FxSoundEntity). Times in seconds. */
public class SoundClip implements Serializable {

    private static final long serialVersionUID = 1L;

    public String srcPath;
    /** Length of the file. */
    public float soundDuration;
    /** Part of the file played. */
    public float trimStartTime;
    public float trimEndTime;
    /** Where it plays on the video. */
    public float gVideoStartTime;
    public float gVideoEndTime;
}
