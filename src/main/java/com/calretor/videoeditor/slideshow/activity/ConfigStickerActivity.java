package com.calretor.videoeditor.slideshow.activity;


import org.xvideo.videoeditor.database.FxStickerEntity;

/**
 * Lays a picture of the device over the video (picture in picture) from the editor's play
 * position to the end: the tapped picture becomes a sticker above the others. The project goes
 * back with result code 8.
 */
public class ConfigStickerActivity extends ConfigMediaListActivity {

    @Override
    protected String mediaKind() {
        return "image";
    }

    @Override
    protected void onPicked(DeviceMedia picture) {
        int[] span = spanFromPlayPosition();
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.name = picture.name;
        sticker.path = picture.path;
        sticker.gVideoStartTime = span[0];
        sticker.gVideoEndTime = span[1];
        sticker.sort = mediaDatabase.getStickerList().size();
        mediaDatabase.getStickerList().add(sticker);
        returnProject(8);
    }
}
