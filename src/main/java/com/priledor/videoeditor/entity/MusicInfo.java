package com.priledor.videoeditor.entity;

import java.io.Serializable;

/**
 * A music file of the music lists.
 */
public class MusicInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    /** Length in ms. */
    public int duration;
    /** Length as "m:ss.t" (minutes, seconds, tenths). */
    public String time;

    public static MusicInfo create(String name, String path, int duration) {
        MusicInfo info = new MusicInfo();
        info.name = name;
        info.path = path;
        info.duration = duration;
        info.time = String.format(java.util.Locale.US, "%d:%02d.%d", duration / 60000, duration / 1000 % 60,
                duration / 100 % 10);
        return info;
    }

    @Override
    public String toString() {
        return name;
    }
}
