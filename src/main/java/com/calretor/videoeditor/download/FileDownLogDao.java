/*
 * Keeps a per-material download log in the SQLite table "filedownlog": rows become DownloadTask or
 * MaterialItem2 objects, and task state is written back. Every synchronized method opens its own
 * connection from DownloadDbHelper and wraps its work in a transaction. In finally it closes its
 * cursor, ends any open transaction through endOpenTransaction and closes the connection. Rows are
 * addressed either by the integer material_id or by the string material_giphy, chosen by
 * materialType 12 or by materialCategory. loadAllMaterials, loadCompletedGiphyMaterials and
 * listCompletedWithGiphy clear the application's shared material id list, and only
 * loadAllMaterials refills it. saveDownloadInfo calls maxMaterialId to number new entries.
 */
package com.calretor.videoeditor.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;
import com.calretor.videoeditor.tool.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The methods shown get each connection from static DownloadDbHelper calls. synchronized locks
 * only this DAO instance, so methods on two different instances do not exclude each other.
 */
public class FileDownLogDao extends BaseDao {

	/**
	 * The context only goes to BaseDao; the database work below does not use it.
	 */
	public FileDownLogDao(Context context) {
		super(context);
	}
	/** Ends a transaction that an error left open, so the connection is not kept locked. */
	private static void endOpenTransaction(SQLiteDatabase db) {
		// Calling endTransaction with no open transaction throws, so the check makes this a no-op
		// when the method already ended the transaction after success. If setTransactionSuccessful
		// was never reached, ending here rolls back.
		if (db.inTransaction()) {
			db.endTransaction();
		}
	}

