package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.view.VerticalProgressBar;

import java.util.List;

/**
 * The editor's theme and filter rows: icon and name of each entry, the chosen one framed. In the
 * theme row the first entry opens the theme store and is marked new until the store has been
 * opened once; themes the server lists but that are not stored yet show a download mark, and
 * while one downloads its progress (views tagged "pb", "iv_down" and "tv_process" + the theme id,
 * which the editor updates). The chosen theme shows an edit mark when it has a title to edit.
 */
public class EffectListAdapter extends BaseAdapter {

    /** Tag of each row; iconView's tag is the row's MaterialItem. */
    public static class ViewHolder {
        public ImageView iconView;
        TextView nameView;
        ImageView markView;
        ImageView newView;
        ImageView downloadView;
        VerticalProgressBar progressBar;
        TextView progressText;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<MaterialItem> items;
    private final boolean isTheme;
    private int selectedPosition = -1;
    private boolean hasSpecialU3dEffect;

    /**
     * @param isTheme the theme row (store entry, downloads, edit mark) rather than the filter row
     * @param tab     the editor tab of the row (0 themes, 1 filters); the rows differ by isTheme
     */
    public EffectListAdapter(Context context, List<MaterialItem> items, boolean isTheme, int tab) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.isTheme = isTheme;
    }

    public void setItems(List<MaterialItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Chooses the entry with the theme id; none is chosen when no entry has it. */
    public void setSelectedThemeId(int themeId) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == themeId) {
                position = i;
                break;
            }
        }
        setSelectedPosition(position);
    }

    /** Whether the chosen theme has a title to edit (shown with the edit mark). */
    public void setHasSpecialU3dEffect(boolean hasSpecialU3dEffect) {
        this.hasSpecialU3dEffect = hasSpecialU3dEffect;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.editor_effect_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_effect_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_effect_name);
            holder.markView = (ImageView) convertView.findViewById(R.id.iv_effect_mark);
            holder.newView = (ImageView) convertView.findViewById(R.id.iv_effect_new);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_effect_download);
            holder.progressBar = (VerticalProgressBar) convertView.findViewById(R.id.pb_effect_download);
            holder.progressText = (TextView) convertView.findViewById(R.id.tv_effect_process);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MaterialItem item = items.get(position);
        holder.iconView.setTag(item);
        holder.nameView.setText(item.name);
        if (item.iconRes != 0) {
            holder.iconView.setImageResource(item.iconRes);
        } else {
            holder.iconView.setImageDrawable(null);
            VideoEditorApplication.getInstance().displayImage(item.iconPath, holder.iconView, null);
        }

        boolean selected = position == selectedPosition;
        holder.nameView.setSelected(selected);
        holder.markView.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.markView.setImageResource(isTheme && hasSpecialU3dEffect
                ? R.drawable.ic_effect_edit : R.drawable.bg_effect_selected);
        holder.newView.setVisibility(isTheme && position == 0 && !SettingsUtil.isThemeStoreOpened(context)
                ? View.VISIBLE : View.GONE);

        Integer state = VideoEditorApplication.getInstance().getMaterialMap().get("" + item.id);
        boolean downloading = state != null && state == 1;
        holder.downloadView.setTag("iv_down" + item.id);
        holder.progressBar.setTag("pb" + item.id);
        holder.progressText.setTag("tv_process" + item.id);
        holder.downloadView.setVisibility(isTheme && item.source == 1 && !downloading ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(isTheme && downloading ? View.VISIBLE : View.GONE);
        holder.progressText.setVisibility(isTheme && downloading ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
