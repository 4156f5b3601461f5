package com.calretor.videoeditor.helper;

import java.io.Serializable;

import hl.productor.fxlib.MediaType;

/**
 * One clip as the engine plays it: where it lies on the video and which part of its file shows.
 * Times are in seconds. Built from a MediaClip by EditorController.
 */
public class EffectEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public MediaType type;
    public String path;
    /** The picture shown for the clip when it was cached (e.g. a rotated image); null otherwise. */
    public String cacheImagePath;
    /** How long the clip shows on the video. */
    public float duration;
    /** Part of the file played (videos). */
    public float trimStartTime;
    public float trimEndTime;
    /** Where the clip starts and ends on the video. */
    public float gVideoClipStartTime;
    public float gVideoClipEndTime;
}
