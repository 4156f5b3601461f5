package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A sticker (picture, GIF, drawing or watermark) shown over the video between two times.
 */
public class FxStickerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Name of the sticker; the watermark sticker is named "WaterMark". */
    public String name;
    /** Start and end on the video's timeline, in ms. */
    public int gVideoStartTime;
    public int gVideoEndTime;
    /** Stacking order: a higher sort lies above a lower one. */
    public int sort;
}
