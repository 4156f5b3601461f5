package com.calretor.videoeditor.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A material of the store list: its id, name, type and version, icon and picture names relative
 * to the list's resourceUrl, the full URLs built from them and whether it is new to the user.
 */
public class Material {
    private int id;
    private String icon;
    private String pic;
    private String iconUrl;
    private String picUrl;
    @SerializedName("is_new")
    private int isNew;
    @SerializedName("material_name")
    private String materialName;
    @SerializedName("material_type")
    private int materialType;
    @SerializedName("ver_code")
    private int verCode;

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getMaterialName() {
        return materialName;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getVerCode() {
        return verCode;
    }
}
