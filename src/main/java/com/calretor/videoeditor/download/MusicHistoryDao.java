/*
 * Keeps a history of songs in the music_history table, keyed by song_id and ordered newest first
 * by last_time. save upserts one song, deleteByPath drops rows by file path, and listRecent pages
 * through the history. toContentValues and fromCursor convert between MusicSong fields and
 * columns. When a song has no songId, the key comes from SongIds.fromPath on its path, and save
 * and toContentValues apply that same rule so the lookup and the written row agree.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.calretor.videoeditor.music.MusicSong;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.NameCheckUtil;
import com.calretor.videoeditor.util.SongIds;

import java.util.ArrayList;
import java.util.Locale;

public class MusicHistoryDao extends BaseDao {
    public MusicHistoryDao(Context context) {
        super(context);
    }

    public void save(MusicSong musicSong) {
        String sql;
        SQLiteDatabase db = getWritableDb();
        // A songId of 0 means there is no id, so the key is derived from the path. This must match
        // toContentValues, or the existing row would not be found and a second row would be
        // inserted.
        if (musicSong.songId == 0) {
            sql = String.format("select * from %s where song_id='%s'", "music_history", SongIds.fromPath(musicSong.path));
        } else {
            sql = String.format("select * from %s where song_id='%s'", "music_history", musicSong.songId);
        }
        Cursor cursor = null;
        try {
            try {
                cursor = db.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // table missing: create it and query again
                db.execSQL(SettingsUtil.createTableSql("music_history"));
                cursor = db.rawQuery(sql, null);
            }
            ContentValues values = toContentValues(musicSong);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The update is keyed by the song_id just written into values, the same key the
                // lookup used, so an existing row is overwritten in every field, including
                // last_time.
                db.update("music_history", values, " song_id = ? ", new String[]{values.getAsString("song_id")});
            } else {
                db.insert("music_history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
    }

    public void deleteByPath(String path) {
        SQLiteDatabase db = getWritableDb();
        String sql = String.format("select * from %s where path=?", "music_history");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(path)});
        try {
            // Every row with this path is deleted, not just the first one the cursor found.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                db.delete("music_history", " path = ? ", new String[]{path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }
    }

    public ArrayList<MusicSong> listRecent(int index, int end) {
        ArrayList<MusicSong> songs = new ArrayList<MusicSong>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDb();
            // SQLite reads limit a,b as offset a and count b, so end is a row count:
            // listRecent(20, 10) gives the 21st to 30th most recent songs. Locale.US keeps the
            // numbers in ASCII digits.
            String sql = String.format(Locale.US, "select * from %s order by %s desc limit %d,%d",
                    "music_history", "last_time", index, end);
            cursor = db.rawQuery(sql, null);
            // An empty table gives an empty list. If a read fails partway, the list keeps the
            // songs added before the failure.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                MusicSong item = fromCursor((cursor));
                songs.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(db, cursor);
        }

        return songs;
    }

    private ContentValues toContentValues(MusicSong song) {
        ContentValues values = new ContentValues();
        values.put("name", song.name);
        values.put("artist", song.artist);
        values.put("time", song.time);
        values.put("duration", song.duration);
        values.put("album_artist", song.albumArtist);
        values.put("express", song.express);
        values.put("music_name", song.musicName);
        values.put("music_express", song.musicExpress);
        if (song.songId == 0) {
            values.put("song_id", SongIds.fromPath(song.path));
        } else {
            values.put("song_id", song.songId);
        }
        values.put("album_id", song.albumId);
        values.put("path", song.path);
        values.put("type", song.type ? 1 : 0);
        // isplay is always stored as 0, so rows written here read back with isplay false.
        values.put("isplay", 0);
        values.put("file_state", song.fileState);
        values.put("last_time", song.last_time);
        return values;
    }

    private MusicSong fromCursor(Cursor cursor) {
        MusicSong item = new MusicSong();
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.artist = cursor.getString(cursor.getColumnIndex("artist"));
        item.time = cursor.getString(cursor.getColumnIndex("time"));
        item.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        item.albumArtist = cursor.getString(cursor.getColumnIndex("album_artist"));
        item.express = cursor.getString(cursor.getColumnIndex("express"));
        item.musicName = cursor.getString(cursor.getColumnIndex("music_name"));
        item.musicExpress = cursor.getString(cursor.getColumnIndex("music_express"));
        String songStr = cursor.getString(cursor.getColumnIndex("song_id"));
        // The column is read as text. Only a value NameCheckUtil.isNumeric accepts is parsed to a
        // long; any other value gives songId 0, the same no-id marker that save replaces with a
        // path-derived key.
        if (NameCheckUtil.isNumeric(songStr)) {
            item.songId = Long.parseLong(songStr);
        } else {
            item.songId = 0;
        }
        item.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        item.path = cursor.getString(cursor.getColumnIndex("path"));
        // type and isplay are stored as 1 or 0, and any nonzero value reads back as true.
        item.type = cursor.getInt(cursor.getColumnIndex("type")) == 0 ? false : true;
        item.isplay = cursor.getInt(cursor.getColumnIndex("isplay")) == 0 ? false : true;
        item.fileState = cursor.getInt(cursor.getColumnIndex("file_state"));
        item.last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
        return item;
    }
}
