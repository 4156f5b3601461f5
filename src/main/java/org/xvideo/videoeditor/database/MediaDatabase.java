package org.xvideo.videoeditor.database;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.calretor.videoeditor.bean.SizeBean;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.FxU3DEntity;
import com.priledor.videoeditor.entity.FxSoundEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * A project: its clips in order, the sound, voice, sticker and text tracks laid over them, and
 * the settings the editor keeps with it. Screens hand it on whole in an Intent extra
 * ("serializableImgData"), so it and all it holds are Serializable. Times are in ms.
 */
public class MediaDatabase implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Most clips a project holds. */
    private static final int MAX_CLIP_COUNT = 100;
    /** How long a picture shows when added. */
    private static final int DEFAULT_IMAGE_DURATION = 2000;
    /** The speeds of MediaClip.ffVideoRate's values. */
    private static final float[] SPEEDS = {1f, 0.25f, 0.5f, 2f, 4f};
    /** Largest video the engine takes (long side, short side). */
    private static final int MAX_VIDEO_LONG_SIDE = 4096;
    private static final int MAX_VIDEO_SHORT_SIDE = 2160;
    /** From this many pixels a video counts as 4K. */
    private static final int FOUR_K_PIXELS = 3840 * 2160;

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "webp", "gif"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3g2", "m4v", "mov", "mkv", "avi",
            "webm", "ts", "flv", "wmv", "asf", "mpg", "mpeg", "vob"};

    private final String workDir;
    private final String tempDir;

    private final ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    private int currentClipIndex;
    private final ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private final ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private final ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private final ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private final ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private final ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    private final ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    private final ArrayList<FxSoundEntity> fxSoundEntityList = new ArrayList<FxSoundEntity>();
    private FxThemeEntity fxThemeU3DEntity;

    public FxTitleEntity titleEntity;
    public String themeTitle;
    public String themeTail;

    /** "image", "video" or "image/video": what the project was started with. */
    public String load_type;
    /** -1 not chosen yet, 0 wide, 1 square, 2 vertical. */
    public int videoMode = -1;
    public boolean squareModeEnabled;
    /** 0 not set, 1 white, 2 black, 3 blurred, 4 and above an entry of the colour list. */
    public int background_color;
    /** 0 the user's clip duration, 1 the whole video fitted to 15 s. */
    public int durationBatchType;
    public boolean isUpDurtion;
    public boolean isExecution;
    public boolean isEditorClip;
    public boolean isVideosMute;
    public boolean isVideosMuteExceptSoundArea;
    /** Volume of the music and voice tracks. */
    public float f_music = 1.0f;
    /** -1 not exported, 0 an export was started and has not finished. */
    public int isDraftExportSuccessful = -1;
    public boolean isSWDecodeMode;
    public boolean isSWEncodeMode;

    private int convertType = 0;
    private int outputQuality = 1;
    private int outputWidth;
    private int outputHeight;
    private int mFilterMode;
    private int FX_CURRENT_VALUES = -1;
    private int TR_CURRENT_VALUES = -1;

    public MediaDatabase(String workDir, String tempDir) {
        this.workDir = workDir;
        this.tempDir = tempDir;
    }

    /**
     * Adds the picture or video at path at the end. Returns 0 when added; otherwise it is not
     * added and the code says why: 1 the video is bigger than the engine takes, 2 the file can't
     * be read, 3 not a picture or video format, 4 the project is full (MAX_CLIP_COUNT clips),
     * 5 a video for an "image" project or a picture for a "video" one, 6 a 4K video while
     * checkFourK is set (4K needs the paid version).
     */
    public int addClip(String path, String loadType, boolean checkFourK) {
        if (clipArray.size() >= MAX_CLIP_COUNT) {
            return 4;
        }
        int mediaType = getMediaType(path);
        if (mediaType < 0) {
            return 3;
        }
        if (("image".equals(loadType) && mediaType == VideoEditData.VIDEO_TYPE)
                || ("video".equals(loadType) && mediaType == VideoEditData.IMAGE_TYPE)) {
            return 5;
        }
        if (!new File(path).isFile()) {
            return 2;
        }
        MediaClip clip = new MediaClip();
        clip.path = path;
        clip.mediaType = mediaType;
        if (mediaType == VideoEditData.IMAGE_TYPE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return 2;
            }
            clip.video_w_real = options.outWidth;
            clip.video_h_real = options.outHeight;
            clip.duration = DEFAULT_IMAGE_DURATION;
        } else {
            if (!readVideo(clip)) {
                return 2;
            }
            int longSide = Math.max(clip.video_w_real, clip.video_h_real);
            int shortSide = Math.min(clip.video_w_real, clip.video_h_real);
            if (longSide > MAX_VIDEO_LONG_SIDE || shortSide > MAX_VIDEO_SHORT_SIDE) {
                return 1;
            }
            if (checkFourK && longSide * shortSide >= FOUR_K_PIXELS) {
                return 6;
            }
        }
        clip.index = clipArray.size();
        clipArray.add(clip);
        return 0;
    }

    /** Adds a clip of another project again, keeping its clipType; returns as addClip above. */
    public int addClip(String path, int clipType) {
        int result = addClip(path, "image/video", false);
        if (result == 0) {
            clipArray.get(clipArray.size() - 1).clipType = clipType;
        }
        return result;
    }

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    /** The clip at index, or null when there is none. */
    public MediaClip getClip(int index) {
        if (index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public void setCurrentClip(int index) {
        currentClipIndex = index;
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClipIndex);
    }

    /** Number of clips of a kind: "image", "video", or any other value for all. */
    public int getClipsSize(String type) {
        int count = 0;
        for (MediaClip clip : clipArray) {
            if (("image".equals(type) && clip.mediaType != VideoEditData.IMAGE_TYPE)
                    || ("video".equals(type) && clip.mediaType != VideoEditData.VIDEO_TYPE)) {
                continue;
            }
            count++;
        }
        return count;
    }

    public boolean hasVideo() {
        return getClipsSize("video") > 0;
    }

    /** Whether music or voice was added. */
    public boolean hasAudio() {
        return soundList.size() > 0 || voiceList.size() > 0;
    }

    /**
     * The clips' shape: {Integer type, ArrayList&lt;SizeBean&gt; sizes, Boolean hasVideo}. type
     * is what most clips are: 1 wide, 2 vertical, 3 square (a tie goes to wide); 0 without a clip
     * of known size. sizes holds each clip's shown size (startX width, startY height, kind its
     * mediaType).
     */
    public Object[] getClipType() {
        int wide = 0;
        int vertical = 0;
        int square = 0;
        ArrayList<SizeBean> sizes = new ArrayList<SizeBean>();
        for (MediaClip clip : clipArray) {
            SizeBean size = new SizeBean();
            size.kind = clip.mediaType;
            size.startX = clip.getWidthReal();
            size.startY = clip.getHeightReal();
            sizes.add(size);
            if (size.startX <= 0 || size.startY <= 0) {
                continue;
            }
            if (size.startX > size.startY) {
                wide++;
            } else if (size.startX < size.startY) {
                vertical++;
            } else {
                square++;
            }
        }
        int type;
        if (wide + vertical + square == 0) {
            type = 0;
        } else if (vertical > wide && vertical >= square) {
            type = 2;
        } else if (square > wide && square > vertical) {
            type = 3;
        } else {
            type = 1;
        }
        return new Object[]{type, sizes, hasVideo()};
    }

    /** Length of the video: every clip's shown time plus the transitions. */
    public int getTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            total += getClipDuration(clip);
        }
        return total + getTotalTransDuration();
    }

    /** Time the transitions add; the first clip has none before it. */
    public int getTotalTransDuration() {
        int total = 0;
        for (int i = 1; i < clipArray.size(); i++) {
            total += getTransDuration(clipArray.get(i));
        }
        return total;
    }

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void addSoundEntity(SoundEntity entity) {
        soundList.add(entity);
    }

    /** Adds a music track; the video keeps half of the sound (musicset_video 50). */
    public void addClipAudio(String name, String path, int startTime, int endTime, int duration, boolean isLoop,
                             int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
        SoundEntity entity = SoundEntity.createSoundEntity(name, path, startTime, gVideoStartTime, endTime,
                duration, isLoop, 50);
        entity.gVideoEndTime = gVideoEndTime;
        entity.isCamera = isCamera;
        entity.isTheme = isTheme;
        addSoundEntity(entity);
    }

    /**
     * Adds the sound of each camera clip that has no camera track yet, as a track under the
     * clip's place on the video.
     */
    public void addCameraClipAudio() {
        int clipStart = 0;
        for (int i = 0; i < clipArray.size(); i++) {
            MediaClip clip = clipArray.get(i);
            if (i > 0) {
                clipStart += getTransDuration(clip);
            }
            int clipDuration = getClipDuration(clip);
            if (clip.isCameraClip && findCameraSound(clip.path) == null) {
                int endTime = clip.endTime > 0 ? clip.endTime : clip.duration;
                SoundEntity entity = SoundEntity.createSoundEntity(new File(clip.path).getName(), clip.path,
                        clip.startTime, clipStart, endTime, clip.duration, false, 50);
                entity.gVideoEndTime = clipStart + clipDuration;
                entity.isCamera = true;
                addSoundEntity(entity);
            }
            clipStart += clipDuration;
        }
    }

    /** Lays the camera clips' tracks again where the clips are now (e.g. after the sound list was cleared). */
    public void upCameraClipAudio() {
        Iterator<SoundEntity> iterator = soundList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isCamera) {
                iterator.remove();
            }
        }
        addCameraClipAudio();
    }

    public ArrayList<FxSoundEntity> getFxSoundEntityList() {
        return fxSoundEntityList;
    }

    /** The project's theme; null without one. */
    public FxThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /** Removes the watermark stickers of that name. */
    public void deleteWaterMarkSticker(String name) {
        Iterator<FxStickerEntity> iterator = waterMarkStickerList.iterator();
        while (iterator.hasNext()) {
            FxStickerEntity sticker = iterator.next();
            if (name != null && name.equals(sticker.name)) {
                iterator.remove();
            }
        }
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    /** Forgets each clip's crop and zoom (e.g. when the preview's shape changed); turns are kept. */
    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            clip.adjustWidth = 0;
            clip.adjustHeight = 0;
            clip.topleftXLoc = 0;
            clip.topleftYLoc = 0;
            clip.picWidth = 0;
            clip.picHeight = 0;
            clip.lastMatrixValue = null;
        }
    }

    /**
     * 0 for every project the app makes (nothing sets another value); the editors export a project
     * only while this is not -1 or its first clip has a speed or reverse.
     */
    public int getConvertType() {
        return convertType;
    }

    public int getOutputQuality() {
        return outputQuality;
    }

    public void setOutputWidthHeight(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setmFilterMode(int filterMode) {
        mFilterMode = filterMode;
    }

    /** Filter chosen for all clips; -1 none. */
    public void setFX_CURRENT_VALUES(int filterId) {
        FX_CURRENT_VALUES = filterId;
    }

    /** Transition chosen for all clips; -1 none. */
    public void setTR_CURRENT_VALUES(int transId) {
        TR_CURRENT_VALUES = transId;
    }

    /**
     * A video plays its kept part at its speed (kept part / speed); a trim that keeps nothing or
     * all counts as none.
     */
    public static int getClipDuration(MediaClip clip) {
        if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
            int kept = clip.getTrimEndTime() - clip.getTrimStartTime();
            if (kept <= 0 || kept >= clip.duration) {
                kept = clip.duration;
            }
            return Math.round(kept / SPEEDS[clip.ffVideoRate]);
        }
        return clip.duration;
    }

    private static int getTransDuration(MediaClip clip) {
        return clip.fxTransEntityNew == null ? 0 : clip.fxTransEntityNew.duration;
    }

    private SoundEntity findCameraSound(String path) {
        for (SoundEntity entity : soundList) {
            if (entity.isCamera && entity.path != null && entity.path.equals(path)) {
                return entity;
            }
        }
        return null;
    }

    /** VIDEO_TYPE or IMAGE_TYPE from the file name's extension; -1 for neither. */
    private static int getMediaType(String path) {
        if (path == null) {
            return -1;
        }
        int dot = path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return VideoEditData.IMAGE_TYPE;
            }
        }
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(extension)) {
                return VideoEditData.VIDEO_TYPE;
            }
        }
        return -1;
    }

    /** Reads the video's size, rotation and length into clip; false when they can't be read. */
    private static boolean readVideo(MediaClip clip) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.path);
            clip.video_w_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            clip.video_h_real = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            clip.video_rotate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            clip.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
        return clip.video_w_real > 0 && clip.video_h_real > 0 && clip.duration > 0;
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the project's theme is made for that output size (3: square). */
    public boolean getIsThemeSupportSize(int size) {
        return fxThemeU3DEntity != null && fxThemeU3DEntity.supportSizes.contains(size);
    }

    /**
     * Gives the project the built-in theme (id 1) in videoMode (0 wide, 1 square, 2 vertical).
     * titleShown: whether the theme's title and tail show; loadType: what the clips are.
     */
    public void addThemeDefault(boolean titleShown, int videoMode, String loadType) {
        FxThemeEntity theme = new FxThemeEntity();
        theme.fxThemeId = 1;
        theme.clipStartFlag = titleShown;
        theme.clipEndFlag = titleShown;
        fxThemeU3DEntity = theme;
        this.videoMode = videoMode;
        load_type = loadType;
    }

    // ---- Theme members the slideshow editor uses ----

    /** 3D effects laid over parts of the video. */
    private final ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<FxU3DEntity>();

    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void setThemeU3dEntity(FxThemeEntity theme) {
        fxThemeU3DEntity = theme;
    }

    /**
     * Lays theme over the project (null takes the theme off). A theme just picked (isNew) drops
     * the title and tail texts written for the one before. isImage (a pictures-only project) and
     * fromList (picked in the theme list) tell the engine how to lay the theme's effects; the
     * project keeps nothing for them.
     */
    public void initThemeU3D(FxThemeEntity theme, boolean isNew, boolean isImage, boolean fromList) {
        fxThemeU3DEntity = theme;
        if (isNew) {
            themeTitle = null;
            themeTail = null;
        }
    }

    /**
     * The theme's title or tail was switched on or off (its clipStartFlag and clipEndFlag): it is
     * laid over the project again. The texts (themeTitle, themeTail) stay, edited or not.
     */
    public void initThemeU3DClipTitle(FxThemeEntity theme, boolean titleChanged) {
        fxThemeU3DEntity = theme;
    }

}
