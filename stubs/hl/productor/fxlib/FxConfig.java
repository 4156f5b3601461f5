package hl.productor.fxlib;

import android.content.Context;

/**
 * Stand-in for the video engine's global settings (the engine can't be had). The stand-in engine
 * renders nothing, has no hardware codec or render thread, and takes videos up to 1920x1080.
 */
public class FxConfig {

    /** 0 until the app has set the engine up. */
    public static int engineState = 0;

    /** 1 white, 2 black, 3 blurred, 4 and above an entry of the app's colour list. */
    public static int backgroundColorType = 2;
    public static int backgroundColor = 0xFF000000;
    public static boolean gaussBlurBackground = false;
    public static boolean specialBackgroundSupported = true;
    /** The preview has to be drawn again (background or canvas changed). */
    public static boolean needRefresh = false;

    /** The canvas follows the clips' aspect ratio / has a size the app chose. */
    public static boolean fitAspectRatio = false;
    public static boolean customCanvasSize = false;
    public static boolean useTransparency = false;
    public static boolean segmentVolumeMode = false;

    /** Preview render type the device takes (0 selectable, 1 fixed) and its two flags. */
    public static int renderType = 0;
    public static boolean renderTypeSelectable = false;
    public static boolean renderTypeFixed = false;
    public static boolean renderThreadEnabled = false;

    public static boolean editorPaused = false;
    public static boolean soundChanged = false;

    /** Largest video the engine takes, and the shorter side free users may export. */
    public static int maxVideoWidth = 1920;
    public static int maxVideoHeight = 1080;
    public static int maxFreeResolution = 1080;

    public static boolean exportActive = false;
    public static boolean videoHwEncodeEnable = false;
    public static boolean videoHwEncodeEnableBackup = false;
    public static boolean videoHwDecodeEnable = false;
    public static boolean videoHwDecodeEnableBackup = false;
    public static boolean hwEncodeUseMuxer = false;
    public static boolean floatExportEnable = false;
    public static boolean floatExportActive = false;
    public static boolean backgroundExport = false;
    public static boolean exportNotification = false;
    public static boolean useHighExportRate = false;
    public static int exportWidth = 0;
    public static int exportHeight = 0;
    public static int presetExportWidth = 0;
    public static int presetExportHeight = 0;
    public static boolean isProExportSupported = true;
    public static int promoMode = 0;
    public static boolean promoTypeZeroEnabled = false;
    public static boolean promoTypeOneEnabled = false;

    /** Pictures are shown whole rather than cropped. */
    public static boolean showFullImage = false;

    private static int bitrateMode = 0;

    public static int getBitrateMode() {
        return bitrateMode;
    }

    public static void setBitrateMode(int mode) {
        bitrateMode = mode;
    }

    /** Whether export speed reports are sent: the stand-in sends none. */
    public static boolean isReportEnabled(Context context) {
        return false;
    }
}
