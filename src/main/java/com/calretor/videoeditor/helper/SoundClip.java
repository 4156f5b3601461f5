package com.calretor.videoeditor.helper;

/** A sound effect as the engine mixes it (from an FxSoundEntity). Times in seconds. */
public class SoundClip extends MixedTrack {

    private static final long serialVersionUID = 1L;

    /** Length of the file. */
    public float soundDuration;
}
