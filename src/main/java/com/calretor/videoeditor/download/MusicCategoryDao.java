/*
 * Stores a version code per music category id in the music_category table. save upserts the row
 * with the item's ver_code and returns the code it replaced, and queryVerCode reads the stored
 * code back. Rows are mapped through toContentValues and fromCursor, and each call opens and
 * closes its own database handle.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calretor.videoeditor.entity.CategoryItem;
import com.calretor.videoeditor.tool.SettingsUtil;

public class MusicCategoryDao extends BaseDao {
    public MusicCategoryDao(Context context) {
        super(context);
    }

    /**
     * 功能描述：保存对象
     */
    public int save(CategoryItem materialItem) {
        int oldDapId = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where _id='%s'", "music_category", materialItem.getId());
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(SettingsUtil.createTableSql("music_category"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(materialItem);
            // The old ver_code is read before the update overwrites it; a newly inserted row
            // leaves the return value at 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                CategoryItem item = fromCursor(cursor);
                db.update("music_category", values, " _id = ? ", new String[]{materialItem.getId() + ""});
                oldDapId = item.getVerCode();
            } else {
                db.insert("music_category", null, values);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so 0 also comes back when the save failed.
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
        return oldDapId;
    }

    /**
     * 功能描述：按照id取得版本号
     */
    public int queryVerCode(int id) {
        CategoryItem item = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            String sql = String.format("select * from %s where _id='%s'", "music_category", id);
            cursor = db.rawQuery(sql, null);
            // Returning inside the try still runs the finally block, so the cursor and database
            // reach closeQuietly on this path too.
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
        // Reached when no row matches or the query throws, so a stored ver_code of 0 cannot be
        // told apart from a missing category.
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
