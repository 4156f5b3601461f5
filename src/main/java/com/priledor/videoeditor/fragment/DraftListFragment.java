/*
 * Fills a studio list page with drafts from the application's draft manager. load copies the
 * current draft list into drafts and adds one line per draft, giving its clip count and total
 * length in seconds. open and delete index into that same copy, so positions match the lines until
 * the next load.
 */
package com.priledor.videoeditor.fragment;

import android.content.Intent;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.slideshow.activity.EditorChooseActivityTab;
import com.priledor.videoeditor.R;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved drafts; a tap opens one in the editor, delete removes it from the draft box.
 */
public class DraftListFragment extends StudioListFragment {

    private final List<DraftBoxEntity> drafts = new ArrayList<DraftBoxEntity>();

    @Override
    protected int emptyText() {
        return R.string.studio_no_drafts;
    }

    @Override
    protected int selectionType() {
        // Type 1 makes the base page listen for the draft delete and cancel events, 28 and 29.
        return 1;
    }

    @Override
    protected void load(List<String> names) {
        drafts.clear();
        drafts.addAll(VideoEditorApplication.getInstance().getDraftManager().getDraftList());
        for (DraftBoxEntity draft : drafts) {
            MediaDatabase project = draft.getMediaDatabase();
            // For example, 3 clips with a total of 12500 ms give the arguments 3 and 12.5.
            names.add(getString(R.string.studio_draft_item, project.getClipArray().size(),
                    project.getTotalDuration() / 1000f));
        }
    }

    @Override
    protected void open(int position) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), EditorChooseActivityTab.EDITOR_ACTIVITY);
        intent.putExtra("draftboxentity", drafts.get(position));
        startActivity(intent);
    }

    @Override
    protected void delete(int position) {
        // Only the draft manager's store changes here; drafts and the lines catch up when the base
        // page reloads.
        VideoEditorApplication.getInstance().getDraftManager().deleteDraft(drafts.get(position));
    }
}
