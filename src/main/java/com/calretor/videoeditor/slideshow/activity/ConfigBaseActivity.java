package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;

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
