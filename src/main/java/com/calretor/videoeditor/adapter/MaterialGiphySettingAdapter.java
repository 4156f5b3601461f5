/*
 * Shows downloaded GIF tasks as square cells with a delete icon in editorMode 0, or delete and add
 * controls otherwise. Delete opens a confirmation dialog. On confirm, the stored record and
 * material-map entry are removed on a background thread, event 2 is posted with the position, and
 * the item is removed from the list on the calling thread. Add closes the hosting activity.
 */
package com.calretor.videoeditor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.cache.ImageLoader;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.tool.DensityUtil;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.util.AdLoader;
import com.calretor.videoeditor.util.DialogUtils;

import java.util.List;

public class MaterialGiphySettingAdapter extends BaseAdapter {
    /**
     * Image cache owned by this adapter, emptied through clearCache.
     */
    public ImageLoader materialCache;
    private Context context;
    private List<DownloadTask> items;
    private DisplayImageOptions imageOptions;
    /**
     * Set to the first item whose deletion was requested and never reset afterwards.
     */
    private DownloadTask firstItem = null;
    private int editorMode;

    /**
     * Closes the hosting activity, so the context must be an Activity.
     */
    private View.OnClickListener editorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            ((Activity) context).finish();
            Logger.event("cxs", context, "MATERIAL_GIPHY_SETTING_ADD_EDITOR");
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int pos = (Integer) v.getTag();
            // Ignores taps while a confirmation dialog is already showing, so one tap opens one
            // dialog.
            if (dialog == null || !dialog.isShowing()) {
                if (editorMode == 0) {
                    Logger.event("cxs", context, "MATERIAL_GIPHY_SETTING_DELECT");
                } else {
                    Logger.event("cxs", context, "MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
                }
                deleteItem(pos);
            }
        }
    };
    private Dialog dialog = null;

    /**
     * 构造函数
     *
     * @param ctx
     * @param itemList
     */
    public MaterialGiphySettingAdapter(Context ctx, List<DownloadTask> itemList, int editorMode) {
        this.materialCache = new ImageLoader(ctx);
        this.items = itemList;
        this.context = ctx;
        this.editorMode = editorMode;

        imageOptions = AdLoader.createDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Replaces the list reference and redraws; the caller's list is then mutated by deletions.
     */
    public void setItems(List<DownloadTask> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }


    private void releaseCache() {
        if (materialCache != null) {
            materialCache.clearCache();
        }
    }

    public void clearCache() {
        releaseCache();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }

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
    public View getView(final int position, View convertView, ViewGroup parent) {

        DownloadTask item = (DownloadTask) getItem(position);
        GiphySettingViewHolder holder;

        if (convertView == null) {
            holder = new GiphySettingViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.material_giphy_setting_item, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            holder.itemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
            holder.previewContainer = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            holder.storeDeleteView = (ImageView) convertView.findViewById(R.id.img_giphy_store_del);
            holder.historyDeleteLayout = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_del);
            holder.historyAddLayout = (LinearLayout) convertView.findViewById(R.id.img_giphy_history_add);
            holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.layout_giphy_operate);
            //计算布局
            int devideWidth = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dip2px(context, 30f)) / 3;
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(devideWidth, devideWidth);
            holder.previewContainer.setLayoutParams(rl);
            convertView.setTag(holder);
        } else {
            holder = (GiphySettingViewHolder) convertView.getTag();
        }

        VideoEditorApplication.getInstance().displayImage(item.materialIcon, holder.coverView, imageOptions);


        // Store mode 0 shows only the single delete icon; any other mode shows the operate row
        // with delete and add.
        if (editorMode == 0) {
            holder.operateLayout.setVisibility(View.GONE);
            holder.storeDeleteView.setVisibility(View.VISIBLE);
        } else {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.storeDeleteView.setVisibility(View.GONE);
        }
        // Tags are rewritten on every bind because a recycled view must report its current
        // position, not the one it was first inflated for.
        holder.storeDeleteView.setOnClickListener(deleteClickListener);
        holder.historyDeleteLayout.setOnClickListener(deleteClickListener);
        holder.historyAddLayout.setOnClickListener(editorClickListener);
        holder.storeDeleteView.setTag(position);
        holder.historyDeleteLayout.setTag(position);
        holder.historyAddLayout.setTag(position);

        return convertView;
    }

    /**
     * Positions at or past the end are ignored, which covers taps that race a removal.
     */
    private void deleteItem(final int pos) {
        if (items == null || pos >= items.size()) {
            return;
        }
        if (firstItem == null) {
            firstItem = items.get(pos);
        }

        String message = context.getString(R.string.material_store_gif_remove_confirm);
        dialog = DialogUtils.showMessageDialog(context, message, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read before the list changes. The event still carries pos, the index
                // from before the removal below.
                final String materialId = items.get(pos).materialGiphyId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoEditorApplication.getInstance().getDownloader().taskDao.deleteByGiphyId(materialId);
                            if (VideoEditorApplication.getInstance().getMaterialMap().get(materialId + "") != null) {
                                VideoEditorApplication.getInstance().getMaterialMap().remove(materialId);
                            }
                            EventBus.getInstance().post(2, pos);
                            Logger.event("cxs", context, "MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Removal runs right after the thread starts, without waiting for the database
                // delete.
                if (pos > -1 && pos < items.size()) {
                    items.remove(pos);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * References to the cell's views, stored in the row's tag for reuse.
     */
    private class GiphySettingViewHolder {

        public LinearLayout itemLayout;

        public RelativeLayout itemRoot;

        public ImageView coverView;

        public FrameLayout previewContainer;

        public ImageView storeDeleteView;

        public LinearLayout historyDeleteLayout;

        public LinearLayout historyAddLayout;

        public LinearLayout operateLayout;

    }


}
