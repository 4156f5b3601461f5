package com.priledor.videoeditor.fragment;

import android.content.Intent;

import com.calretor.videoeditor.record.ExportRecordSaver;
import com.calretor.videoeditor.slideshow.activity.ShareActivity;
import com.priledor.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos the app exported, newest first; a tap plays one in another app.
 */
public class VideoListFragment extends StudioListFragment {

    private final List<File> videos = new ArrayList<File>();

    @Override
    protected int emptyText() {
        return R.string.studio_no_videos;
    }

    @Override
    protected void load(List<String> names) {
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
}
