package com.calretor.videoeditor.helper;

import java.io.Serializable;

/** The filter of a clip: its place in the filter list, its id, and when it shows (seconds). */
public class FxFilterSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Position in the editor's filter list. */
    public int index;
    public int filterId;
    public float startTime;
    public float endTime;
    /** Set by a theme rather than picked by the user. */
    public boolean isTheme;
}
