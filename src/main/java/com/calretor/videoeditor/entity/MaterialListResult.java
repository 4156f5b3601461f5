package com.calretor.videoeditor.entity;

import java.util.ArrayList;

/**
 * The material server's reply to a list request: the URL prefix of the icons and pictures and
 * the page of materials.
 */
public class MaterialListResult {
    private String resourceUrl;
    private ArrayList<Material> materialList;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public ArrayList<Material> getMaterialList() {
        return materialList;
    }
}
