package com.calretor.videoeditor.theme;

import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.tool.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The title and tail texts of a downloaded theme, kept in the theme folder's CONFIG_FILE (see
 * FxResources.loadThemeEntity), so a title the user typed stays with the theme.
 */
public class ThemeTitleUtil {

    private static final String TAG = "ThemeTitleUtil";
    public static final String CONFIG_FILE = "config.json";

    /** Saves effect's text as the title of the theme's effect of the same type. */
    public static void saveThemeTitle(String themePath, U3dThemeEffect effect) {
        JSONObject config = readConfig(themePath);
        if (config == null) {
            return;
        }
        JSONArray effects = config.optJSONArray("effects");
        try {
            for (int i = 0; effects != null && i < effects.length(); i++) {
                JSONObject item = effects.getJSONObject(i);
                if (item.optInt("type", -1) == effect.type) {
                    item.put("title", effect.textTitle);
                }
            }
            byte[] data = config.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = new FileOutputStream(new File(themePath, CONFIG_FILE))) {
                out.write(data);
            }
        } catch (JSONException | IOException e) {
            Logger.error(TAG, "saveThemeTitle " + themePath + ": " + e);
        }
    }

    /** The theme folder's CONFIG_FILE; null when it is missing or not JSON. */
    public static JSONObject readConfig(String themePath) {
        if (themePath == null) {
            return null;
        }
        File file = new File(themePath, CONFIG_FILE);
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "readConfig " + themePath + ": " + e);
            return null;
        }
    }
}
