/*
 * Shows each BackgroundTheme entry as one item view, painting a colour swatch from the entry's
 * colour resource and showing the selected mark only where the entry's flag is set. The caller
 * decides which entry is marked by setting those flags; setList swaps in a new list and redraws.
 */
package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.BackgroundTheme;

import java.util.List;

/**
 * The background colours of the video settings dialog: a swatch each, the one in use framed.
 */
public class BackgroundThemeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<BackgroundTheme> themes;

    public BackgroundThemeAdapter(Context context, List<BackgroundTheme> themes) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept as given, so later edits to it appear only after setList or
        // notifyDataSetChanged.
        this.themes = themes;
    }

    public void setList(List<BackgroundTheme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view still carries the previous entry's colour and mark, so both are set
            // again below on every call.
            convertView = inflater.inflate(R.layout.background_theme_item, parent, false);
        }
        BackgroundTheme theme = themes.get(position);
        convertView.findViewById(R.id.v_background_color).setBackgroundResource(theme.colorResId);
        convertView.findViewById(R.id.iv_background_selected)
                .setVisibility(theme.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
