package hl.productor.fxlib;

/**
 * Stand-in for the video engine's kind of clip (the engine can't be had).
 */
public enum MediaType {
    Video,
    Image
}
