/*
 * Applies the tapped transition to the project through applyTransition and returns the project.
 * applyTransition is static and takes the project as an argument, so it works on any
 * MediaDatabase.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Puts the tapped transition (position in R.array.config_trans_names, 0 none) before every clip
 * but the first; the project goes back with RESULT_OK.
 */
public class ConfigTransActivity extends ConfigBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNames(R.array.config_trans_names, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        applyTransition(mediaDatabase, position);
        returnProject(RESULT_OK);
    }

    static void applyTransition(MediaDatabase mediaDatabase, int transition) {
        FxTransEntityNew entity = null;
        // Transition 0 leaves entity null, which clears the clips' transition; the project's
        // current value then becomes -1.
        if (transition != 0) {
            entity = new FxTransEntityNew();
            entity.index = transition;
            entity.transId = transition;
        }
        mediaDatabase.setTR_CURRENT_VALUES(transition == 0 ? -1 : transition);
        // The loop starts at 1 because the first clip has nothing before it. All later clips share
        // the one entity object: with 3 clips and transition 2, clips 1 and 2 both get index 2 and
        // transId 2.
        for (int i = 1; i < mediaDatabase.getClipArray().size(); i++) {
            mediaDatabase.getClipArray().get(i).fxTransEntityNew = entity;
        }
    }
}
