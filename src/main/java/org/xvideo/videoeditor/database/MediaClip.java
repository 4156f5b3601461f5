package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;

import com.calretor.videoeditor.helper.FxFilterSettings;

import java.io.Serializable;

/**
 * One picture or video of a project. Times are in ms. For a video, duration is the whole file and
 * startTime..endTime the part kept (endTime 0: to the end); for a picture, duration is how long
 * it shows.
 */
public class MediaClip implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    /** {@link VideoEditData#VIDEO_TYPE} or {@link VideoEditData#IMAGE_TYPE}. */
    public int mediaType;
    /** Where the clip came from; kept when the clip is added again (MediaDatabase.addClip(String, int)). */
    public int clipType;
    /** Position in the project when it was added. */
    public int index;

    public int duration;
    /** A duration set aside while the batch duration is being edited. */
    public int durationTmp;
    public int startTime;
    public int endTime;

    /** Speed: 0 normal, 1 1/4x, 2 1/2x, 3 2x, 4 4x. */
    public int ffVideoRate;
    public boolean isVideoReverse;
    /** A clip the theme puts at the head or tail; batch durations leave it alone. */
    public boolean isAppendClip;
    public boolean isCameraClip;

    /** Size of the file as stored, before {@link #video_rotate} is applied. */
    public int video_w_real;
    public int video_h_real;
    /** Rotation of the stored picture (0, 90, 180, 270). */
    public int video_rotate;
    /** Frames read from the file still need video_rotate applied. */
    public boolean isFFRotation;

    /** A picture rendered for the clip (e.g. a drawn clip); used instead of path when set. */
    public String cacheImagePath;

    public FxTransEntityNew fxTransEntityNew;

    /** Crop and turn chosen by the user; all of adjust and topleft 0: none yet. */
    public int rotation;
    public int lastRotation;
    public int picWidth;
    public int picHeight;
    public int adjustWidth;
    public int adjustHeight;
    public int topleftXLoc;
    public int topleftYLoc;
    public float[] lastMatrixValue;

    private int filterMode;

    public int getTrimStartTime() {
        return startTime;
    }

    public int getTrimEndTime() {
        return endTime;
    }

    public int getVideoRotation() {
        return video_rotate;
    }

    /** Width as shown, with the rotation applied. */
    public int getWidthReal() {
        return video_rotate % 180 == 0 ? video_w_real : video_h_real;
    }

    public int getHeightReal() {
        return video_rotate % 180 == 0 ? video_h_real : video_w_real;
    }

    public int getCachePictrueRealWidth() {
        return readCachePictureSize().outWidth;
    }

    public int getCachePictrueRealHeight() {
        return readCachePictureSize().outHeight;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    private BitmapFactory.Options readCachePictureSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (cacheImagePath != null) {
            BitmapFactory.decodeFile(cacheImagePath, options);
        }
        options.outWidth = Math.max(options.outWidth, 0);
        options.outHeight = Math.max(options.outHeight, 0);
        return options;
    }

    /** The clip's filter; null without one. */
    public FxFilterSettings fxFilterEntity;

    public void setFxFilter(FxFilterSettings fxFilterEntity) {
        this.fxFilterEntity = fxFilterEntity;
    }
}
