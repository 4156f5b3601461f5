/*
 * Writes a zip archive of one file or a whole folder tree. zip opens the output, addChildren walks
 * folders depth-first and builds slash-separated entry names from the path under the source, and
 * addFile copies each file's bytes into its own entry. Folders get no entries of their own, so
 * empty folders do not appear in the archive.
 */
package com.calretor.videoeditor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder (or a single file) into a zip file, e.g. the logs of a failed export.
 */
public class ZipUtil {

    /** Zips srcPath into zipPath; entries are named relative to srcPath. */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                addChildren(out, src, "");
            } else {
                // A single file is stored under its bare name, so /logs/a.txt becomes the entry
                // a.txt.
                addFile(out, src, src.getName());
            }
        }
    }

    private static void addChildren(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        // listFiles gives null for a folder it cannot list; that folder is then skipped instead of
        // failing the whole zip.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The prefix grows by one folder name per level, e.g. a file b.txt in sub of the
                // source is stored as sub/b.txt.
                addChildren(out, child, prefix + child.getName() + "/");
            } else {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            FileUtil.copyStream(in, out);
        }
        out.closeEntry();
    }
}
