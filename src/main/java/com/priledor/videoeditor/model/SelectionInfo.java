package com.priledor.videoeditor.model;

/**
 * What a studio list has selected for batch delete: the list (0 videos, 1 drafts) and how many
 * items.
 */
public class SelectionInfo {
    private final int type;
    private final int count;

    public SelectionInfo(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
