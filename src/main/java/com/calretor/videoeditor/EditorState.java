package com.calretor.videoeditor;

import android.content.Context;
import android.view.View;

import com.calretor.videoeditor.model.AppConfig;

import org.xvideo.videoeditor.database.MediaClip;

import java.io.File;
import java.util.ArrayList;

import hl.productor.fxlib.VideoEncoder;

/**
 * How the editor's export goes and where it writes. Export modes: 0 render the video here, 2 copy
 * the clip's file as it is, 3 save a picture, 4 hand the project to the share screen, which
 * exports it.
 */
public class EditorState {

    /** The file the running export writes; null between exports. */
    public static String exportPath;

    private static int exportMode;

    /** A new editing session: no export chosen yet (mode 0). */
    public static void init() {
        exportMode = 0;
        exportPath = null;
    }

    public static int getExportMode() {
        return exportMode;
    }

    public static void setExportMode(int mode) {
        exportMode = mode;
    }

    /**
     * Renders the project of the preview shown last to outputDir (named after name, see
     * AppConfig.buildDefaultFileName) and returns when it is written; the preview's handler gets
     * 22 (progress), then 24 when done or 23 when it failed. Runs on a worker thread. tempDir is
     * made for the engine's scratch files (the encoder here takes no folder); quality is the
     * percentage of the preview's size that the encoder is asked for.
     */
    public static void exportVideo(Context context, String outputDir, String tempDir, int quality, String name) {
        EditorController controller = EditorController.getActive();
        if (controller == null || controller.getMediaDatabase() == null) {
            return;
        }
        new File(outputDir).mkdirs();
        new File(tempDir).mkdirs();
        exportPath = outputDir + AppConfig.buildDefaultFileName(context, ".mp4", name);
        ArrayList<String> inputPaths = new ArrayList<String>();
        for (MediaClip clip : controller.getMediaDatabase().getClipArray()) {
            inputPaths.add(clip.path);
        }
        if (inputPaths.isEmpty()) {
            controller.getHandler().sendEmptyMessage(23);
            return;
        }
        View preview = controller.getPlayer() == null ? null : controller.getPlayer().getView();
        int width = preview == null ? 0 : preview.getWidth() * quality / 100;
        int height = preview == null ? 0 : preview.getHeight() * quality / 100;
        VideoEncoder.encode(controller.getHandler(), inputPaths, exportPath, 0, null, null, width, height);
    }
}
