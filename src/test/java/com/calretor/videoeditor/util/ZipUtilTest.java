/*
 * Zips a small folder tree with ZipUtil and reads the archive back with ZipFile to check each
 * entry's name and content.
 */
package com.calretor.videoeditor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipPacksTheFolderTreeWithRelativeNames() throws Exception {
        File logs = folder.newFolder("debug");
        Files.write(new File(logs, "crashInfo.txt").toPath(), "crash".getBytes("UTF-8"));
        // The subfolder makes the nested file's entry name keep its relative directory.
        new File(logs, "music").mkdir();
        Files.write(new File(logs, "music/music_0_a.mp3").toPath(), "mp3".getBytes("UTF-8"));
        String zipPath = folder.getRoot() + "/logs.zip";

        ZipUtil.zip(logs.getPath(), zipPath);

        // A TreeMap orders entries by name, so the toString comparison does not depend on the
        // order in which the archive stores them.
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
            }
        }
        // Names are relative to the zipped folder, with no debug/ prefix. Exactly two keys are
        // expected, so the music folder gets no entry of its own.
        assertEquals("{crashInfo.txt=crash, music/music_0_a.mp3=mp3}", entries.toString());
    }
}
