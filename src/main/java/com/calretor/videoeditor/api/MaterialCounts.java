package com.calretor.videoeditor.api;

/**
 * The number of materials the store has per category, as last told by the server. The store
 * raises each category's stored "seen" count to it when the category is opened.
 */
public class MaterialCounts {
    public static int themeCount;
    public static int fxCount;
    public static int musicCount;
    public static int textStyleCount;
    public static int stickerCount;
    public static int audioCount;
}
