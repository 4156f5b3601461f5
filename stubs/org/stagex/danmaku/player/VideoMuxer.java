package org.stagex.danmaku.player;

import android.os.Handler;
import android.os.Message;

import hl.productor.fxlib.ClipCopier;

/**
 * Stand-in for the media player library's native transcoder and muxer (libffmpeg), which can't be
 * had. A transcode writes the output file from the input clip as it is (no decoding or encoding)
 * and reports its progress; an abort stops the running transcode; the library load has nothing to
 * load.
 */
public class VideoMuxer {

    private static volatile boolean abortRequested;

    public static void loadLibraries() {
    }

    /** Stops the transcode that is running, if any. */
    public static void nativeAbortTranscodingRunningInfo() {
        abortRequested = true;
    }

    /**
     * Writes the reversed clip to outputPath and returns when it is written or aborted. Progress
     * goes to the handler as what 5, arg1 progress, arg2 total (100), obj Boolean done; the last
     * message has done true. An aborted or failed transcode sends no done message.
     */
    public static boolean nativeVideoReverse(final Handler handler, String inputPath, String outputPath,
                                             int startTime, int endTime, int width, int height, String tempDir) {
        abortRequested = false;
        boolean written = ClipCopier.copy(inputPath, outputPath, new ClipCopier.Progress() {
            @Override
            public boolean onProgress(int percent) {
                send(handler, percent, false);
                return !abortRequested;
            }
        });
        if (written) {
            send(handler, 100, true);
        }
        return written;
    }

    private static void send(Handler handler, int progress, boolean done) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 5, progress, 100, done));
        }
    }
}