	//解析：获取本地数据库中所有素材
	/*
	功能：
		1. 从数据库读取所有素材信息（通过 `Cursor` 遍历结果集）。
		2. 将每条记录封装为 `DownloadTask` 对象。
		3. 以 `materialID`（类型 12 时为 `materialGiphyId`）为 key 存入 `Hashtable` 返回。


	核心技术：
		1.  cursor查询：query() ,遍历：moveToFirst(), moveToNext(), 索引取字段：getString(index)/getInt(index)
		2. android 数据库事务

	 */
	public synchronized Hashtable<String , DownloadTask> loadAllMaterials(){
		// Returns null on any error. The id list is cleared before reading, so an error in the
		// middle of the loop leaves that list partly refilled.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			Hashtable<String , DownloadTask> downlogHashtable = new Hashtable<String, DownloadTask>();
			VideoEditorApplication.getInstance().getMaterialIds().clear();
			try {

				db = DownloadDbHelper.getReadableDb();
				db.beginTransaction();
				// The order of this projection fixes every index read below: 0 is downpath, 18 is
				// downstate and 22 is material_giphy. Inserting a column in the middle shifts all
				// later getX indexes.
				cursor = db
					.query("filedownlog",
							new String[] { "downpath", "savepath", "icon",
									"savename", "material_name",
									"material_id","music_id", "material_type",
									"material_vercode", "material_price",
									"material_paper","material_detail", "material_pub_time",
									"material_is_new", "material_pic",
									"material_sort", "filesize",
									"downlength", "downstate",  "downstateheader",
									"is_first_url", "log_id", "material_giphy" }, null, null,
							null, null, null, null);
			// Push all items to the Hashtable starting with the first
			int rowcount = cursor.getCount();
			// With an empty table rowcount is 0 and the loop never runs, so the result is an empty
			// Hashtable, not null.
			cursor.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				DownloadTask downloadLog = new DownloadTask();
				downloadLog.zipUrl = cursor.getString(0);
				downloadLog.sFilePath = cursor.getString(1);
				downloadLog.materialIcon = cursor.getString(2);
				downloadLog.sFileName = cursor.getString(3);
				downloadLog.materialName = cursor.getString(4);
				// The id is stored as an integer and handed out as a string, for example 305
				// becomes "305". It is used that way as a Hashtable key.
				downloadLog.materialID = cursor.getInt(5)+"";
				downloadLog.musicID = cursor.getInt(6);
				downloadLog.materialType = cursor.getInt(7);
				downloadLog.materialVerCode = cursor.getInt(8);
				downloadLog.materialPrice = cursor.getDouble(9);
				downloadLog.materialPaper = cursor.getString(10);
				downloadLog.materialDetail = cursor.getString(11);
				downloadLog.materialPubTime = cursor.getString(12);
				downloadLog.materialIsNew = cursor.getInt(13);
				downloadLog.materialPic = cursor.getString(14);
				downloadLog.materialSort = cursor.getInt(15);
				downloadLog.fileSize = cursor.getInt(16);
				downloadLog.downloadLength = cursor.getInt(17);
				downloadLog.state = cursor.getInt(18);
				downloadLog.downloadstateHeader = cursor.getInt(19);
				downloadLog.isFirstUrl = cursor.getInt(20);
				downloadLog.logId = cursor.getString(21);
				// If reading the giphy column fails, the row still loads with an empty giphy id
				// instead of failing the whole load.
				try{
					downloadLog.materialGiphyId = cursor.getString(22);
				}catch(Exception e){
					downloadLog.materialGiphyId="";
					e.printStackTrace();
				}

				// Hashtable.put throws on a null key, and type-12 rows are keyed by this value, so
				// null has to become "" first.
				if(downloadLog.materialGiphyId == null ){
					downloadLog.materialGiphyId = "";
				}
				// States 0 and -1 become 1 only in the returned object; the stored row keeps its
				// value until it is written back.
				if(downloadLog.state == 0 || downloadLog.state == -1){
					downloadLog.state = 1;
				}

				// Type-12 rows are keyed by giphy id and all other types by numeric id. A later
				// row with the same key replaces the earlier one. For example, two type-12 rows
				// whose giphy id is empty both map to "", and only the last survives.
				downlogHashtable.put(downloadLog.materialType != 12 ? downloadLog.materialID : downloadLog.materialGiphyId, downloadLog);
				// The contains check keeps each id once in the shared list. The id is picked by
				// materialCategory here, not by materialType as for the table key.
				if(!VideoEditorApplication.getInstance().getMaterialIds().contains(downloadLog.materialCategory == 0 ? downloadLog.materialID : downloadLog.materialGiphyId))  {
					VideoEditorApplication.getInstance().getMaterialIds().add(downloadLog.materialCategory == 0 ? downloadLog.materialID : downloadLog.materialGiphyId);
				}
				cursor.moveToNext();
			}
			// The transaction is committed and ended here, so the finally block finds nothing
			// open.
			db.setTransactionSuccessful();
			db.endTransaction();
			} catch (Exception e) {
				// Any failure returns null rather than a partial table, so callers must handle
				// null apart from an empty result.
				e.printStackTrace();
				return null;
			}

