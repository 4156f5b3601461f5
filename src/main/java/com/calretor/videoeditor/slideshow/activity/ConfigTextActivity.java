/*
 * Reads one line of text, adds it as a caption entity whose start and end come from
 * spanFromPlayPosition, and then sends the project back; the OK button is the only click handled.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.TextEntity;

/**
 * Adds a text caption to the project, shown from the editor's play position to the end. The
 * project goes back with result code 6.
 */
public class ConfigTextActivity extends ConfigBaseActivity implements View.OnClickListener {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showProject(R.layout.activity_config_text)) {
            return;
        }
        textInput = (EditText) findViewById(R.id.et_config_text);
        findViewById(R.id.bt_config_text_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Surrounding blanks are cut, so "  Hi " becomes "Hi". A blank entry adds nothing, but the
        // project is still returned with code 6.
        String text = textInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            int[] span = spanFromPlayPosition();
            TextEntity entity = new TextEntity();
            entity.title = text;
            entity.gVideoStartTime = span[0];
            entity.gVideoEndTime = span[1];
            mediaDatabase.getTextList().add(entity);
        }
        returnProject(6);
    }
}
