package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calretor.videoeditor.AppPreferences;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.api.MaterialCounts;
import com.calretor.videoeditor.bean.FileInfoBean;

import java.util.ArrayList;

/**
 * The material store's home list: one row per category tag, in the tags' order. The "tips" tag is
 * the banner header, built once and handed to the HeaderInitListener to fill; every other row
 * shows the category name and how many of its materials the user has not seen yet.
 */
public class MaterialCategoryAdapter extends BaseAdapter {

    public interface HeaderInitListener {
        void initView(View view);
    }

    private static final String TAG_HEADER = "tips";

    private final Context context;
    private final LayoutInflater inflater;
    private final HeaderInitListener headerInitListener;
    private final ArrayList<String> tags;
    private View headerView;

    /**
     * @param storeCategories categories the server adds to the list; this version lists only the
     *                        tags, so they are not shown
     */
    public MaterialCategoryAdapter(Context context, HeaderInitListener headerInitListener,
                                   ArrayList<String> tags, ArrayList<FileInfoBean> storeCategories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headerInitListener = headerInitListener;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TAG_HEADER.equals(tags.get(position)) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String tag = tags.get(position);
        if (TAG_HEADER.equals(tag)) {
            if (headerView == null) {
                headerView = inflater.inflate(R.layout.material_category_header, parent, false);
                headerInitListener.initView(headerView);
            }
            return headerView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_category_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_material_category_name)).setText(tag);
        TextView newView = (TextView) convertView.findViewById(R.id.tv_material_category_new);
        int unseen = unseenCount(tag);
        newView.setText(String.valueOf(unseen));
        newView.setVisibility(unseen > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** The store's count of the category less the count the user has seen (GIFs share text styles'). */
    private int unseenCount(String tag) {
        if (tag.equals(context.getString(R.string.material_category_theme))) {
            return MaterialCounts.themeCount - AppPreferences.getThemeCount(context);
        } else if (tag.equals(context.getString(R.string.toolbox_music))) {
            return MaterialCounts.musicCount - AppPreferences.getMusicCount(context);
        } else if (tag.equals(context.getString(R.string.editor_fx))) {
            return MaterialCounts.fxCount - AppPreferences.getFxCount(context);
        } else if (tag.equals(context.getString(R.string.config_text_toolbox_effect))
                || tag.equals(context.getString(R.string.config_text_toolbox_gip))) {
            return MaterialCounts.textStyleCount - AppPreferences.getTextStyleCount(context);
        } else if (tag.equals(context.getString(R.string.material_category_sticker))) {
            return MaterialCounts.stickerCount - AppPreferences.getStickerCount(context);
        } else if (tag.equals(context.getString(R.string.material_category_audio))) {
            return MaterialCounts.audioCount - AppPreferences.getAudioCount(context);
        }
        return 0;
    }
}
