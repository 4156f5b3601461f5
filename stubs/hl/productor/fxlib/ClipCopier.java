package hl.productor.fxlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the stand-ins for the video engine and the media player's transcoder (neither can be
 * had): where they would encode or transcode, the output file is written from the input clip as
 * it is, and the progress is reported as it goes.
 */
public class ClipCopier {

    public interface Progress {
        /** percent 0-99 while copying; false stops the copy. */
        boolean onProgress(int percent);
    }

    /** Returns true when outputPath is written; false when the copy failed or was stopped. */
    public static boolean copy(String inputPath, String outputPath, Progress progress) {
        File input = new File(inputPath);
        long total = Math.max(1, input.length());
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                int percent = (int) (done * 99 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    if (!progress.onProgress(percent)) {
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
