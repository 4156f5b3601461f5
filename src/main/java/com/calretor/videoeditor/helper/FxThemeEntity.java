package com.calretor.videoeditor.helper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A theme applied to a project: its folder, music, background colour and effects. Theme 0 is
 * "none", 1 the built-in fade theme, higher ids the downloaded 3D themes.
 */
public class FxThemeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int fxThemeId;
    /** Folder of the theme's files, ending with a separator; null for the built-in themes. */
    public String u3dThemePath;
    /** Key of the theme's music in the app's theme music map; null without music. */
    public String musicConfig;
    /**
     * Background the theme asks for: 1 white, 2 black, 3 blurred, 4 and above the colour list;
     * black for a theme that asks for none.
     */
    public int backgroundColor = 2;
    public ArrayList<U3dThemeEffect> u3dThemeEffectArr = new ArrayList<U3dThemeEffect>();
    /** Whether the title and the tail are shown. */
    public boolean clipStartFlag = true;
    public boolean clipEndFlag = true;
    /** The output sizes the theme is made for (3: square), from its config ("sizes"). */
    public ArrayList<Integer> supportSizes = new ArrayList<Integer>();
}
