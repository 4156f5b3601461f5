package com.calretor.videoeditor.helper;

import java.io.Serializable;

/** A music track as the engine mixes it (from a SoundEntity). Times in seconds. */
public class MusicClip implements Serializable {

    private static final long serialVersionUID = 1L;

    public String srcPath;
    /** Length of the file. */
    public float musicDuration;
    /** Part of the file played. */
    public float trimStartTime;
    public float trimEndTime;
    /** Where it plays on the video. */
    public float gVideoStartTime;
    public float gVideoEndTime;
}
