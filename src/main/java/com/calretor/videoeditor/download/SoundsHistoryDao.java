/*
 * Records sound items by id in the sounds_history table, together with each item's ver_code. save
 * inserts the item or overwrites its row and returns the previous ver_code, and findById loads a
 * row as a MaterialItem2 carrying only id and ver_code. Each call uses its own database handle and
 * hands it, with the cursor, to closeQuietly.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.tool.SettingsUtil;

public class SoundsHistoryDao extends BaseDao {
    public SoundsHistoryDao(Context context) {
        super(context);
    }

    /**
     * 功能描述：保存对象
     */
    public int save(MaterialItem2 materialItem) {
        int oldDapId = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where _id='%s'", "sounds_history", materialItem.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(SettingsUtil.createTableSql("sounds_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(materialItem);
            // Zero rows means a first save: the row is inserted and the return value stays 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // fromCursor reads the row as it was before this save.
                MaterialItem2 item = fromCursor(cursor);
                db.update("sounds_history", values, " _id = ? ", new String[]{materialItem.getId() + ""});
                oldDapId = item.getVerCode();
            } else {
                db.insert("sounds_history", null, values);
            }
        } catch (Exception e) {
            // If even the retried query fails, the error is printed here and 0 is returned.
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return oldDapId;
    }

    public MaterialItem2 findById(int id) {
        MaterialItem2 material = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "sounds_history", id);
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                material = fromCursor((cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        // findById returns null both when no row has this id and when the read throws.
        return material;
    }

    private ContentValues toContentValues(MaterialItem2 item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        // ver_code is written from the item, so save returns the version the row held before it.
        values.put("ver_code", item.getVerCode());
        return values;
    }

    private MaterialItem2 fromCursor(Cursor cursor) {
        MaterialItem2 item = new MaterialItem2();
        // Only _id and ver_code are filled in; the other MaterialItem2 fields keep whatever a new
        // instance holds.
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setVerCode(cursor.getInt(cursor.getColumnIndex("ver_code")));
        return item;
    }
}
