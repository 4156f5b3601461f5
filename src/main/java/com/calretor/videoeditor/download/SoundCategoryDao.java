/*
 * Tracks a version code per sound category id in the sound_category table, using the same upsert
 * and lookup flow as the music category store. save writes the item's ver_code and returns the one
 * it replaced, and queryVerCode returns the stored code. The private toContentValues and
 * fromCursor map only the _id and ver_code columns, and each public call opens its own database
 * handle.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calretor.videoeditor.entity.CategoryItem;
import com.calretor.videoeditor.tool.SettingsUtil;

public class SoundCategoryDao extends BaseDao {
    public SoundCategoryDao(Context context) {
        super(context);
    }

    /**
     * 功能描述：保存对象
     */
    public int save(CategoryItem materialItem) {
        int oldDapId = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where _id='%s'", "sound_category", materialItem.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(SettingsUtil.createTableSql("sound_category"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(materialItem);
            // For a row already present, fromCursor captures the stored ver_code before update
            // replaces it. Example: with 3 stored and an item carrying 5, the call returns 3 and
            // leaves 5.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                CategoryItem item = fromCursor(cursor);
                db.update("sound_category", values, " _id = ? ", new String[]{materialItem.getId() + ""});
                oldDapId = item.getVerCode();
            } else {
                db.insert("sound_category", null, values);
            }
        } catch (Exception e) {
            // A failed query or write is only printed; the method then returns 0, the same as for
            // a fresh insert.
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return oldDapId;
    }

    public int queryVerCode(int id) {
        CategoryItem item = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "sound_category", id);
            cursor = db.rawQuery(sql, null);
            // A match returns its ver_code directly, and the finally block still closes the cursor
            // and database.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = fromCursor((cursor));
                return item.getVerCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        // No row and a failed query both yield 0.
        return 0;
    }

    private ContentValues toContentValues(CategoryItem item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("ver_code", item.getVerCode());
        return values;
    }

    private CategoryItem fromCursor(Cursor cursor) {
        CategoryItem item = new CategoryItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setVerCode(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return item;
    }
}
