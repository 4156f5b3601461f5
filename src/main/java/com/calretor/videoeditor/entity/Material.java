package com.calretor.videoeditor.entity;

/**
 * A material of the store list: its id, icon and picture names relative to the list's
 * resourceUrl, the full URLs built from them and whether it is new to the user.
 */
public class Material {
    private int id;
    private String icon;
    private String pic;
    private String iconUrl;
    private String picUrl;
    private int isNew;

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
}
