package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Base of the editor's tool screens: each changes the project it gets in "serializableImgData"
 * at the editor's play position ("editorRenderTime", in s) and gives it back.
 */
public class ConfigBaseActivity extends BaseActivity {

    protected MediaDatabase mediaDatabase;
    /** The editor's play position in ms. */
    protected int renderTimeMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        renderTimeMs = (int) (getIntent().getFloatExtra("editorRenderTime", 0f) * 1000);
    }

    /** Shows the screen's layout; without a project the screen closes instead and this gives false. */
    protected boolean showProject(int layoutId) {
        if (mediaDatabase == null) {
            finish();
            return false;
        }
        setContentView(layoutId);
        return true;
    }

    /** Shows the list of the names in the array namesId, whose taps go to listener. */
    protected void showNames(int namesId, AdapterView.OnItemClickListener listener) {
        if (showProject(R.layout.activity_config_list)) {
            ListView listView = (ListView) findViewById(R.id.lv_config_items);
            listView.setAdapter(ArrayAdapter.createFromResource(this, namesId, android.R.layout.simple_list_item_1));
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * {start, end} in ms of something laid over the video from the play position to the video's
     * end; from the start when the position is at the end.
     */
    protected int[] spanFromPlayPosition() {
        int total = mediaDatabase.getTotalDuration();
        int start = renderTimeMs < total ? renderTimeMs : 0;
        return new int[]{start, total};
    }

    /** Gives the project back to the editor with resultCode and closes. */
    protected void returnProject(int resultCode) {
        Intent data = new Intent();
        data.putExtra("serializableImgData", mediaDatabase);
        setResult(resultCode, data);
        finish();
    }
}
