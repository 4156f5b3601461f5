/*
 * Reads "path" once in onCreate and keeps it in a field for the buttons. Play and send build their
 * intents from it through ShareActivity's static helpers, each wrapped in a chooser so the user
 * picks the receiving app. Any other click closes the screen.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calretor.videoeditor.R;

/**
 * Shown after an exported video was sent to another app ("path", "shareChannel"): where the video
 * is, and buttons to play it, send it again or close.
 */
public class ShareResultActivity extends BaseActivity implements View.OnClickListener {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_result);
        path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_share_result_path)).setText(getString(R.string.share_saved_to, path));
        findViewById(R.id.bt_share_result_play).setOnClickListener(this);
        findViewById(R.id.bt_share_result_send).setOnClickListener(this);
        findViewById(R.id.bt_share_result_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three result buttons register this listener, so the final else branch is the
        // done button.
        if (id == R.id.bt_share_result_play) {
            startActivity(Intent.createChooser(ShareActivity.viewIntent(this, path),
                    getString(R.string.share_result_play)));
        } else if (id == R.id.bt_share_result_send) {
            startActivity(Intent.createChooser(ShareActivity.sendIntent(this, path), getString(R.string.share_send)));
        } else {
            finish();
        }
    }
}
