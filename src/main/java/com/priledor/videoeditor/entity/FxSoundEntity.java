package com.priledor.videoeditor.entity;

import java.io.Serializable;

/**
 * A sound effect placed in the project: its volume, and the volume kept while the video's own
 * sound is muted.
 */
public class FxSoundEntity implements Serializable {
    public float volume;
    public float volume_tmp;
}
