/*
 * Lists ImageDetailInfo records that setItems sets as a whole. getView binds an inflated or
 * recycled row and attaches listeners that capture that row's record. A tap builds a content URI
 * from the record's id in the external audio table and asks another app to view it. The delete
 * button confirms in a dialog, then calls delete. delete removes the file, scans its path, drops
 * the record, refreshes the list and tells the listener when nothing is left.
 */
package com.priledor.videoeditor.adapter;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priledor.videoeditor.R;
import com.priledor.videoeditor.tool.ImageDetailInfo;

import org.stagex.danmaku.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The exported audio files: name, date and length of each. A tap plays the file in the device's
 * audio player; the delete button removes it (the file, and so its media store entry) after a confirmation,
 * and the screen is told when the list has become empty.
 */
public class AudioListAdapter extends BaseAdapter {

    public interface AudioListAdapterListener {
        void onListEmpty();
    }

    private final Context context;
    private final AudioListAdapterListener listener;
    /**
     * Starts empty, so getCount is 0 before setItems is called.
     */
    private List<ImageDetailInfo> items = new ArrayList<ImageDetailInfo>();

    public AudioListAdapter(Context context, AudioListAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ImageDetailInfo> items) {
        // The list is kept as given; delete later removes records from this same list object.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the media store id, the same one uriOf appends.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false);
        }
        // Final so the listeners below capture this position's record. Both listeners are set
        // again at each bind, so a recycled row never keeps an earlier record.
        final ImageDetailInfo info = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_audio_name)).setText(info.displayName);
        ((TextView) convertView.findViewById(R.id.tv_audio_date)).setText(info.dateText);
        ((TextView) convertView.findViewById(R.id.tv_audio_duration))
                .setText(SystemUtility.getTimeMinSecNoMilliFormt((int) info.duration));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uriOf(info), "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read grant above lets the receiving player open the content URI.
                context.startActivity(intent);
            }
        });
        convertView.findViewById(R.id.btn_audio_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.audio_delete_confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(info);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
        return convertView;
    }

    private Uri uriOf(ImageDetailInfo info) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, info.id);
    }

    void delete(ImageDetailInfo info) {
        // The file goes first, so the scan that follows finds the path gone.
        new File(info.path).delete();
        // a scan of the gone file drops its media store entry
        MediaScannerConnection.scanFile(context, new String[]{info.path}, null, null);
        // List.remove(Object) matches by equals; the record captured by the row is the one held in
        // the list.
        items.remove(info);
        notifyDataSetChanged();
        // Called after every delete that leaves the list empty, so the listener must not be null.
        if (items.isEmpty()) {
            listener.onListEmpty();
        }
    }
}
