/*
 * Lets the user mark several time ranges of one video and sends them to ShareActivity for export.
 * onCreate reads the extras, closes the screen when path is missing, and sets both sliders to the
 * video length read by Tools. Each add click copies the two slider values into startTimes and
 * endTimes and a label into partNames, which the list shows; the three lists grow together, so
 * index i describes one part. The export click packs those lists into the bundle built by
 * exportIntent.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.slideshow.activity.ShareActivity;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.tool.Tools;
import com.priledor.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks several parts of one video ("path", "name"; "editor_type" multi_trim) and exports them
 * joined: each part is set with the two sliders and added to the list; "Export" hands the parts to
 * the export screen in "trim_bundle" (startTimes / endTimes in ms, in the order added).
 */
public class TrimMultiSelectClipActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private String path;
    private String name;
    private String editorType;
    private int duration;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private final ArrayList<Integer> startTimes = new ArrayList<Integer>();
    private final ArrayList<Integer> endTimes = new ArrayList<Integer>();
    private final List<String> partNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        editorType = getIntent().getStringExtra("editor_type");
        // Without a path there is nothing to trim; the return after finish keeps the rest of
        // onCreate from using the null path.
        if (path == null) {
            finish();
            return;
        }
        // Slider values use this unit, and labels divide them by 1000 to show seconds, so 2500
        // shows as 2.5.
        duration = Tools.getVideoRealWidthHeight(path)[2];
        setContentView(R.layout.activity_trim_multi_select);
        ((TextView) findViewById(R.id.tv_multi_trim_name)).setText(name);
        rangeText = (TextView) findViewById(R.id.tv_multi_trim_range);
        startBar = (SeekBar) findViewById(R.id.sb_multi_trim_start);
        endBar = (SeekBar) findViewById(R.id.sb_multi_trim_end);
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end slider starts at the full length, so the first range covers the whole video.
        endBar.setProgress(duration);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // The adapter wraps partNames itself, so adding to that list and calling
        // notifyDataSetChanged updates the list view.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, partNames);
        ((ListView) findViewById(R.id.lv_multi_trim_parts)).setAdapter(adapter);
        findViewById(R.id.bt_multi_trim_add).setOnClickListener(this);
        findViewById(R.id.bt_multi_trim_export).setOnClickListener(this);
        showRange();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_multi_trim_add) {
            int start = startBar.getProgress();
            int end = endBar.getProgress();
            // A part must have a positive length; equal or crossed sliders, such as start 3000 and
            // end 2000, give a toast and add nothing.
            if (end <= start) {
                ToastUtil.show(R.string.multi_trim_empty_part);
                return;
            }
            startTimes.add(start);
            endTimes.add(end);
            partNames.add(getString(R.string.screens_time_range, start / 1000f, end / 1000f));
            adapter.notifyDataSetChanged();
        } else if (startTimes.isEmpty()) {
            ToastUtil.show(R.string.multi_trim_no_parts);
        } else {
            startActivity(exportIntent());
        }
    }

    /** The export screen with the parts, as the trim screen hands on its exports. */
    private Intent exportIntent() {
        ArrayList<String> inputPaths = new ArrayList<String>();
        inputPaths.add(path);
        // Copied into int arrays for the Bundle. Both lists are only appended together, so they
        // are the same size.
        int[] starts = new int[startTimes.size()];
        int[] ends = new int[endTimes.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = startTimes.get(i);
            ends[i] = endTimes.get(i);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("editType", 0);
        bundle.putStringArrayList("inputPathList", inputPaths);
        // The output folder is created before its path is handed on; mkdirs does nothing when the
        // folder already exists.
        new File(AppConfig.getOutputDir(3)).mkdirs();
        bundle.putString("outputPath", AppConfig.getOutputDir(3) + AppConfig.buildFileName(this, ".mp4", name, 0));
        bundle.putString("outputPath2", "");
        // Spans from the first part's start to the last added part's end: parts 1000-3000 and
        // 5000-7000 give 1000 and 7000. The parts keep the order they were added in and are not
        // sorted.
        bundle.putInt("startTime", starts[0]);
        bundle.putInt("endTime", ends[ends.length - 1]);
        bundle.putIntArray("startTimes", starts);
        bundle.putIntArray("endTimes", ends);
        bundle.putInt("compressWidth", 0);
        bundle.putInt("compressHeight", 0);
        bundle.putInt("editTypeNew", 0);
        bundle.putString("oldPath", path);
        bundle.putInt("duration", duration);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("exporttype", "1");
        intent.putExtra("trim_bundle", bundle);
        return intent;
    }

    private void showRange() {
        rangeText.setText(getString(R.string.screens_time_range, startBar.getProgress() / 1000f,
                endBar.getProgress() / 1000f));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for both sliders, so the label follows whichever one moved.
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
