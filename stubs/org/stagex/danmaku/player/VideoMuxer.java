package org.stagex.danmaku.player;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
    public static boolean nativeVideoReverse(Handler handler, String inputPath, String outputPath,
                                             int startTime, int endTime, int width, int height, String tempDir) {
        abortRequested = false;
        File input = new File(inputPath);
        long total = Math.max(1, input.length());
        long done = 0;
        int lastProgress = -1;
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (abortRequested) {
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                int progress = (int) (done * 99 / total);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    send(handler, progress, false);
                }
            }
        } catch (IOException e) {
            return false;
        }
        send(handler, 100, true);
        return true;
    }

    private static void send(Handler handler, int progress, boolean done) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 5, progress, 100, done));
        }
    }
}
