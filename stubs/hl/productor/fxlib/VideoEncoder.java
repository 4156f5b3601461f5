package hl.productor.fxlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Stand-in for the video engine's software encoder (the engine can't be had). An export renders
 * nothing: it writes the output file from the first input clip as it is and reports to the
 * handler what the real encoder reports: 22 progress (data "state" 0 encoding / 1 muxing,
 * "progress" 0-100), then 24 at the end, or 23 when it failed or was aborted.
 */
public class VideoEncoder {

    private static volatile boolean abortRequested;

    /** Writes outputPath from inputPaths and returns when it is written, failed or aborted. */
    public static boolean encode(final Handler handler, List<String> inputPaths, String outputPath) {
        abortRequested = false;
        boolean written = ClipCopier.copy(inputPaths.get(0), outputPath, new ClipCopier.Progress() {
            @Override
            public boolean onProgress(int percent) {
                sendProgress(handler, 0, percent);
                return !abortRequested;
            }
        });
        if (!written) {
            handler.sendEmptyMessage(23);
            return false;
        }
        sendProgress(handler, 1, 100);
        handler.sendEmptyMessage(24);
        return true;
    }

    private static void sendProgress(Handler handler, int state, int progress) {
        Message message = handler.obtainMessage(22);
        Bundle data = new Bundle();
        data.putInt("state", state);
        data.putInt("progress", progress);
        message.setData(data);
        handler.sendMessage(message);
    }

    /** Stops the running export. */
    public static void AbortEncode() {
        abortRequested = true;
    }

    public static void ReleaseEncodingBuffer() {
    }
}
