/*
 * Keeps one row per material id in the material_theme_history table. save inserts a row or
 * overwrites it with is_new cleared, and returns the flag the row held before; findById reads one
 * row back. Both methods map rows through the private toContentValues and fromCursor pair. Each
 * call opens its own database handle and passes it, with its cursor, to closeQuietly when done.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.tool.SettingsUtil;

public class MaterialThemeDao extends BaseDao {
    public MaterialThemeDao(Context context) {
        super(context);
    }

    /**
     * 功能描述：保存对象
     */
    public int save(MaterialItem2 materialItem) {
        int oldDapId = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        // The id goes into the query as a quoted literal, while the update below matches the same
        // id through a bound argument.
        String sql = String.format("select * from %s where _id='%s'", "material_theme_history", materialItem.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(SettingsUtil.createTableSql("material_theme_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(materialItem);
            // An existing row has its old is_new captured before it is overwritten. Example: a row
            // holding is_new 1 makes this call return 1 and leaves 0 stored, so a second save
            // returns 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                MaterialItem2 item = fromCursor(cursor);
                db.update("material_theme_history", values, " _id = ? ", new String[]{materialItem.getId() + ""});
                oldDapId = item.getIsNew();
            } else {
                db.insert("material_theme_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return oldDapId;
    }

    public MaterialItem2 findById(int id) {
        MaterialItem2 item = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "material_theme_history", id);
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = fromCursor((cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return item;
    }

    private ContentValues toContentValues(MaterialItem2 item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        // is_new is always written as 0, whatever the item holds.
        values.put("is_new", 0);
        return values;
    }

    private MaterialItem2 fromCursor(Cursor cursor) {
        MaterialItem2 item = new MaterialItem2();
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")));
        return item;
    }
}
