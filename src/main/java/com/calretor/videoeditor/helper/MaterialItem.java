package com.calretor.videoeditor.helper;

import com.calretor.videoeditor.entity.MaterialItem2;

/**
 * An entry of the editor's bottom lists (themes, filters, tools): a built-in icon or the icon
 * folder of a downloaded material, and its name.
 */
public class MaterialItem {

    public int id;
    public int musicId;
    /** Drawable of a built-in entry; 0 when iconPath is used. */
    public int iconRes;
    /** Icon folder (ending with a separator) or URL of a material. */
    public String iconPath;
    public String name;
    public int verCode;
    /** 1: listed by the server but not stored yet. */
    public int source;
    /** 1: an entry that only opens something (not applied on click). */
    public int type;
    /** The stored material behind a server-listed entry. */
    private MaterialItem2 material;

    public void setMaterial(MaterialItem2 material) {
        this.material = material;
    }
}
