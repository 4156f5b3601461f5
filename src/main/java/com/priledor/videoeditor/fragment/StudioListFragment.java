package com.priledor.videoeditor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priledor.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of My videos: a list read again whenever the page is shown, with a text when it is empty.
 */
public abstract class StudioListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /** The text shown while the list is empty. */
    protected abstract int emptyText();

    /** Reads the items again and puts a line for each into names. */
    protected abstract void load(List<String> names);

    /** Opens the item at position. */
    protected abstract void open(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studio_list, container, false);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        ListView listView = (ListView) view.findViewById(R.id.lv_studio_items);
        TextView emptyView = (TextView) view.findViewById(R.id.tv_studio_empty);
        emptyView.setText(emptyText());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        names.clear();
        load(names);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(position);
    }
}
