package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The title theme of a project: a theme id and the theme's folder. The editor keeps one working
 * instance ({@link #getFxTitleEntityInstance()}) that it resets when it opens.
 */
public class FxTitleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private static FxTitleEntity instance;

    /** 0: no title theme. */
    public int fxThemeId;
    /** Sizes the theme comes in: 1 square only; above 1 also 4:3 and 16:9 (folders "4", "16"). */
    public int foldSize;
    /** Path of the theme's folders, without the size suffix. */
    public String themeFilePath;

    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    public void resetState() {
        fxThemeId = 0;
        foldSize = 0;
        themeFilePath = null;
    }
}
