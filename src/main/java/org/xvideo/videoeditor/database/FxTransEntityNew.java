package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The transition that leads into a clip ({@link MediaClip#fxTransEntityNew}).
 */
public class FxTransEntityNew implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Position of the transition in the transition list. */
    public int index;
    /** The engine's id of the transition. */
    public int transId;
    /** Time in ms the transition adds to the video; 0 for a plain cut. */
    public int duration;
}
