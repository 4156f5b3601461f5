package com.calretor.videoeditor.materialdownload;

import android.content.Context;
import android.os.Environment;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.Material;
import com.calretor.videoeditor.entity.MaterialItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage and download-state helpers of the material lists.
 */
public class MaterialDownloadManager {

    /** Free bytes on the storage the materials are saved to. */
    public static long getAvailableStorage() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /** Sets the download states of the listed store materials (see updateStates). */
    public static void updateDownloadStates(Context context, ArrayList<Material> materials) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Material material : materials) {
            ids.add(material.getId());
        }
        updateStates(ids);
    }

    /** Sets the download states of the listed materials (see updateStates). */
    public static void updateDownloadStates(Context context, List<MaterialItem2> materials) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MaterialItem2 material : materials) {
            ids.add(material.getId());
        }
        updateStates(ids);
    }

    /**
     * A material without a state in the app's state map takes the one its download log row
     * gives: 3 when it is down, otherwise 5 (paused), its task going into the task list so the
     * download can be resumed. Downloads of this run keep their state.
     */
    private static void updateStates(List<Integer> ids) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        DownloadManager downloader = app.getDownloader();
        for (int id : ids) {
            String key = String.valueOf(id);
            if (app.getMaterialMap().containsKey(key)) {
                continue;
            }
            DownloadTask logged = downloader.taskDao.queryByMaterialId(id);
            if (logged == null) {
                continue;
            }
            if (logged.state == 3) {
                app.getMaterialMap().put(key, 3);
            } else {
                logged.state = 5;
                app.getMaterialMap().put(key, 5);
                app.getTaskList().put(key, logged);
            }
        }
    }
}
