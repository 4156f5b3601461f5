package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * A text caption of a project ({@link MediaDatabase#getTextList()}).
 */
public class TextEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
