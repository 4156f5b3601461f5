/*
 * Holds one media store entry, and reads the device's pictures, videos or audio into such entries.
 * permissions and missingPermissions work out the read permissions for a load type,
 * requestMissingPermissions asks for the ones still lacking, and query reads each chosen media
 * store table into one list sorted newest first. Both permissions and query match the load type
 * the same way: null, or a text containing "image" or "video", selects those tables, and only
 * exactly "audio" selects audio.
 */
package com.calretor.videoeditor.slideshow.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A picture, video or audio file of the device, as the media store lists it.
 */
public class DeviceMedia {

    public String path;
    public String name;
    /** "image", "video" or "audio". */
    public String kind;
    /** Length in ms; 0 for a picture. */
    public int duration;
    public int width;
    public int height;
    /** Last change, in s since 1970. */
    public long dateModified;

    @Override
    public String toString() {
        // The list adapters display an entry by this text, so the name is what the user sees.
        return name;
    }

    /** The permissions that let the app read the media store's files of the kinds in loadType. */
    public static String[] permissions(String loadType) {
        // Before API 33, one storage permission covers all kinds of media.
        if (Build.VERSION.SDK_INT < 33) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        List<String> permissions = new ArrayList<String>();
        if (loadType == null || loadType.contains("image")) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        if (loadType == null || loadType.contains("video")) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        // Audio needs an exact match, so "image/video" never asks for audio, and a null type asks
        // for pictures and videos only.
        if ("audio".equals(loadType)) {
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
        }
        return permissions.toArray(new String[0]);
    }

    /** The permissions of permissions(loadType) the app has not been granted yet. */
    public static String[] missingPermissions(Context context, String loadType) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions(loadType)) {
            // For example, with pictures allowed and videos not, "image/video" gives only the
            // video permission.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Asks for the permissions of permissions(loadType) not granted yet; the answer goes to the
     * activity's onRequestPermissionsResult.
     */
    public static void requestMissingPermissions(Activity activity, String loadType) {
        String[] missing = missingPermissions(activity, loadType);
        // Nothing is asked when everything is already granted, and then no
        // onRequestPermissionsResult call follows.
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, 1);
        }
    }

    /**
     * The device's files of the kinds in loadType ("image", "video", "image/video" or "audio"),
     * newest first. Empty when the media store can't be read (no provider or no permission).
     */
    public static List<DeviceMedia> query(ContentResolver resolver, String loadType) {
        List<DeviceMedia> items = new ArrayList<DeviceMedia>();
        if (loadType == null || loadType.contains("image")) {
            query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", items);
        }
        if (loadType == null || loadType.contains("video")) {
            query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", items);
        }
        if ("audio".equals(loadType)) {
            query(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio", items);
        }
        // Sorts by dateModified in descending order: b is compared to a, so newer files come first
        // across all tables.
        Collections.sort(items, new Comparator<DeviceMedia>() {
            @Override
            public int compare(DeviceMedia a, DeviceMedia b) {
                return Long.compare(b.dateModified, a.dateModified);
            }
        });
        return items;
    }

    private static void query(ContentResolver resolver, Uri uri, String kind, List<DeviceMedia> items) {
        List<String> columns = new ArrayList<String>();
        // These first three columns always sit at positions 0, 1 and 2, which the loop reads by
        // position.
        Collections.addAll(columns, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED);
        // WIDTH comes before HEIGHT on purpose, because the loop reads height from the column
        // right after width.
        if (!"audio".equals(kind)) {
            Collections.addAll(columns, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT);
        }
        // A picture gets 5 columns (width at 3), a video 6 (duration at 5), and audio 4 (duration
        // at 3).
        if (!"image".equals(kind)) {
            columns.add(MediaStore.Video.VideoColumns.DURATION);
        }
        Cursor cursor;
        try {
            cursor = resolver.query(uri, columns.toArray(new String[0]), null, null, null);
        } catch (RuntimeException e) {
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                DeviceMedia item = new DeviceMedia();
                item.path = cursor.getString(0);
                // Rows without a file path are skipped.
                if (item.path == null) {
                    continue;
                }
                item.name = cursor.getString(1);
                if (item.name == null) {
                    // Without a display name, the last path part is used: "/x/y.jpg" gives
                    // "y.jpg", and a path with no slash is kept whole.
                    item.name = item.path.substring(item.path.lastIndexOf('/') + 1);
                }
                item.kind = kind;
                item.dateModified = cursor.getLong(2);
                int widthColumn = columns.indexOf(MediaStore.MediaColumns.WIDTH);
                if (widthColumn >= 0) {
                    item.width = cursor.getInt(widthColumn);
                    item.height = cursor.getInt(widthColumn + 1);
                }
                int durationColumn = columns.indexOf(MediaStore.Video.VideoColumns.DURATION);
                if (durationColumn >= 0) {
                    item.duration = cursor.getInt(durationColumn);
                }
                items.add(item);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
    }
}
