/*
 * Draws the editor's tool list from a fixed list of MaterialItem entries, giving each view the
 * entry's icon resource and name. The screen's click and touch listeners are attached once, when a
 * view is inflated, and stay on it through recycling. The handlers read the view's tag to learn
 * its position. setSelectedPosition and setShowSelection each trigger a redraw, and a tool is
 * framed only when it is the selected position and showSelection is true.
 */
package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.MaterialItem;

import java.util.List;

/**
 * The editor's row of tools: icon and name of each. Every item gets the screen's click and touch
 * listeners and its position (as a string) as its tag, so a long press can tell which tool it was.
 * The chosen tool is framed unless the selection is hidden.
 */
public class ToolboxSelector extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MaterialItem> items;
    private final View.OnClickListener clickListener;
    private final View.OnTouchListener touchListener;
    private boolean showSelection = true;
    /**
     * -1 matches no position, so nothing is framed until a tool is chosen.
     */
    private int selectedPosition = -1;

    public ToolboxSelector(Context context, List<MaterialItem> items, View.OnClickListener clickListener,
                           View.OnTouchListener touchListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public void setShowSelection(boolean showSelection) {
        this.showSelection = showSelection;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.editor_toolbox_item, parent, false);
            // Recycled views already carry these listeners, so they are set only when a view is
            // first inflated.
            convertView.setOnClickListener(clickListener);
            convertView.setOnTouchListener(touchListener);
        }
        MaterialItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_toolbox_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.tv_toolbox_name)).setText(item.name);
        // Reset on every bind because a recycled view would otherwise report its old position; it
        // is a string, so handlers must parse it back to an int.
        convertView.setTag(String.valueOf(position));
        // Resource 0 clears the background, removing a frame a recycled view may still show.
        convertView.setBackgroundResource(showSelection && position == selectedPosition
                ? R.drawable.bg_effect_selected : 0);
        return convertView;
    }
}
