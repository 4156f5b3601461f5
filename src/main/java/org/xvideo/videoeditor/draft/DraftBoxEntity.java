package org.xvideo.videoeditor.draft;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/**
 * A saved project of the draft box; the editor opens it from the extra "draftboxentity".
 */
public class DraftBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MediaDatabase mediaDatabase;
    /** The draft's id in the draft box (when it was first saved, ms); 0 before it is saved. */
    public long draftId;

    public DraftBoxEntity(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }
}
