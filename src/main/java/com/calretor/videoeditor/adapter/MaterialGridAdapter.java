package com.calretor.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.entity.Material;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;
import com.calretor.videoeditor.view.ProgressPieView;

import java.util.ArrayList;

/**
 * A store category's grid: each material's icon, marked while it is new to the user. In a
 * category whose materials can be downloaded, a material's download shows in its cell: the pie
 * (tag "process" + id) while it runs, the state icon (tag "play" + id) once it is stored; the
 * category screen finds both by tag to update them. Opened from the editor ("is_from_edit_page"),
 * a tap on a stored theme's icon hands its id back to the editor ("apply_new_theme_id").
 */
public class MaterialGridAdapter extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final boolean downloadable;
    private final Activity editorStore;
    private final ArrayList<Material> items = new ArrayList<Material>();

    /**
     * @param styleType the category's material type; the cells look the same for every type
     * @param dao       the stored materials; the screen clears the new mark of those before adding
     */
    public MaterialGridAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView,
                               boolean downloadable, int styleType, MaterialThemeDao dao) {
        this.inflater = inflater != null ? inflater : LayoutInflater.from(context);
        this.downloadable = downloadable;
        this.editorStore = context instanceof Activity
                && ((Activity) context).getIntent().getBooleanExtra("is_from_edit_page", false) ? (Activity) context : null;
    }

    /** Empties the grid; the next addItems (or notifyDataSetChanged) redraws it. */
    public void clear() {
        items.clear();
    }

    /** Appends the materials, redrawing when refresh is set. */
    public void addItems(ArrayList<Material> materials, boolean refresh) {
        items.addAll(materials);
        if (refresh) {
            notifyDataSetChanged();
        }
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
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.material_theme_fx_listview_item, parent, false);
            convertView.findViewById(R.id.btn_download_material_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_preview_material_item).setVisibility(View.GONE);
            ((ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item)).setShowImage(false);
        }
        Material material = items.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
        VideoEditorApplication.getInstance().displayImage(material.getIconUrl(), cover, null);
        convertView.findViewById(R.id.iv_new_material_item)
                .setVisibility(material.getIsNew() == 1 ? View.VISIBLE : View.GONE);

        Integer state = VideoEditorApplication.getInstance().getMaterialMap().get("" + material.getId());
        ImageView stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state_material_item);
        ProgressPieView pie = (ProgressPieView) convertView.findViewById(R.id.progressPieView_material_item);
        stateIcon.setTag("play" + material.getId());
        pie.setTag("process" + material.getId());
        stateIcon.setImageResource(R.drawable.ic_store_add);
        stateIcon.setVisibility(downloadable && state != null && state == 3 ? View.VISIBLE : View.GONE);
        pie.setVisibility(downloadable && state != null && state == 1 ? View.VISIBLE : View.GONE);
        stateIcon.setOnClickListener(editorStore != null ? this : null);
        return convertView;
    }

    /** The state icon ("play" + id) of a stored theme, tapped in the store opened from the editor. */
    @Override
    public void onClick(View view) {
        int id = Integer.parseInt(((String) view.getTag()).substring(4));
        editorStore.setResult(Activity.RESULT_OK, new Intent().putExtra("apply_new_theme_id", id));
        editorStore.finish();
    }
}
