package com.calretor.videoeditor.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.FxStickerEntity;

import java.util.List;

/**
 * Lays a picture of the device over the video (picture in picture) from the editor's play
 * position to the end: the tapped picture becomes a sticker above the others. The project goes
 * back with result code 8.
 */
public class ConfigStickerActivity extends ConfigBaseActivity implements AdapterView.OnItemClickListener {

    private List<DeviceMedia> pictures;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mediaDatabase == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_config_list);
        setTitle(R.string.config_sticker_title);
        listView = (ListView) findViewById(R.id.lv_config_items);
        listView.setEmptyView(findViewById(R.id.tv_config_empty));
        listView.setOnItemClickListener(this);
        DeviceMedia.requestMissingPermissions(this, "image");
        showPictures();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showPictures();
    }

    private void showPictures() {
        pictures = DeviceMedia.query(getContentResolver(), "image");
        listView.setAdapter(new ArrayAdapter<DeviceMedia>(this, android.R.layout.simple_list_item_1, pictures));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceMedia picture = pictures.get(position);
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
