package hl.productor.fxlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Part of the stand-ins for the video engine and the media player's transcoder (neither can be
 * had): where they would encode or transcode, the output file is written from the input clip's
 * bytes as they are (all of them, or the byte ranges asked for, joined in order), and the progress
 * is reported as it goes.
 */
public class ClipCopier {

    public interface Progress {
        /** percent 0-99 while copying; false stops the copy. */
        boolean onProgress(int percent);
    }

    /** Returns true when outputPath is written; false when the copy failed or was stopped. */
    public static boolean copy(String inputPath, String outputPath, Progress progress) {
        return copy(inputPath, outputPath, new long[]{0, new File(inputPath).length()}, progress);
    }

    /** As copy, of the input's bytes bounds[0] .. bounds[1], bounds[2] .. bounds[3], ... joined. */
    public static boolean copy(String inputPath, String outputPath, long[] bounds, Progress progress) {
        long total = 0;
        for (int i = 0; i < bounds.length; i += 2) {
            total += bounds[i + 1] - bounds[i];
        }
        total = Math.max(1, total);
        long done = 0;
        int lastPercent = -1;
        try (RandomAccessFile in = new RandomAccessFile(inputPath, "r"); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < bounds.length; i += 2) {
                in.seek(bounds[i]);
                long left = bounds[i + 1] - bounds[i];
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, n);
                    left -= n;
                    done += n;
                    int percent = (int) (done * 99 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        if (!progress.onProgress(percent)) {
                            return false;
                        }
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
