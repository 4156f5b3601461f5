package com.calretor.videoeditor.helper;

import java.io.Serializable;

/** One effect of a 3D theme; the title (type 3) and tail (type 4) effects carry a text. */
public class U3dThemeEffect implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public String textTitle;
    /** Width to height of the text's box. */
    public float textWhRatio;
}
