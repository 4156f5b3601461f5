package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures and videos (extra "load_type": "image", "video" or "image/video") and
 * hands the picked ones on: to the editor as a new project ("editortype" "editor_video"), to the
 * trim screen as one video ("editortype" "trim" or "mp3"), or back to the editor that opened it
 * ("type" "output") added to its project. With "bottom_show" "true" several are picked and sent
 * with the button, otherwise a tap sends one at once.
 */
public class EditorChooseActivityTab extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final String TAG = "EditorChooseActivityTab";
    public static final String EDITOR_ACTIVITY = "com.calretor.videoeditor.slideshow.activity.EditorActivity";
    static final String TRIM_ACTIVITY = "com.calretor.videoeditor.slideshow.activity.TrimActivity";

    /** True while the chooser adds clips to the project of the editor that opened it. */
    public static boolean isAddClipMode;
    /** A clip recorded with the camera was added (the editor then keeps its changes). */
    public static boolean cameraClipAdded;
    /** A material download dialog of the chooser is showing. */
    public static boolean isDownloadDialogShowing;

    private String loadType;
    private String editorType;
    private String editTypeNew;
    private boolean multiPick;
    private List<DeviceMedia> items;
    private ListView listView;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_clips);
        Intent intent = getIntent();
        loadType = intent.getStringExtra("load_type");
        if (loadType == null) {
            loadType = "image/video";
        }
        editorType = intent.getStringExtra("editortype");
        editTypeNew = intent.getStringExtra("edit_type_new");
        multiPick = "true".equals(intent.getStringExtra("bottom_show"));
        isAddClipMode = "output".equals(intent.getStringExtra("type"));
        Logger.debug(TAG, "load_type:" + loadType + " editortype:" + editorType + " add:" + isAddClipMode);

        listView = (ListView) findViewById(R.id.lv_choose_media);
        countText = (TextView) findViewById(R.id.tv_choose_count);
        Button nextButton = (Button) findViewById(R.id.bt_choose_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.ll_choose_bottom).setVisibility(multiPick ? View.VISIBLE : View.GONE);
        listView.setEmptyView(findViewById(R.id.tv_choose_empty));
        listView.setChoiceMode(multiPick ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(this);

        DeviceMedia.requestMissingPermissions(this, loadType);
        showItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showItems();
    }

    private void showItems() {
        items = DeviceMedia.query(getContentResolver(), loadType);
        listView.setAdapter(new ArrayAdapter<DeviceMedia>(this,
                multiPick ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1,
                items));
        updateCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (multiPick) {
            updateCount();
        } else {
            List<DeviceMedia> picked = new ArrayList<DeviceMedia>();
            picked.add(items.get(position));
            handOn(picked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_choose_next) {
            List<DeviceMedia> picked = new ArrayList<DeviceMedia>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    picked.add(items.get(i));
                }
            }
            if (picked.isEmpty()) {
                ToastUtil.show(R.string.chooser_pick_none);
                return;
            }
            handOn(picked);
        }
    }

    private void updateCount() {
        countText.setText(getString(R.string.chooser_picked_count, listView.getCheckedItemCount()));
    }

    private void handOn(List<DeviceMedia> picked) {
        if ("trim".equals(editorType) || "mp3".equals(editorType)) {
            startActivity(trimIntent(picked.get(0), editorType).setClassName(this, TRIM_ACTIVITY));
            return;
        }
        MediaDatabase mediaDatabase = isAddClipMode
                ? (MediaDatabase) getIntent().getSerializableExtra("serializableImgData") : null;
        if (mediaDatabase == null) {
            new File(AppConfig.getWorkDir(3)).mkdirs();
            mediaDatabase = new MediaDatabase(AppConfig.getWorkDir(3), AppConfig.getTempDir());
        }
        int sizeBefore = mediaDatabase.getClipArray().size();
        int failure = addClips(mediaDatabase, picked, loadType);
        if (failure != 0) {
            ToastUtil.show(addClipMessage(failure));
        }
        if (mediaDatabase.getClipArray().size() == sizeBefore) {
            return;
        }
        if (isAddClipMode) {
            Intent data = new Intent();
            data.putExtra("serializableImgData", mediaDatabase);
            data.putExtra("isEditorToChooseToEditor", true);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, EDITOR_ACTIVITY);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("load_type", loadType);
            intent.putExtra("edit_type_new", editTypeNew);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
        }
    }

    /**
     * Adds the picked files to the project in order; returns 0 when all were added, else the
     * first MediaDatabase.addClip code of one that was not (the others are still added).
     */
    static int addClips(MediaDatabase mediaDatabase, List<DeviceMedia> picked, String loadType) {
        int failure = 0;
        for (DeviceMedia item : picked) {
            int result = mediaDatabase.addClip(item.path, loadType, true);
            if (result != 0 && failure == 0) {
                failure = result;
            }
        }
        return failure;
    }

    /** The extras the trim screen reads, for the video item and the trim screen's editor type. */
    static Intent trimIntent(DeviceMedia item, String editorType) {
        Intent intent = new Intent();
        ArrayList<String> playlist = new ArrayList<String>();
        playlist.add(item.path);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("selected", 0);
        intent.putExtra("playlist", playlist);
        intent.putExtra("name", item.name);
        intent.putExtra("path", item.path);
        intent.putExtra("duration", item.duration);
        intent.putExtra("width", item.width);
        intent.putExtra("height", item.height);
        return intent;
    }

    /** The message for a MediaDatabase.addClip code other than 0. */
    private static int addClipMessage(int code) {
        switch (code) {
            case 1:
                return R.string.chooser_clip_too_big;
            case 2:
                return R.string.chooser_clip_unreadable;
            case 3:
                return R.string.chooser_clip_unsupported;
            case 4:
                return R.string.chooser_clip_limit;
            case 5:
                return R.string.chooser_clip_wrong_kind;
            default:
                return R.string.chooser_clip_four_k;
        }
    }
}
