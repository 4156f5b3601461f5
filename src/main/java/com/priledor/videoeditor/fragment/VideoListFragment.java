/*
 * Supplies the studio list with the app's exported videos. load refills videos from
 * ExportRecordSaver and adds each file name to names in the same order, so a row position is also
 * an index into videos. open, share and delete use that index to pick the file: open and share
 * hand its path to ShareActivity inside a system chooser, and delete removes the file.
 */
package com.priledor.videoeditor.fragment;

import android.content.Intent;
import android.media.MediaScannerConnection;

import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.slideshow.activity.ShareActivity;
import com.priledor.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos the app exported, newest first; a tap plays one in another app, share sends it to
 * another app, delete removes the file (and so its entry in the device's media library).
 */
public class VideoListFragment extends StudioListFragment {

    private final List<File> videos = new ArrayList<File>();

    @Override
    protected int emptyText() {
        return R.string.studio_no_videos;
    }

    @Override
    protected int selectionType() {
        // The list type reported for batch delete; in SelectionInfo, 0 stands for the videos list.
        return 0;
    }

    @Override
    protected void load(List<String> names) {
        // Cleared first so a repeated load does not add every file twice and shift the positions
        // away from the names.
        videos.clear();
        videos.addAll(ExportRecordSaver.listExports(getActivity()));
        for (File video : videos) {
            names.add(video.getName());
        }
    }

    @Override
    protected void open(int position) {
        String path = videos.get(position).getPath();
        startActivity(Intent.createChooser(ShareActivity.viewIntent(getActivity(), path),
                getString(R.string.share_result_play)));
    }

    @Override
    protected boolean canShare() {
        return true;
    }

    @Override
    protected void share(int position) {
        String path = videos.get(position).getPath();
        startActivity(Intent.createChooser(ShareActivity.sendIntent(getActivity(), path),
                getString(R.string.studio_item_share)));
    }

    @Override
    protected void delete(int position) {
        String path = videos.get(position).getPath();
        // The media scan that follows updates the device's media library for this path once the
        // file is gone.
        new File(path).delete();
        MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{path}, null, null);
    }
}
