package org.xvideo.videoeditor.draft;

import android.content.Context;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The draft box: projects kept to go on with later, one file each in the app's "drafts" folder.
 * The editor saves its project as the current draft: a project opened from the box is that draft
 * again, a new project becomes a new draft on its first save. Projects without clips aren't kept.
 */
public class DraftBoxHandler {

    private final File dir;
    private DraftBoxEntity current;

    public DraftBoxHandler(Context context) {
        dir = new File(context.getFilesDir(), "drafts");
    }

    /** A new project: the next save starts a new draft. */
    public synchronized void reset() {
        current = null;
    }

    /** The project being edited is this draft: saves replace it. */
    public synchronized void setDraft(DraftBoxEntity draft) {
        current = draft;
    }

    public void saveDraft(MediaDatabase mediaDatabase) {
        saveDraft(mediaDatabase, false);
    }

    /** Saves the project as the current draft; leaving: the editor closes, the next save starts a new draft. */
    public synchronized void saveDraft(MediaDatabase mediaDatabase, boolean leaving) {
        if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
            DraftBoxEntity draft = new DraftBoxEntity(mediaDatabase);
            draft.draftId = current != null ? current.draftId : System.currentTimeMillis();
            dir.mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(draft.draftId)))) {
                out.writeObject(draft);
                current = draft;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (leaving) {
            current = null;
        }
    }

    /** The drafts, the one started last first; files that can't be read are left out. */
    public synchronized List<DraftBoxEntity> getDraftList() {
        List<DraftBoxEntity> drafts = new ArrayList<DraftBoxEntity>();
        File[] files = dir.listFiles();
        if (files == null) {
            return drafts;
        }
        Arrays.sort(files, Collections.reverseOrder());
        for (File f : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                drafts.add((DraftBoxEntity) in.readObject());
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        return drafts;
    }

    private File file(long draftId) {
        return new File(dir, draftId + ".draft");
    }
}
