package com.calretor.videoeditor.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: a handle of their own on the app's database for each call, closed by
 * closeQuietly.
 */
public class BaseDao {
    private final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getWritableDb() {
        return new DownloadDbHelper(context).getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return new DownloadDbHelper(context).getReadableDatabase();
    }

    protected void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
