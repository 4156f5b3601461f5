package com.calretor.videoeditor.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Checks that the shared storage the app saves its videos to is mounted and writable.
 */
public class StorageChecker {

    /**
     * Writes and deletes a probe file on the storage. On failure the reason (the system's error
     * text, e.g. with "EACCES" when access is denied) is added to errMsg.
     */
    public static boolean check(List<String> errMsg) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            errMsg.add("storage not mounted: " + state);
            return false;
        }
        File probe = new File(Environment.getExternalStorageDirectory(), ".storage_check");
        try (FileOutputStream out = new FileOutputStream(probe)) {
            out.write(1);
        } catch (Exception e) {
            errMsg.add(String.valueOf(e.getMessage()));
            return false;
        }
        probe.delete();
        return true;
    }
}
