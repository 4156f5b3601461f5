/*
 * Shows the project's music tracks as lines of name and start and end seconds, and adds picked
 * music to the project. The Add button starts the music picker with the editor's play position,
 * clip index and current sound list. The picker's result is placed from the play position on,
 * added to the project, and the list is rebuilt. OK sends the project back.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.SoundEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's music tracks on the timeline. "Add" opens the music picker; the picked music
 * plays from the editor's play position to the end of the video ("musicset_video": the video's
 * own share of the sound). The project goes back with result code 2.
 */
public class ConfigMusicActivity extends ConfigBaseActivity implements View.OnClickListener {

    static final String MUSIC_ACTIVITY = "com.priledor.videoeditor.slideshow.activity.MusicActivityNew";
    /**
     * Request code that onActivityResult checks to tell the picker's answer apart from other
     * results.
     */
    private static final int REQUEST_MUSIC = 1;

    /**
     * Backing list of the adapter. showTracks refills it in place, and the adapter holds this same
     * list, so notifyDataSetChanged is all it needs.
     */
    private final List<String> trackNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When showProject reports false, no view is looked up and no listener is set.
        if (!showProject(R.layout.activity_config_music)) {
            return;
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, trackNames);
        ListView listView = (ListView) findViewById(R.id.lv_config_music);
        listView.setEmptyView(findViewById(R.id.tv_config_music_empty));
        listView.setAdapter(adapter);
        findViewById(R.id.bt_config_music_add).setOnClickListener(this);
        findViewById(R.id.bt_config_music_ok).setOnClickListener(this);
        showTracks();
    }

    @Override
    public void onClick(View v) {
        // Any other click is taken as the Add button, so it opens the picker.
        if (v.getId() == R.id.bt_config_music_ok) {
            returnProject(2);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, MUSIC_ACTIVITY);
        // The picker gets the play position in seconds: a renderTimeMs of 4200 is sent as 4.2f.
        intent.putExtra("editorRenderTime", renderTimeMs / 1000f);
        intent.putExtra("editorClipIndex", getIntent().getIntExtra("editorClipIndex", 0));
        intent.putExtra("soundList", mediaDatabase.getSoundList());
        startActivityForResult(intent, REQUEST_MUSIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or a picker closed without data, leave the project unchanged.
        if (requestCode != REQUEST_MUSIC || data == null) {
            return;
        }
        SoundEntity music = (SoundEntity) data.getSerializableExtra("item");
        if (music != null) {
            int[] span = spanFromPlayPosition();
            music.gVideoStartTime = span[0];
            music.gVideoEndTime = span[1];
            // The video's share from the editor's intent wins; without that extra the picked music
            // keeps its own value.
            music.musicset_video = getIntent().getIntExtra("musicset_video", music.musicset_video);
            mediaDatabase.addSoundEntity(music);
            showTracks();
        }
    }

    private void showTracks() {
        trackNames.clear();
        for (SoundEntity sound : mediaDatabase.getSoundList()) {
            // Times are stored in ms and passed in s: a track from 3000 to 12500 is formatted with
            // 3.0 and 12.5.
            trackNames.add(getString(R.string.config_music_track, sound.name,
                    sound.gVideoStartTime / 1000f, sound.gVideoEndTime / 1000f));
        }
        adapter.notifyDataSetChanged();
    }
}
