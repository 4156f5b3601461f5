package com.priledor.videoeditor.entity;

import java.io.Serializable;

/**
 * A sound effect of a project. Times are in ms: start_time..end_time is the part of the file
 * played, gVideoStartTime..gVideoEndTime where it plays on the video.
 */
public class FxSoundEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public int start_time;
    public int end_time;
    /** Length of the file. */
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    public boolean isLoop;
    /** Loudness 0-1, and the value saved while the videos are muted. */
    public float volume = 1f;
    public float volume_tmp = 1f;
}
