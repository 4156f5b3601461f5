package hl.productor.fxlib;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the video engine's software encoder (the engine can't be had). An export renders
 * nothing (neither the size asked for nor an MP3's sound alone): it writes the output file from the first input clip's
 * bytes, of the kept time range(s) taken in proportion to the clip's length (its
 * MediaMetadataRetriever duration): the ranges given, joined in order, or for a cut out (editType
 * 3) the rest of the clip; with no ranges, or a length that can't be read, the whole clip. It
 * reports to the handler what the real encoder reports: 22 progress (data "state" 0 encoding /
 * 1 muxing, "progress" 0-100), then 24 at the end, or 23 when it failed or was aborted.
 */
public class VideoEncoder {

    private static volatile boolean abortRequested;

    /** Writes outputPath from inputPaths and returns when it is written, failed or aborted. */
    public static boolean encode(final Handler handler, List<String> inputPaths, String outputPath) {
        return encode(handler, inputPaths, outputPath, 0, null, null, 0, 0);
    }

    /**
     * As encode, of the time ranges startTimes[i] .. endTimes[i] (ms; an end of 0 is the clip's
     * end) kept, or cut out for editType 3, at width x height (0: the clip's size).
     */
    public static boolean encode(final Handler handler, List<String> inputPaths, String outputPath, int editType,
                                 int[] startTimes, int[] endTimes, int width, int height) {
        abortRequested = false;
        String input = inputPaths.get(0);
        long length = new File(input).length();
        long duration = readDuration(input);
        long[] bounds = {0, length};
        if (startTimes != null && duration > 0) {
            long[] times = new long[2 * startTimes.length];
            for (int i = 0; i < startTimes.length; i++) {
                times[2 * i] = startTimes[i];
                times[2 * i + 1] = endTimes[i] == 0 ? duration : endTimes[i];
            }
            if (editType == 3) {
                long[] rest = new long[times.length + 2];
                System.arraycopy(times, 0, rest, 1, times.length);
                rest[rest.length - 1] = duration;
                times = rest;
            }
            bounds = new long[times.length];
            for (int i = 0; i < times.length; i++) {
                bounds[i] = length * times[i] / duration;
            }
        }
        boolean written = ClipCopier.copy(input, outputPath, bounds, new ClipCopier.Progress() {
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

    private static long readDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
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
