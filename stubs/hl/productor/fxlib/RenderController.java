package hl.productor.fxlib;

/**
 * Stand-in for the video engine's renderer (the engine can't be had). It draws nothing, so it
 * keeps no frames, files or caches to reset or release.
 */
public class RenderController {

    /** Whether a drag seeks the video at once (the stand-in never does). */
    public static boolean isFastSeek = false;

    /** Drops the current clip's video file. */
    public static void resetClip() {
    }

    /** Drops the render caches. */
    public static void reset() {
    }

    public static void release() {
    }
}
