package com.calretor.videoeditor.model;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.theme.ThemeTitleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The effects the editor offers: the filters (list position, id, icon, name, event name), the
 * built-in themes, the transitions, and the themes loaded from their folders. The info a kind
 * asks for: 0 the list position, 1 the icon drawable, 2 the name string, 3 the event name logged
 * when it is picked.
 */
public class FxResources {

    /** How a filter is laid on the clips. */
    public enum EffectMode {
        /** the picked filter on the current clip */
        SET_ONE_SELECT_VALUES,
        /** a filter of its own on each clip */
        SET_ALL_AUTO_VALUES,
        /** the picked filter on every clip */
        SET_ALL_SELECT_VALUES,
        /** no filter on any clip */
        SET_ALL_NULL
    }

    /** What getAutoValues picks from. */
    public enum FxAutoType {
        FX_AUTO
    }

    /** The filters in list order; position 0 is "none". A filter's engine id is its position. */
    private static final String[] FILTER_EVENTS = {"NONE", "VIVID", "WARM", "COOL", "MONO", "SEPIA", "VINTAGE",
            "FADE", "FILM", "BRIGHT", "SOFT", "DRAMATIC", "NOIR", "RETRO", "SUNSET", "OCEAN", "FOREST", "ROSE",
            "LAVENDER", "GOLDEN", "FROST", "NEON", "PASTEL", "CHROME", "FADED_FILM", "MATTE", "LOMO", "POLAROID",
            "CINEMA", "DUSK", "DAWN"};
    private static final int[] FILTER_ICONS = {R.drawable.ic_filter_0, R.drawable.ic_filter_1, R.drawable.ic_filter_2, R.drawable.ic_filter_3, R.drawable.ic_filter_4,
            R.drawable.ic_filter_5, R.drawable.ic_filter_6, R.drawable.ic_filter_7, R.drawable.ic_filter_8, R.drawable.ic_filter_9,
            R.drawable.ic_filter_10, R.drawable.ic_filter_11, R.drawable.ic_filter_12, R.drawable.ic_filter_13, R.drawable.ic_filter_14,
            R.drawable.ic_filter_15, R.drawable.ic_filter_16, R.drawable.ic_filter_17, R.drawable.ic_filter_18, R.drawable.ic_filter_19,
            R.drawable.ic_filter_20, R.drawable.ic_filter_21, R.drawable.ic_filter_22, R.drawable.ic_filter_23, R.drawable.ic_filter_24,
            R.drawable.ic_filter_25, R.drawable.ic_filter_26, R.drawable.ic_filter_27, R.drawable.ic_filter_28, R.drawable.ic_filter_29,
            R.drawable.ic_filter_30};
    private static final int[] FILTER_NAMES = {R.string.filter_name_0, R.string.filter_name_1, R.string.filter_name_2, R.string.filter_name_3, R.string.filter_name_4,
            R.string.filter_name_5, R.string.filter_name_6, R.string.filter_name_7, R.string.filter_name_8, R.string.filter_name_9,
            R.string.filter_name_10, R.string.filter_name_11, R.string.filter_name_12, R.string.filter_name_13, R.string.filter_name_14,
            R.string.filter_name_15, R.string.filter_name_16, R.string.filter_name_17, R.string.filter_name_18, R.string.filter_name_19,
            R.string.filter_name_20, R.string.filter_name_21, R.string.filter_name_22, R.string.filter_name_23, R.string.filter_name_24,
            R.string.filter_name_25, R.string.filter_name_26, R.string.filter_name_27, R.string.filter_name_28, R.string.filter_name_29,
            R.string.filter_name_30};
    /** The built-in themes by id: 0 none, 1 fade. */
    private static final int[][] THEMES = {
            {0, R.drawable.ic_theme_none, R.string.theme_none},
            {1, R.drawable.ic_theme_fade, R.string.theme_fade}};
    private static final String[] THEME_EVENTS = {"CLICK_EDITOR_SCREEN_THEME_NONE", "CLICK_EDITOR_SCREEN_THEME_FADE"};
    /** The transitions in list order, id = position; position 0 is the plain cross fade. */
    private static final int TRANS_COUNT = 6;

    private static final Map<Integer, FxThemeEntity> loadedThemes = new HashMap<Integer, FxThemeEntity>();
    private static int viewWidth;
    private static int viewHeight;

    /** Id of the filter at list position; the "none" filter for a position out of the list. */
    public static int getFilterId(int position) {
        return position >= 0 && position < FILTER_EVENTS.length ? position : 0;
    }

