package com.calretor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.download.MaterialThemeDao;
import com.calretor.videoeditor.entity.Material;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;

/**
 * A store category's grid: the cells of MaterialListViewAdapter, fed with the store list's
 * materials. A tap on a material's card downloads it (when the category's materials can be
 * downloaded) and marks it seen in the dao, so the next list no longer shows it new. While a
 * material downloads, its pie (tag "process" + id) shows; the category screen finds it by tag.
 * styleType is the adapter's mode: 1 (opened from the editor) lets a downloaded material be
 * picked.
 */
public class MaterialGridAdapter extends MaterialListViewAdapter {

    private final boolean downloadable;
    private final MaterialThemeDao dao;

    public MaterialGridAdapter(LayoutInflater inflater, Context context, SuperHeaderGridview gridView,
                               boolean downloadable, int styleType, MaterialThemeDao dao) {
        super(inflater, context, gridView, false, styleType);
        this.downloadable = downloadable;
        this.dao = dao;
    }

    /** Empties the grid; the next addItems (or notifyDataSetChanged) redraws it. */
    public void clear() {
        clearMaterials();
    }

    /** Appends the materials, redrawing when refresh is set. */
    public void addItems(ArrayList<Material> materials, boolean refresh) {
        ArrayList<MaterialItem2> items = new ArrayList<MaterialItem2>();
        for (Material material : materials) {
            MaterialItem2 item = new MaterialItem2();
            item.setId(material.getId());
            item.setMaterialName(material.getMaterialName());
            item.setMaterialIcon(material.getIconUrl());
            item.setMaterialType(material.getMaterialType());
            item.setVerCode(material.getVerCode());
            item.setIsNew(material.getIsNew());
            items.add(item);
        }
        addMaterials(items, refresh);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int id = ((MaterialItem2) getItem(position)).getId();
        Integer state = VideoEditorApplication.getInstance().getMaterialMap().get("" + id);
        View pie = view.findViewById(R.id.progressPieView_material_item);
        pie.setTag("process" + id);
        pie.setVisibility(state != null && state == 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_material_material_item) {
            if (!downloadable) {
                return;
            }
            MaterialItem2 material = ((MaterialViewHolder) view.getTag()).material;
            material.setIsNew(0);
            dao.save(material);
        }
        super.onClick(view);
    }
}
