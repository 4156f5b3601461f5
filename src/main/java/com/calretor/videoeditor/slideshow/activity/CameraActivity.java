package com.calretor.videoeditor.slideshow.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.tool.ToastUtil;

/**
 * Records a video with the device's camera app, which saves it to the device's videos; the
 * recorded video's address comes back as the result's data (RESULT_OK).
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(R.string.camera_no_app);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            setResult(resultCode, data);
            finish();
        }
    }
}
