package com.calretor.videoeditor.util;

import android.os.Debug;

import com.calretor.videoeditor.tool.Logger;

/**
 * Logs the memory in use at points of a screen's life, to follow leaks and peaks.
 */
public class MemoryLog {

    public static void logMemory(String label) {
        Runtime runtime = Runtime.getRuntime();
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        Logger.debug("MemoryLog", label + " java " + usedKb + "KB of " + runtime.maxMemory() / 1024
                + "KB, native " + Debug.getNativeHeapAllocatedSize() / 1024 + "KB");
    }
}
