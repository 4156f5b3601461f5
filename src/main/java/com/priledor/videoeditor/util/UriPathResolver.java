package com.priledor.videoeditor.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.tool.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Turns the Uris other apps hand over (shared streams, viewed files) into file paths, and tells
 * which paths the editor must not take.
 */
public class UriPathResolver {

    private static final String[] MUSIC_EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav"};

    /**
     * The file path behind a file or content Uri (media store items and their documents, files on
     * the primary storage), or null when the provider does not name a file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (parts.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(parts[0])
                        ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri table = "image".equals(parts[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(context, ContentUris.withAppendedId(table, Long.parseLong(parts[1])));
            }
            return null;
        }
        return queryDataColumn(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whether a path lies in the app's own private data: another app could hand such a path over
     * to get the app's files exported. With showToast the user is told the file can't be used.
     */
    public static boolean isPathBlocked(Context context, String path, boolean showToast) {
        boolean blocked;
        try {
            String file = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            blocked = file.equals(dataDir) || file.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            blocked = true;
        }
        if (blocked && showToast) {
            ToastUtil.show(R.string.file_path_not_allowed);
        }
        return blocked;
    }

    /** Whether an audio file name is left out of the music lists: it is not a type they play. */
    public static boolean isExcluded(String name) {
        if (name == null) {
            return true;
        }
        String lower = name.toLowerCase(Locale.US);
        for (String extension : MUSIC_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return false;
            }
        }
        return true;
    }
}
