package com.calretor.videoeditor.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.FxFilterSettings;
import com.calretor.videoeditor.model.FxResources;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Puts the tapped filter (position in R.array.config_filter_names, 0 none; the same position in
 * the editor's filter list) on every clip of the project, which goes back with RESULT_OK.
 */
public class ConfigFilterActivity extends ConfigBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNames(R.array.config_filter_names, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        applyFilter(mediaDatabase, position);
        returnProject(RESULT_OK);
    }

    static void applyFilter(MediaDatabase mediaDatabase, int filter) {
        mediaDatabase.setmFilterMode(filter);
        mediaDatabase.setFX_CURRENT_VALUES(filter == 0 ? -1 : filter);
        // the clip's filter as the editor's filter list sets it, for the whole clip
        FxFilterSettings entity = new FxFilterSettings();
        entity.index = filter;
        entity.filterId = FxResources.getFilterId(filter);
        entity.endTime = 10000000000.0f;
        for (MediaClip clip : mediaDatabase.getClipArray()) {
            clip.setFilterMode(filter);
            clip.setFxFilter(entity);
        }
    }
}
