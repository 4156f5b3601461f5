package com.calretor.videoeditor.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.tool.SettingsUtil;

/**
 * The app's local database: the download log (filedownlog) is made with it; the DAOs' other
 * tables are made when first written. Every get hands out a handle of its own, which the caller
 * closes when done.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;

    DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SettingsUtil.createTableSql("filedownlog"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase getReadableDb() {
        return new DownloadDbHelper(VideoEditorApplication.appContext).getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb() {
        return new DownloadDbHelper(VideoEditorApplication.appContext).getWritableDatabase();
    }

    /** After a failed read or write: rolls back the transaction the caller left open. */
    public static void onDatabaseError(SQLiteDatabase db) {
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }
}
