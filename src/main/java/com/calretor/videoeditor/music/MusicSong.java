package com.calretor.videoeditor.music;

import java.io.Serializable;

/**
 * A song of the music lists (the device's music, the ones picked before): its media details,
 * file and when it was last used.
 */
public class MusicSong implements Serializable {
    public String name;
    public String artist;
    public String time;
    public int duration;
    public String albumArtist;
    public String express;
    public String musicName;
    public String musicExpress;
    /** The media store id, or 0 for a song known only by its path. */
    public long songId;
    public long albumId;
    public String path;
    public boolean type;
    public boolean isplay;
    public int fileState;
    public long last_time;

    /** A song of the lists: its name, file and length in ms, with time as "m:ss.t". */
    public static MusicSong create(String name, String path, int duration) {
        MusicSong song = new MusicSong();
        song.name = name;
        song.path = path;
        song.duration = duration;
        song.time = String.format(java.util.Locale.US, "%d:%02d.%d", duration / 60000, duration / 1000 % 60,
                duration / 100 % 10);
        return song;
    }

    @Override
    public String toString() {
        return name;
    }
}
