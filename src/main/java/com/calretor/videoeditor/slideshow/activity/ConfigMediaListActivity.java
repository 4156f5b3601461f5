package com.calretor.videoeditor.slideshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretor.videoeditor.R;

import java.util.List;

/**
 * An editor tool screen that lists the device's files of one kind; a tap lays the file over the
 * project.
 */
public abstract class ConfigMediaListActivity extends ConfigBaseActivity implements AdapterView.OnItemClickListener {

    private List<DeviceMedia> items;
    private ListView listView;

    /** "image" or "audio": the kind of file listed. */
    protected abstract String mediaKind();

    /** Lays the tapped file over the project and gives the project back. */
    protected abstract void onPicked(DeviceMedia item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!showProject(R.layout.activity_config_list)) {
            return;
        }
        listView = (ListView) findViewById(R.id.lv_config_items);
        listView.setEmptyView(findViewById(R.id.tv_config_empty));
        listView.setOnItemClickListener(this);
        DeviceMedia.requestMissingPermissions(this, mediaKind());
        showItems();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showItems();
    }

    private void showItems() {
        items = DeviceMedia.query(getContentResolver(), mediaKind());
        listView.setAdapter(new ArrayAdapter<DeviceMedia>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onPicked(items.get(position));
    }
}
