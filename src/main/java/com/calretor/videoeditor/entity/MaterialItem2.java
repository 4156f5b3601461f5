package com.calretor.videoeditor.entity;

/**
 * A store material as the local records hold it: a downloaded one from the download log, or the
 * "seen" and version marks of one.
 */
public class MaterialItem2 {
    private int id;
    private int musicId;
    private String materialName;
    private String materialIcon;
    private int materialType;
    private int verCode;
    private float price;
    private String pubTime;
    private int isNew;
    private String materialPaper;
    private String materialDetail;
    private String materialPic;
    private int materialSort;
    private String savePath;
    private String itemList;
    private String filePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialIcon() {
        return materialIcon;
    }

    public void setMaterialIcon(String materialIcon) {
        this.materialIcon = materialIcon;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setMaterialPaper(String materialPaper) {
        this.materialPaper = materialPaper;
    }

    public void setMaterialDetail(String materialDetail) {
        this.materialDetail = materialDetail;
    }

    public void setMaterialPic(String materialPic) {
        this.materialPic = materialPic;
    }

    public void setMaterialSort(int materialSort) {
        this.materialSort = materialSort;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setItemList(String itemList) {
        this.itemList = itemList;
    }

    /** Where the material's file is on the server. */
    public String getFilePath() {
        return filePath;
    }
}
