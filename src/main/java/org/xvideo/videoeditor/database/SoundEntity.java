package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A music, voice or camera sound track of a project. Times are in ms: start_time..end_time is the
 * part of the file played, gVideoStartTime..gVideoEndTime where it plays on the video.
 */
public class SoundEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public int start_time;
    public int end_time;
    /** Length of the file. */
    public int duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** Play the file again from start_time until gVideoEndTime. */
    public boolean isLoop;
    /** Share of the video's own sound, 0-100; the track gets the rest. */
    public int musicset_video = 50;
    /** musicset_video saved while the videos are muted. */
    public int musicset_video_tmp = 50;
    /** Position of the track in the list it was picked from. */
    public int index;
    /** The theme's own music. */
    public boolean isTheme;
    /** The sound of a clip recorded with the camera. */
    public boolean isCamera;

    public static SoundEntity createSoundEntity(String name, String path, int startTime, int gVideoStartTime,
                                                int endTime, int duration, boolean isLoop, int musicsetVideo) {
        SoundEntity entity = new SoundEntity();
        entity.name = name;
        entity.path = path;
        entity.start_time = startTime;
        entity.gVideoStartTime = gVideoStartTime;
        entity.end_time = endTime;
        entity.duration = duration;
        entity.isLoop = isLoop;
        entity.musicset_video = musicsetVideo;
        entity.musicset_video_tmp = musicsetVideo;
        return entity;
    }
}
