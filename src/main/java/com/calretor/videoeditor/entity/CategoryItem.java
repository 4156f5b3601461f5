package com.calretor.videoeditor.entity;

/**
 * A music or sound category: its id and version, and what the category list shows.
 */
public class CategoryItem {
    private int id;
    private int verCode;
    private String title;
    private String coverUrl;
    private int limit;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getLimit() {
        return limit;
    }

    public int getCount() {
        return count;
    }
}
