package com.calretor.videoeditor.helper;

import java.io.Serializable;

/** A sound track as the engine mixes it: its file, the part played and where it plays. Times in seconds. */
public class MixedTrack implements Serializable {

    private static final long serialVersionUID = 1L;

    public String srcPath;
    /** Part of the file played. */
    public float trimStartTime;
    public float trimEndTime;
    /** Where it plays on the video. */
    public float gVideoStartTime;
    public float gVideoEndTime;

    /** Takes the file and the times of a project's sound (ms). */
    public void set(String path, int startMs, int endMs, int videoStartMs, int videoEndMs) {
        srcPath = path;
        trimStartTime = startMs / 1000f;
        trimEndTime = endMs / 1000f;
        gVideoStartTime = videoStartMs / 1000f;
        gVideoEndTime = videoEndMs / 1000f;
    }
}
