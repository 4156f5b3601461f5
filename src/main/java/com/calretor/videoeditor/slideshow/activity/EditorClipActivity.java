/*
 * Opens one clip of the passed project and sets up the controls for the kind of edit. While a
 * value changes, it is shown as text; on OK, applyEdit writes it into the clip. valueBar holds the
 * main value for TIME, SPEED and ZOOM, endBar only a video's end for TIME, reverseBox only
 * REVERSE, and rotation the ROTATE state stepped by the rotate button. A missing project or clip
 * closes the screen at once, and any click other than rotate counts as OK and finishes the screen.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Edits one clip of the editor's project ("serializableImgData", the clip "editorClipIndex"); the
 * extra "clip_edit_type" says what: TIME (a picture's duration or a video's kept part), SPEED,
 * REVERSE, ZOOM or ROTATE. OK returns the project in "serializableImgData" (RESULT_OK); when the
 * editor closed itself ("isShareActivityto") the project goes to a new editor instead.
 */
public class EditorClipActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /** A reverse transcode is being stopped. */
    public static boolean isStoppingEncode;
    /** Progress of the running reverse transcode. */
    public static int reverseProgress;

    /** Speeds in the order of the slider, as MediaClip.ffVideoRate values (1/4x .. 4x). */
    private static final int[] SPEED_RATES = {1, 2, 0, 3, 4};
    /**
     * Same order as SPEED_RATES, so position 2 shows "1x" for rate 0 and position 4 shows "4x" for
     * rate 4.
     */
    private static final String[] SPEED_LABELS = {"1/4x", "1/2x", "1x", "2x", "4x"};
    /** A picture shows for 1 to 10 s. */
    private static final int MIN_IMAGE_MS = 1000;
    private static final int MAX_IMAGE_MS = 10000;
    /**
     * ZOOM runs from 100 % at slider 0 to 300 % at slider 200.
     */
    private static final int MAX_ZOOM = 300;

    private MediaDatabase mediaDatabase;
    private MediaClip clip;
    private String editType;
    private SeekBar valueBar;
    private SeekBar endBar;
    private TextView valueText;
    private CheckBox reverseBox;
    /**
     * Working rotation: it starts as the clip's own and reaches the clip only on OK.
     */
    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_edit);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        editType = getIntent().getStringExtra("clip_edit_type");
        if (editType == null) {
            editType = "TIME";
        }
        clip = mediaDatabase == null ? null
                : mediaDatabase.getClip(getIntent().getIntExtra("editorClipIndex", 0));
        if (clip == null) {
            finish();
            return;
        }
        valueBar = (SeekBar) findViewById(R.id.sb_clip_value);
        endBar = (SeekBar) findViewById(R.id.sb_clip_end);
        valueText = (TextView) findViewById(R.id.tv_clip_value);
        reverseBox = (CheckBox) findViewById(R.id.cb_clip_reverse);
        findViewById(R.id.bt_clip_ok).setOnClickListener(this);
        findViewById(R.id.bt_clip_rotate).setOnClickListener(this);
        valueBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        ((TextView) findViewById(R.id.tv_clip_edit_title)).setText(clip.path);
        rotation = clip.rotation;

        boolean video = clip.mediaType == VideoEditData.VIDEO_TYPE;
        if ("TIME".equals(editType) && video) {
            valueBar.setMax(clip.duration);
            valueBar.setProgress(clip.startTime);
            endBar.setMax(clip.duration);
            // An endTime of 0 stands for the whole video, so the end handle starts at the
            // duration.
            endBar.setProgress(clip.endTime > 0 ? clip.endTime : clip.duration);
            endBar.setVisibility(View.VISIBLE);
        } else if ("TIME".equals(editType)) {
            valueBar.setMax(MAX_IMAGE_MS - MIN_IMAGE_MS);
            // The slider holds the duration above 1 s, so 3500 ms gives 2500. A stored value below
            // 1000 starts at 0, and SeekBar clamps a value above 10000 to its max of 9000.
            valueBar.setProgress(Math.max(clip.duration, MIN_IMAGE_MS) - MIN_IMAGE_MS);
        } else if ("SPEED".equals(editType)) {
            valueBar.setMax(SPEED_RATES.length - 1);
            // Moves the slider to the position whose rate equals the clip's rate; with no match
            // the SeekBar keeps its current position.
            for (int i = 0; i < SPEED_RATES.length; i++) {
                if (SPEED_RATES[i] == clip.ffVideoRate) {
                    valueBar.setProgress(i);
                }
            }
        } else if ("ZOOM".equals(editType)) {
            valueBar.setMax(MAX_ZOOM - 100);
            // Reverses the ZOOM math of applyEdit: a real width of 1080 with adjustWidth 540 gives
            // 1080*100/540-100 = 100, that is 200 %. Without an adjusted width the slider starts
            // at 0.
            valueBar.setProgress(clip.adjustWidth > 0 ? clip.getWidthReal() * 100 / clip.adjustWidth - 100 : 0);
        } else {
            valueBar.setVisibility(View.GONE);
        }
        reverseBox.setVisibility("REVERSE".equals(editType) ? View.VISIBLE : View.GONE);
        reverseBox.setChecked(clip.isVideoReverse);
        findViewById(R.id.bt_clip_rotate).setVisibility("ROTATE".equals(editType) ? View.VISIBLE : View.GONE);
        showValue();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_clip_rotate) {
            // Steps through 0, 90, 180 and 270, then back to 0; only the shown value changes until
            // OK.
            rotation = (rotation + 90) % 360;
            showValue();
            return;
        }
        applyEdit(clip, editType, valueBar.getProgress(), endBar.getProgress(), reverseBox.isChecked(), rotation);
        // With this extra set, the project goes to a newly started editor instead of being set as
        // the result.
        if (getIntent().getBooleanExtra("isShareActivityto", false)) {
            Intent intent = new Intent();
            intent.setClassName(this, EditorChooseActivityTab.EDITOR_ACTIVITY);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("load_type", getIntent().getStringExtra("load_type"));
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra("serializableImgData", mediaDatabase);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Applies the edit of editType to the clip: value is the slider (TIME: a picture's duration
     * above 1 s, or a video's start; SPEED: the speed step; ZOOM: the zoom above 100 %), end a
     * video's end for TIME.
     */
    static void applyEdit(MediaClip clip, String editType, int value, int end, boolean reverse, int rotation) {
        if ("TIME".equals(editType) && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            // A range whose end is not after its start is ignored: start 9000 with end 8000 keeps
            // the old range, while start 2000 with end 8000 is stored.
            if (end > value) {
                clip.startTime = value;
                clip.endTime = end;
            }
        } else if ("TIME".equals(editType)) {
            // Slider 2500 stores 3500 ms; the whole slider range gives 1000 to 10000.
            clip.duration = MIN_IMAGE_MS + value;
        } else if ("SPEED".equals(editType)) {
            // value has to be a slider position from 0 to 4.
            clip.ffVideoRate = SPEED_RATES[value];
        } else if ("REVERSE".equals(editType)) {
            clip.isVideoReverse = reverse;
        } else if ("ZOOM".equals(editType)) {
            // The middle part of the picture, 100/zoom of each side, fills the frame.
            int width = clip.getWidthReal();
            int height = clip.getHeightReal();
            clip.picWidth = width;
            clip.picHeight = height;
            // Integer math: width 1080 with value 100 gives adjustWidth 540 and topleftXLoc 270,
            // which centres the crop. Value 0 keeps the full picture at offset 0.
            clip.adjustWidth = width * 100 / (100 + value);
            clip.adjustHeight = height * 100 / (100 + value);
            clip.topleftXLoc = (width - clip.adjustWidth) / 2;
            clip.topleftYLoc = (height - clip.adjustHeight) / 2;
        } else if ("ROTATE".equals(editType)) {
            // The previous angle is kept alongside the new one.
            clip.lastRotation = clip.rotation;
            clip.rotation = rotation;
        }
    }

    private void showValue() {
        String text;
        int value = valueBar.getProgress();
        if ("TIME".equals(editType) && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            // Milliseconds are passed as seconds: 2000 and 8000 become 2.0 and 8.0.
            text = getString(R.string.screens_time_range, value / 1000f, endBar.getProgress() / 1000f);
        } else if ("TIME".equals(editType)) {
            text = getString(R.string.clip_edit_seconds, (MIN_IMAGE_MS + value) / 1000f);
        } else if ("SPEED".equals(editType)) {
            text = SPEED_LABELS[value];
        } else if ("ZOOM".equals(editType)) {
            text = (100 + value) + " %";
        } else if ("ROTATE".equals(editType)) {
            text = rotation + "°";
        } else {
            text = "";
        }
        valueText.setText(text);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moving either bar refreshes the text, including moves made from code in onCreate.
        showValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
