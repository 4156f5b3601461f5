package com.calretor.videoeditor.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File operations on paths: copy (with progress), move, delete, sizes, names and folders.
 */
public class FileUtil {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean copyFile(String srcPath, String destPath) {
        return copyFile(srcPath, destPath, null);
    }

    /**
     * Copies srcPath to destPath. With a handler, each written block is reported as message 0
     * whose data holds "progress" (bytes copied) and "total" (bytes of the source).
     */
    public static boolean copyFile(String srcPath, String destPath, Handler handler) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File parent = new File(destPath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = src.length();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                if (handler != null) {
                    Message msg = handler.obtainMessage(0);
                    Bundle data = new Bundle();
                    data.putLong("progress", copied);
                    data.putLong("total", total);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes what is left of in to out. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Renames srcPath to destPath, or copies and deletes it where a rename cannot cross. */
    public static boolean moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.exists() || !src.canRead()) {
            return false;
        }
        if (src.getAbsoluteFile().equals(dest.getAbsoluteFile())) {
            return true;
        }
        dest.delete();
        if (src.renameTo(dest)) {
            return true;
        }
        return copyFile(srcPath, destPath) && deleteFile(srcPath);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** The size of a file in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * A byte count as text in the largest unit that is not above maxUnit (1024 for KB,
     * 1024 * 1024 for MB, ...) and that the size reaches: formatSize(1536, 1 GB) is "1.50KB".
     */
    public static String formatSize(long size, long maxUnit) {
        double value = size;
        int unit = 0;
        long unitBytes = 1;
        while (unit < SIZE_UNITS.length - 1 && value >= 1024 && unitBytes * 1024 <= maxUnit) {
            value /= 1024;
            unitBytes *= 1024;
            unit++;
        }
        return unit == 0 ? size + SIZE_UNITS[0] : String.format(Locale.US, "%.2f%s", value, SIZE_UNITS[unit]);
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A folder path that ends with the separator, so file names can be appended. */
    public static String normalizeDirPath(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** The last part of a path: "/a/b/clip.mp4" gives "clip.mp4". */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** A file name without its extension: "clip.v2.mp4" gives "clip.v2". */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Writes text (UTF-8) to a file, replacing it or appending to it. */
    public static boolean writeText(String path, String text, boolean append) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
