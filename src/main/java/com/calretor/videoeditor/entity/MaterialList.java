package com.calretor.videoeditor.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of GIF stickers as the GIF service replies: {"data":[...]}.
 */
public class MaterialList {
    @SerializedName("data")
    private List<MaterialItem> items;

    public List<MaterialItem> getItems() {
        return items;
    }
}
