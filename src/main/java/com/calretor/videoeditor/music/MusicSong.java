package com.calretor.videoeditor.music;

import java.io.Serializable;

/**
 * A song the user picked: its media details, file and when it was last used.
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
}
