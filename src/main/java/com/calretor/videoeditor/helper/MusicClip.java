package com.calretor.videoeditor.helper;

/** A music track as the engine mixes it (from a SoundEntity). Times in seconds. */
public class MusicClip extends MixedTrack {

    private static final long serialVersionUID = 1L;

    /** Length of the file. */
    public float musicDuration;
}
