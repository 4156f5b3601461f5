package org.xvideo.videoeditor.draft;

import com.calretor.videoeditor.tool.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The draft box: projects kept as they are edited, one JSON file each in the draft folder, so the
 * user can open them again. The draft being edited is remembered (setDraft when one is opened,
 * reset for a new project), so saving again replaces it instead of adding another. Older versions
 * kept drafts as serialized objects (".ser"); draftSerialToJson turns those into JSON files.
 */
public class DraftManager {

    private static final String TAG = "DraftManager";
    private static final String JSON = ".json";
    private static final String SERIAL = ".ser";

    private final File dir;
    private final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    /** File name of the draft being edited; null until the project is first saved. */
    private String current;

    public DraftManager(File dir) {
        this.dir = dir;
    }

    /** The next save starts a new draft. */
    public synchronized void reset() {
        current = null;
    }

    /** The project opened from the draft box: saves replace that draft. */
    public synchronized void setDraft(DraftBoxEntity entity) {
        current = entity.getName();
    }

    /** Writes the project as the draft being edited (a new one the first time). A project without clips is not kept. */
    public synchronized void saveDraft(MediaDatabase mediaDatabase) {
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            return;
        }
        if (current == null) {
            current = "draft_" + System.currentTimeMillis() + JSON;
        }
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, current))) {
            gson.toJson(mediaDatabase, writer);
        } catch (Exception e) {
            Logger.error(TAG, "saveDraft: " + e);
        }
    }

    /**
     * Saves as saveDraft; the editors' back key calls it with true and then opens the clip chooser
     * for more clips, staying open: their later saves go on replacing this draft.
     */
    public synchronized void saveDraft(MediaDatabase mediaDatabase, boolean backKey) {
        saveDraft(mediaDatabase);
    }

    /** Rewrites the draft being edited; nothing when the project has no draft yet. */
    public synchronized void update(MediaDatabase mediaDatabase) {
        if (current != null) {
            saveDraft(mediaDatabase);
        }
    }

    /** The drafts, the last saved first; files that can't be read are left out. */
    public synchronized List<DraftBoxEntity> getDraftList() {
        List<DraftBoxEntity> drafts = new ArrayList<DraftBoxEntity>();
        File[] files = dir.listFiles();
        if (files == null) {
            return drafts;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            if (!file.getName().endsWith(JSON)) {
                continue;
            }
            try (Reader reader = new FileReader(file)) {
                MediaDatabase project = gson.fromJson(reader, MediaDatabase.class);
                if (project != null) {
                    drafts.add(new DraftBoxEntity(project, file.getName()));
                }
            } catch (Exception e) {
                Logger.error(TAG, "getDraftList: " + file + ": " + e);
            }
        }
        return drafts;
    }

    /** Rewrites each draft kept as a serialized object as a JSON file (same name) and drops the old file. */
    public synchronized void draftSerialToJson() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(SERIAL)) {
                continue;
            }
            File json = new File(dir, name.substring(0, name.length() - SERIAL.length()) + JSON);
            try (FileInputStream fileIn = new FileInputStream(file);
                 ObjectInputStream in = new ObjectInputStream(fileIn);
                 Writer writer = new FileWriter(json)) {
                gson.toJson(in.readObject(), MediaDatabase.class, writer);
            } catch (Exception e) {
                Logger.error(TAG, "draftSerialToJson: " + file + ": " + e);
                json.delete();
                continue;
            }
            file.delete();
        }
    }

    /** Deletes the draft's file; a draft being edited is saved as a new one next time. */
    public synchronized void deleteDraft(DraftBoxEntity entity) {
        new File(dir, entity.getName()).delete();
        if (entity.getName().equals(current)) {
            current = null;
        }
    }
}
