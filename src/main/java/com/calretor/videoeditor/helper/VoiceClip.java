package com.calretor.videoeditor.helper;

/** A recorded voice track as the engine mixes it (from a SoundEntity). Times in seconds. */
public class VoiceClip extends MixedTrack {

    private static final long serialVersionUID = 1L;

    /** Length of the file. */
    public float voiceDuration;
}
