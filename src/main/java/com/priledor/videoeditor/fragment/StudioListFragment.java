package com.priledor.videoeditor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.priledor.videoeditor.R;
import com.priledor.videoeditor.model.SelectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of My videos: a list read again whenever the page is shown, with a text when it is empty.
 * A row's buttons share the item (where the page can) or delete it after a question. A long press
 * starts batch mode: taps then select items, and each change goes to the studio screen as event 24
 * with a SelectionInfo (this page's type, how many). The screen answers with this page's delete
 * event (26 videos, 28 drafts: the selected items go) or its cancel event (27, 29); leaving batch
 * mode is told with event 25.
 */
public abstract class StudioListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PlaybackEventListener {

    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private boolean batchMode;

    /** The text shown while the list is empty. */
    protected abstract int emptyText();

    /** Reads the items again and puts a line for each into names. */
    protected abstract void load(List<String> names);

    /** Opens the item at position. */
    protected abstract void open(int position);

    /** Deletes the item at position from the storage. */
    protected abstract void delete(int position);

    /** The list's SelectionInfo type: 0 videos, 1 drafts. */
    protected abstract int selectionType();

    /** Whether the page's items can be handed to another app (share). */
    protected boolean canShare() {
        return false;
    }

    /** Hands the item at position to another app. */
    protected void share(int position) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studio_list, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.studio_list_item, R.id.tv_studio_item_name, names) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                View shareButton = row.findViewById(R.id.bt_studio_item_share);
                shareButton.setVisibility(canShare() ? View.VISIBLE : View.GONE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(position);
                    }
                });
                row.findViewById(R.id.bt_studio_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askDelete(position);
                    }
                });
                return row;
            }
        };
        listView = (ListView) view.findViewById(R.id.lv_studio_items);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_studio_empty);
        emptyView.setText(emptyText());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        int deleteEvent = selectionType() == 0 ? 26 : 28;
        EventBus.getInstance().register(deleteEvent, this);
        EventBus.getInstance().register(deleteEvent + 1, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        int deleteEvent = selectionType() == 0 ? 26 : 28;
        EventBus.getInstance().unregister(deleteEvent, this);
        EventBus.getInstance().unregister(deleteEvent + 1, this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        names.clear();
        load(names);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (batchMode) {
            // the list has checked or unchecked the row already
            postSelection();
        } else {
            open(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!batchMode) {
            batchMode = true;
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            listView.setItemChecked(position, true);
            postSelection();
        }
        return true;
    }

    private void postSelection() {
        EventBus.getInstance().post(24, new SelectionInfo(selectionType(), listView.getCheckedItemCount()));
    }

    private void askDelete(final int position) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.studio_delete_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(position);
                        reload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        if (!batchMode) {
            return;
        }
        if (event.getType() == (selectionType() == 0 ? 26 : 28)) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = names.size() - 1; i >= 0; i--) {
                if (checked.get(i)) {
                    delete(i);
                }
            }
        }
        batchMode = false;
        listView.clearChoices();
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        reload();
        EventBus.getInstance().post(25, null);
    }
}