    /** Position, icon or name (kind 0, 1, 2) of the filter with that id; null for another id. */
    public static Integer getFilterInfo(int filterId, int kind) {
        int position = filterPosition(filterId);
        if (position < 0) {
            return null;
        }
        switch (kind) {
            case 0:
                return position;
            case 1:
                return FILTER_ICONS[position];
            case 2:
                return FILTER_NAMES[position];
            default:
                return null;
        }
    }

    /** The event name (kind 3) of the filter with that id. */
    public static String getEffectLabel(int filterId, int kind) {
        int position = filterPosition(filterId);
        return kind == 3 && position >= 0 ? "CLICK_EDITOR_SCREEN_FILTER_" + FILTER_EVENTS[position] : null;
    }

    /** Id (kind 0), icon (1) or name (2) of a built-in theme; 0 for a downloaded theme. */
    public static Integer getThemeInfo(int themeId, int kind) {
        for (int[] theme : THEMES) {
            if (theme[0] == themeId && kind >= 0 && kind < theme.length) {
                return theme[kind];
            }
        }
        return 0;
    }

    /** The event name (kind 3) of a built-in theme; null for a downloaded one. */
    public static String getMaterialEventName(int themeId, int kind) {
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i][0] == themeId && kind == 3) {
                return THEME_EVENTS[i];
            }
        }
        return null;
    }

    /** Id of the transition at list position. */
    public static int getTransId(int position) {
        return position >= 0 && position < TRANS_COUNT ? position : 0;
    }

    /**
     * List positions of the filters for clipCount clips laid automatically: every clip another
     * filter, in list order after "none", starting over when they run out. A theme starts at the
     * middle of the list so its clips differ from a plain auto filter.
     */
    public static int[] getAutoValues(int clipCount, FxAutoType type, boolean isTheme) {
        int[] values = new int[clipCount];
        int filters = FILTER_EVENTS.length - 1;
        int start = isTheme ? filters / 2 : 0;
        for (int i = 0; i < clipCount; i++) {
            values[i] = 1 + (start + i) % filters;
        }
        return values;
    }

    /**
     * The theme with that id. Theme 0 is none and 1 the built-in fade theme; a downloaded theme
     * is read from the file ThemeTitleUtil.CONFIG_FILE in its folder (AppConfig's theme folder,
     * then "IDmaterial"): {"music": key of its music, "background": mode, "effects": [{"type",
     * "title", "ratio"}]}. A theme is read once until clear(); null when its folder can't be read.
     * position is the theme's place in the editor's list.
     */
    public static synchronized FxThemeEntity loadThemeEntity(int themeId, int position) {
        FxThemeEntity entity = loadedThemes.get(themeId);
        if (entity != null) {
            return entity;
        }
        entity = new FxThemeEntity();
        entity.fxThemeId = themeId;
        if (themeId > 1) {
            entity.u3dThemePath = AppConfig.getThemeStoragePath() + themeId + "material" + File.separator;
            JSONObject config = ThemeTitleUtil.readConfig(entity.u3dThemePath);
            if (config == null) {
                return null;
            }
            try {
                entity.musicConfig = config.optString("music", null);
                entity.backgroundColor = config.optInt("background", entity.backgroundColor);
                JSONArray sizes = config.optJSONArray("sizes");
                for (int i = 0; sizes != null && i < sizes.length(); i++) {
                    entity.supportSizes.add(sizes.getInt(i));
                }
                JSONArray effects = config.optJSONArray("effects");
                for (int i = 0; effects != null && i < effects.length(); i++) {
                    JSONObject item = effects.getJSONObject(i);
                    U3dThemeEffect effect = new U3dThemeEffect();
                    effect.type = item.getInt("type");
                    effect.textTitle = item.optString("title", null);
                    effect.textWhRatio = (float) item.optDouble("ratio", 0);
                    entity.u3dThemeEffectArr.add(effect);
                }
            } catch (JSONException e) {
                return null;
            }
        }
        loadedThemes.put(themeId, entity);
        return entity;
    }

    /** Forgets the loaded themes and the canvas size (the preview is built anew). */
    public static synchronized void clear() {
        loadedThemes.clear();
        viewWidth = 0;
        viewHeight = 0;
    }

    /** Size of the preview's canvas, which the renderer draws the effects for. */
    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    private static int filterPosition(int filterId) {
        return filterId >= 0 && filterId < FILTER_EVENTS.length ? filterId : -1;
    }
}
