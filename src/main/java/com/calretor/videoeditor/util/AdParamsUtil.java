package com.calretor.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The values the app sends with its requests and to its ad page: an install id and the device
 * facts the page shows ads by.
 */
public class AdParamsUtil {

    /** A random id made on first use and kept for the install. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** The ad page's parameters as JSON: install id, device model, OS and screen size. */
    public static String getAdParams(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("uuId", getUuid(context));
            json.put("phoneModel", DeviceInfo.getDeviceModel());
            json.put("osVersion", DeviceInfo.getOsVersion());
            json.put("screenWH", DeviceInfo.getScreenWidth(context) + "*" + DeviceInfo.getScreenHeight(context));
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
