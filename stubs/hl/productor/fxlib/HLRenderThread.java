package hl.productor.fxlib;

/**
 * Stand-in for the video engine's render thread (the engine can't be had). The stand-in renders
 * on no thread of its own (FxConfig.renderThreadEnabled is false), so there is nothing to stop.
 */
public class HLRenderThread {

    public static void stopRender() {
    }

    public static void release() {
    }
}