			return downlogHashtable;
		}finally{

			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}

	}

	public synchronized Hashtable<String , DownloadTask> loadCompletedGiphyMaterials(){
		// Scans every row but keeps only rows with a non-empty giphy id and downstate 3, keyed by
		// giphy id. It clears the shared id list and adds nothing to it.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			Hashtable<String , DownloadTask> downlogHashtable = new Hashtable<String, DownloadTask>();
			VideoEditorApplication.getInstance().getMaterialIds().clear();
			try {

				db = DownloadDbHelper.getReadableDb();
				db.beginTransaction();
				cursor = db
					.query("filedownlog",
							new String[] { "downpath", "savepath", "icon",
									"savename", "material_name",
									"material_id","music_id", "material_type",
									"material_vercode", "material_price",
									"material_paper","material_detail", "material_pub_time",
									"material_is_new", "material_pic",
									"material_sort", "filesize",
									"downlength", "downstate",  "downstateheader",
									"is_first_url", "log_id", "material_giphy" }, null, null,
							null, null, null, null);
			// Push all items to the Hashtable starting with the first
			int rowcount = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < rowcount; i++) {
				String materialGiphyId = "";
				try{
					materialGiphyId = cursor.getString(22);
				}catch(Exception e){
					e.printStackTrace();
				}

				if(materialGiphyId == null ){
					materialGiphyId = "";
				}
				// Index 18 is downstate, and 3 is the state the listCompleted queries select. The
				// cursor must advance before continue, or the loop counter moves on while the
				// cursor stays on the same row.
				if(TextUtils.isEmpty(materialGiphyId) || cursor.getInt(18) != 3){
				 	cursor.moveToNext();
				 	continue;
				}
				DownloadTask downloadLog = new DownloadTask();
				downloadLog.zipUrl = cursor.getString(0);
				downloadLog.sFilePath = cursor.getString(1);
				downloadLog.materialIcon = cursor.getString(2);
				downloadLog.sFileName = cursor.getString(3);
				downloadLog.materialName = cursor.getString(4);
				downloadLog.materialID = cursor.getInt(5)+"";
				downloadLog.musicID = cursor.getInt(6);
				downloadLog.materialType = cursor.getInt(7);
				downloadLog.materialVerCode = cursor.getInt(8);
				downloadLog.materialPrice = cursor.getDouble(9);
				downloadLog.materialPaper = cursor.getString(10);
				downloadLog.materialDetail = cursor.getString(11);
				downloadLog.materialPubTime = cursor.getString(12);
				downloadLog.materialIsNew = cursor.getInt(13);
				downloadLog.materialPic = cursor.getString(14);
				downloadLog.materialSort = cursor.getInt(15);
				downloadLog.fileSize = cursor.getInt(16);
				downloadLog.downloadLength = cursor.getInt(17);
				downloadLog.state = cursor.getInt(18);
				downloadLog.downloadstateHeader = cursor.getInt(19);
				downloadLog.isFirstUrl = cursor.getInt(20);
				downloadLog.logId = cursor.getString(21);
				downloadLog.materialGiphyId = materialGiphyId;
				if(downloadLog.state == 0 || downloadLog.state == -1){
					downloadLog.state = 1;
				}

				// Rows that share a giphy id overwrite each other, so the last one read wins.
				downlogHashtable.put(downloadLog.materialGiphyId, downloadLog);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return downlogHashtable;
		}finally{

			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}

	}


	public synchronized void saveDownloadInfo(DownloadTask downloaded) {
		// db.replace runs INSERT OR REPLACE, so an existing row that clashes on a unique key of
		// the table is replaced. "material_id" is only the null-column hack used when the values
		// are empty. On any error the change is rolled back and the exception only printed.
		SQLiteDatabase db = null;
		try {
			db = DownloadDbHelper.getWritableDb();
			db.beginTransaction();
			// For a nonzero category the caller's task gets a new id, the highest id of its type
			// plus one, read inside this same transaction. For example, a type-12 max of 1200004
			// gives "1200005". With no type-12 rows, maxMaterialId returns 1200000 and the id
			// becomes "1200001".
			if(downloaded.materialCategory != 0){
				downloaded.materialID = "" + (maxMaterialId(db, downloaded.materialType) + 1);
			}
			ContentValues cv = new ContentValues();
			cv.put("downpath", downloaded.zipUrl);
			cv.put("savepath", downloaded.sFilePath);
			cv.put("icon", downloaded.materialIcon);
			cv.put("savename", downloaded.sFileName);
			cv.put("material_name", downloaded.materialName);
			// A non-numeric materialID such as "" makes parseInt throw. The catch then leaves the
			// transaction unmarked, so nothing is written.
			cv.put("material_id", Integer.parseInt(downloaded.materialID));
			cv.put("music_id", downloaded.musicID);
			cv.put("material_type", downloaded.materialType);
			cv.put("material_vercode", downloaded.materialVerCode);
			cv.put("material_price", downloaded.materialPrice);
			cv.put("material_paper", downloaded.materialPaper);
			cv.put("material_detail", downloaded.materialDetail);
			cv.put("material_pub_time", downloaded.materialPubTime);
			cv.put("material_is_new", downloaded.materialIsNew);
			cv.put("material_pic", downloaded.materialPic);
			cv.put("material_sort", downloaded.materialSort);
			cv.put("item_list", downloaded.itemList);
			cv.put("filesize", downloaded.fileSize);
			cv.put("downlength", downloaded.downloadLength);
			cv.put("downstate", downloaded.state);
			cv.put("downstateheader", downloaded.downloadstateHeader);
			cv.put("is_first_url", downloaded.isFirstUrl);
			cv.put("log_id", downloaded.logId);
			// The caller's object is also changed to "", so a null giphy id is never stored.
			if(downloaded.materialGiphyId == null ){
				downloaded.materialGiphyId = "";
			}
			cv.put("material_giphy",downloaded.materialGiphyId);
			db.replace("filedownlog", "material_id", cv);
			// There is no explicit endTransaction here. endOpenTransaction in finally ends the
			// marked transaction, which commits it.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}




	public synchronized void updateProgress(DownloadTask downloaded) {
		// Writes back only the progress and state fields of an existing row. If execSQL throws,
		// the transaction is never marked and is rolled back in finally.
		SQLiteDatabase db = null;
		try {
			db = DownloadDbHelper.getWritableDb();
			db.beginTransaction();
			if(downloaded.materialGiphyId == null){
				downloaded.materialGiphyId = "";
			}
			// The row is matched by giphy id (material_giphy) when materialCategory is nonzero, and
			// by material id otherwise. Only progress and state columns change, and a key with no
			// matching row updates nothing.
			String updateSQL = "update filedownlog set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, material_sort=? ,downstateheader=? where " + (downloaded.materialCategory == 0 ? "material_id" : "material_giphy") + "=?";
			// The argument order must follow the placeholders in updateSQL: the seven SET values
			// first, then the key of the WHERE clause.
			db.execSQL(updateSQL, new Object[]{
					downloaded.downloadLength,
					downloaded.fileSize,
					downloaded.state,
					downloaded.isFirstUrl,
					downloaded.logId,
					downloaded.materialSort,
					downloaded.downloadstateHeader,
					downloaded.materialCategory == 0 ? downloaded.materialID : downloaded.materialGiphyId
			});
			// 进行事务标记（能够进行事务的提交）
			db.setTransactionSuccessful();
			// Ended explicitly on success, so endOpenTransaction in finally does nothing.
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}

	/**
	 * Returns the first matching row, or null when none matches or on error. Price, paper, detail,
	 * sort and giphy id are not in this projection, so this method does not set them on the task.
	 */
	public synchronized DownloadTask queryByMaterialId(int materialID) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DownloadDbHelper.getReadableDb();
			db.beginTransaction();
			cursor = db
					.query("filedownlog",
							new String[] { "downpath", "savepath", "icon",
									"savename", "material_name",
									"material_id","music_id", "material_type",
									"material_vercode",
									"filesize",	"downlength", "downstate",
									"downstateheader", "is_first_url","log_id" }, "material_id = ?",
							new String[] { String.valueOf(materialID) }, null,
							null, null, null);
			Logger.log("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
			DownloadTask downloadLog = null;
			// If several rows share the id, only the one the cursor puts first is used. The query
			// sets no order.
			if (cursor.getCount() != 0) {

				downloadLog = new DownloadTask();
				cursor.moveToFirst();

				downloadLog.zipUrl = cursor.getString(0);
				downloadLog.sFilePath = cursor.getString(1);
				downloadLog.materialIcon = cursor.getString(2);
				downloadLog.sFileName = cursor.getString(3);
				downloadLog.materialName = cursor.getString(4);
				downloadLog.materialID = cursor.getInt(5)+"";
				downloadLog.musicID = cursor.getInt(6);
				downloadLog.materialType = cursor.getInt(7);
				downloadLog.materialVerCode = cursor.getInt(8);
				downloadLog.fileSize = cursor.getInt(9);
				downloadLog.downloadLength = cursor.getInt(10);
				downloadLog.state = cursor.getInt(11);
				downloadLog.downloadstateHeader = cursor.getInt(12);
				downloadLog.isFirstUrl = cursor.getInt(13);
				downloadLog.logId = cursor.getString(14);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return downloadLog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}

	/**
	 * Same as queryByMaterialId but matches on material_giphy, with the giphy id read from index
	 * 15 and null turned into "".
	 */
	public synchronized DownloadTask queryByGiphyId(String giphyId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DownloadDbHelper.getReadableDb();
			db.beginTransaction();
			cursor = db
					.query("filedownlog",
							new String[] { "downpath", "savepath", "icon",
									"savename", "material_name",
									"material_id","music_id", "material_type",
									"material_vercode",
									"filesize",	"downlength", "downstate",
									"downstateheader", "is_first_url","log_id", "material_giphy" }, "material_giphy = ?",
							new String[] { giphyId }, null,
							null, null, null);
			Logger.log("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
			DownloadTask downloadLog = null;
			if (cursor.getCount() != 0) {

				downloadLog = new DownloadTask();
				cursor.moveToFirst();

				downloadLog.zipUrl = cursor.getString(0);
				downloadLog.sFilePath = cursor.getString(1);
				downloadLog.materialIcon = cursor.getString(2);
				downloadLog.sFileName = cursor.getString(3);
				downloadLog.materialName = cursor.getString(4);
				downloadLog.materialID = cursor.getInt(5)+"";
				downloadLog.musicID = cursor.getInt(6);
				downloadLog.materialType = cursor.getInt(7);
				downloadLog.materialVerCode = cursor.getInt(8);
				downloadLog.fileSize = cursor.getInt(9);
				downloadLog.downloadLength = cursor.getInt(10);
				downloadLog.state = cursor.getInt(11);
				downloadLog.downloadstateHeader = cursor.getInt(12);
				downloadLog.isFirstUrl = cursor.getInt(13);
				downloadLog.logId = cursor.getString(14);
				try{
					downloadLog.materialGiphyId = cursor.getString(15);
				}catch(Exception e){
					downloadLog.materialGiphyId="";
					e.printStackTrace();
				}

				if(downloadLog.materialGiphyId == null ){
					downloadLog.materialGiphyId = "";
				}
			} else {
				cursor.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return downloadLog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}

	public synchronized void deleteByMaterialId(int materialId){
		// Removes every row with this material_id, whatever its type. An exception is dropped
		// without logging, and endOpenTransaction then rolls the delete back.
		SQLiteDatabase db = null;
		try {
			db = DownloadDbHelper.getWritableDb();
			db.beginTransaction();
			String delSql = "delete from filedownlog where material_id=?";
			db.execSQL(delSql, new Object[] {materialId});
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}
	public synchronized void deleteByGiphyId(String giphyId){
		// Removes every row with this giphy id. Passing "" also removes all rows that
		// saveDownloadInfo stored with a null or empty giphy id.
		SQLiteDatabase db = null;
		try {
			db = DownloadDbHelper.getWritableDb();
			db.beginTransaction();
			String delSql = "delete from filedownlog where material_giphy=?";
			db.execSQL(delSql, new Object[] {giphyId});
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}

	/**
	 * Retrieve all completed items of the given material type, highest sort value first
	 *
	 * @param materialType
	 * @return the items, or null on a database error
	 */
	public synchronized List<MaterialItem2> listCompletedByType(
			int materialType) {
		// Only rows with downstate 3 match, sorted by material_sort from highest to lowest. An
		// error is reported to DownloadDbHelper.onDatabaseError with the connection, which is null
		// if opening it failed.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			List<MaterialItem2> itemList = new ArrayList<MaterialItem2>();
			db = DownloadDbHelper.getReadableDb();
			db.beginTransaction();

			// 从cursor中获取所需的信息
			cursor = db.query("filedownlog", new String[] { "material_sort",
							"material_id", "music_id","icon", "material_name", "material_type",
							"material_vercode", "material_price",
							"material_pub_time", "material_is_new",
							"material_paper",
							"material_detail", "material_pic", "savepath"},
					"material_type=? and downstate=? ",
					new String[] { materialType + "", "3" }, null, null,
					"material_sort desc", null);

			int size = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < size; i++) {
				MaterialItem2 downloadInfo = new MaterialItem2();
				downloadInfo.setMaterialSort(cursor.getInt(0));
				downloadInfo.setId(cursor.getInt(1));
				downloadInfo.setMusicId(cursor.getInt(2));
				downloadInfo.setMaterialIcon(cursor.getString(3));
				downloadInfo.setMaterialName(cursor.getString(4));
				downloadInfo.setMaterialType(cursor.getInt(5));
				downloadInfo.setVerCode(cursor.getInt(6));
				downloadInfo.setPrice(cursor.getFloat(7));
				downloadInfo.setPubTime(cursor.getString(8));
				downloadInfo.setIsNew(cursor.getInt(9));
				downloadInfo.setMaterialPaper(cursor.getString(10));
				downloadInfo.setMaterialDetail(cursor.getString(11));
				downloadInfo.setMaterialPic(cursor.getString(12));
				// Types 4 and 7 get the path of an audio file inside the material's folder. For
				// example, savepath "/m" and id 12 give "/m/12material/audio.mp3", with the
				// platform separator. Every other type gets "".
				if(materialType == 4 || materialType == 7){
					downloadInfo.setSavePath(cursor.getString(13) + File.separator + downloadInfo.getId() + "material" + File.separator + "audio.mp3");
				}else{
					downloadInfo.setSavePath("");
				}


				itemList.add(downloadInfo);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return itemList;
		} catch (Exception e) {
			e.printStackTrace();
			DownloadDbHelper.onDatabaseError(db);
			return null;
		} finally {
			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}
	}

	/**
	 * Simplified local material information
	 * @param materialType
	 * @return the items, empty on a database error
	 */
	public synchronized List<MaterialItem2> listCompletedLocalByType( int materialType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The list exists before the try, so an error clears it and an empty list is returned,
		// never null.
		List<MaterialItem2> downloadInfoList = new ArrayList<MaterialItem2>();
		try {
			db = DownloadDbHelper.getReadableDb();
			db.beginTransaction();
			cursor = db.query("filedownlog", new String[]{
							"material_id", "music_id", "material_name", "icon","material_type", "savepath", "item_list" },
					"material_type=? and downstate=?",
					new String[] { materialType + "", "3"}, null, null,
					"material_sort desc", null);

			int size = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				MaterialItem2 downloadInfo = new MaterialItem2();

				// Columns are looked up by name here, so reordering the projection does not break
				// these reads.
				downloadInfo.setId(cursor.getInt(cursor.getColumnIndex("material_id")));
				downloadInfo.setMusicId(cursor.getInt(cursor.getColumnIndex("music_id")));
				downloadInfo.setMaterialName(cursor.getString(cursor.getColumnIndex("material_name")));
				downloadInfo.setMaterialIcon(cursor.getString(cursor.getColumnIndex("icon")));
				downloadInfo.setMaterialType(cursor.getInt(cursor.getColumnIndex("material_type")));
				// Unlike listCompletedByType, this is the material's folder with a trailing
				// separator, for example "/m/12material/", and it is set for every type.
				downloadInfo.setSavePath(cursor.getString(cursor.getColumnIndex("savepath")) + File.separator + downloadInfo.getId() + "material" + File.separator);
				downloadInfo.setItemList(cursor.getString(cursor.getColumnIndex("item_list")));

				downloadInfoList.add(downloadInfo);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			downloadInfoList.clear();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				endOpenTransaction(db);
				db.close();
			}
		}

		return downloadInfoList;
	}


	public synchronized List<DownloadTask> listCompletedWithGiphy() {
		// Applies the same filter as loadCompletedGiphyMaterials, non-empty giphy id and downstate
		// 3, but returns a list. It keeps cursor order and keeps rows with duplicate ids. It
		// returns null on error and clears the shared id list without refilling it.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			List<DownloadTask> downloadlist = new ArrayList<DownloadTask>();
			VideoEditorApplication.getInstance().getMaterialIds().clear();
			try {

				db = DownloadDbHelper.getReadableDb();
				db.beginTransaction();
				cursor = db
						.query("filedownlog",
								new String[] { "downpath", "savepath", "icon",
										"savename", "material_name",
										"material_id","music_id", "material_type",
										"material_vercode", "material_price",
										"material_paper","material_detail", "material_pub_time",
										"material_is_new", "material_pic",
										"material_sort", "filesize",
										"downlength", "downstate",  "downstateheader",
										"is_first_url", "log_id", "material_giphy" }, null, null,
								null, null, null, null);
				// Push all items to the list starting with the first
				int rowcount = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < rowcount; i++) {
					String materialGiphyId = "";
					try{
						materialGiphyId = cursor.getString(22);
					}catch(Exception e){
						e.printStackTrace();
					}

					if(materialGiphyId == null ){
						materialGiphyId = "";
					}
					// Advancing before continue keeps the cursor in step with the loop counter,
					// the same as in loadCompletedGiphyMaterials.
					if(TextUtils.isEmpty(materialGiphyId) || cursor.getInt(18) != 3){
						cursor.moveToNext();
						continue;
					}
					DownloadTask downloadLog = new DownloadTask();
					downloadLog.zipUrl = cursor.getString(0);
					downloadLog.sFilePath = cursor.getString(1);
					downloadLog.materialIcon = cursor.getString(2);
					downloadLog.sFileName = cursor.getString(3);
					downloadLog.materialName = cursor.getString(4);
					downloadLog.materialID = cursor.getInt(5)+"";
					downloadLog.musicID = cursor.getInt(6);
					downloadLog.materialType = cursor.getInt(7);
					downloadLog.materialVerCode = cursor.getInt(8);
					downloadLog.materialPrice = cursor.getDouble(9);
					downloadLog.materialPaper = cursor.getString(10);
					downloadLog.materialDetail = cursor.getString(11);
					downloadLog.materialPubTime = cursor.getString(12);
					downloadLog.materialIsNew = cursor.getInt(13);
					downloadLog.materialPic = cursor.getString(14);
					downloadLog.materialSort = cursor.getInt(15);
					downloadLog.fileSize = cursor.getInt(16);
					downloadLog.downloadLength = cursor.getInt(17);
					downloadLog.state = cursor.getInt(18);
					downloadLog.downloadstateHeader = cursor.getInt(19);
					downloadLog.isFirstUrl = cursor.getInt(20);
					downloadLog.logId = cursor.getString(21);
					downloadLog.materialGiphyId = materialGiphyId;
					//重新置位：状态 0 或 -1 改为 1
					if(downloadLog.state == 0 || downloadLog.state == -1){
						downloadLog.state = 1;
					}
					downloadlist.add(downloadLog);
					cursor.moveToNext();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return downloadlist;
		}finally{

			if( cursor != null ){
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if( db != null ) {
				endOpenTransaction(db);
				db.close();
			}
		}

	}
	//获取某类已下载素材的下一个排序值：最大排序值 + 1，出错时返回 0
	 public int nextSortOrder(int type){
		// Not synchronized and opens no transaction. For example, completed rows of the type with
		// sorts 3 and 7 give 8.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int sort = 0;
		try {
			db = DownloadDbHelper.getReadableDb();
			cursor = db.rawQuery("select max(material_sort) from filedownlog where material_type=? and downstate=?",
					new String[]{type + "", "3"});
			cursor.moveToFirst();
			sort = cursor.getInt(0);
			sort++;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (db != null) {
				db.close();
			}
		}
		return sort;
	}

	public int maxMaterialId(SQLiteDatabase db2 , int type){
			// When db2 is given, that connection is used and left open for its owner;
			// saveDownloadInfo passes its own transaction's connection this way. With null, a
			// connection is opened here and closed after the read. Ids equal to 2147483647, the
			// int maximum, are left out of the max, so adding one to the result cannot overflow.
			SQLiteDatabase db ;
			Cursor cursor = null;
			boolean needClose = false;
			int maxId = 0;
			try{
				if(db2 == null){
					db = DownloadDbHelper.getReadableDb();
					needClose = true;
				}else{
					db = db2;
				}
				cursor = db.rawQuery("select max(material_id) from filedownlog where material_type=? and material_id <2147483647",
						new String[]{""+type});
				cursor.moveToFirst();
				maxId = cursor.getInt(0);
				cursor.close();
				if(db != null && needClose){
					db.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// 0 means no rows of the type, or an error. For type 12 it becomes 1200000, so type-12
			// ids start at 1200001. Other types start at 1.
			if(maxId == 0 && type == 12){
				maxId = 1200000;
			}
			return maxId;
		}

}
