package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A saved project of the draft box; the editor opens it from the extra "draftboxentity".
 */
public class DraftBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MediaDatabase mediaDatabase;
    /** The draft's file name in the draft box (DraftManager); null for a project not kept there. */
    private String name;

    public DraftBoxEntity(MediaDatabase mediaDatabase, String name) {
        this.mediaDatabase = mediaDatabase;
        this.name = name;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    public String getName() {
        return name;
    }
}
