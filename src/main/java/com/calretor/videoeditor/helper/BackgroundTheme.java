package com.calretor.videoeditor.helper;

/** An entry of the editor's background colour list. */
public class BackgroundTheme {

    public int colorResId;
    /** The value the project keeps (MediaDatabase.background_color): 4 and above for the list. */
    public int colorType;
    public boolean selected;
}
