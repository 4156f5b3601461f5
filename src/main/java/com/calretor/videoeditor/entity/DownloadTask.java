package com.calretor.videoeditor.entity;

import java.io.Serializable;

/**
 * One material download: where it comes from and goes to, the material's details and the
 * download's progress and state. A row of the download log (FileDownLogDao).
 */
public class DownloadTask implements Serializable {
	public String materialID;
	public String materialGiphyId;
	public String sFileName;
	public String sFilePath;
	public String zipUrl;
	public String materialIcon;
	public String materialName;
	public String materialPaper;
	public String materialDetail;
	public String materialPubTime;
	public String materialPic;
	public String logId;
	public String itemList;
	public int state;
	public int fileSize;
	public int downloadLength;
	public int materialVerCode;
	public int musicID;
	public int materialType;
	public int materialIsNew;
	public int materialSort;
	public int downloadstateHeader;
	public int isFirstUrl;
	/** 0 for store materials; any other value for GIFs, which get an id of their own when saved. */
	public int materialCategory;
	public double materialPrice;
	/** The version of the material already on the device when this download is an update (0 otherwise). */
	public int materialOldVerCode;

	public DownloadTask() {
	}

	/**
	 * A new download as the material lists queue it, the fields in the order the lists pass them.
	 * updateOrder, extra1, extra2 (the lists pass null) and updateMark ("supdate" for an update)
	 * are not kept.
	 */
	public DownloadTask(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
			String sFileName, int downloadLength, String materialName, String materialIcon, String materialID,
			int musicID, int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
			String materialPaper, String materialDetail, String materialPubTime, int materialIsNew,
			String materialPic, int updateOrder, String itemList, int materialSort, int state, int isFirstUrl,
			String logId, String extra1, String extra2, String updateMark) {
		this.materialCategory = materialCategory;
		this.materialGiphyId = materialGiphyId;
		this.zipUrl = zipUrl;
		this.sFilePath = sFilePath;
		this.sFileName = sFileName;
		this.downloadLength = downloadLength;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.itemList = itemList;
		this.materialSort = materialSort;
		this.state = state;
		this.isFirstUrl = isFirstUrl;
		this.logId = logId;
	}

	/** The same without the update mark (a GIF download). */
	public DownloadTask(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
			String sFileName, int downloadLength, String materialName, String materialIcon, String materialID,
			int musicID, int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
			String materialPaper, String materialDetail, String materialPubTime, int materialIsNew,
			String materialPic, int updateOrder, String itemList, int materialSort, int state, int isFirstUrl,
			String logId, String extra1, String extra2) {
		this(materialCategory, materialGiphyId, zipUrl, sFilePath, sFileName, downloadLength, materialName,
				materialIcon, materialID, musicID, materialType, materialOldVerCode, materialVerCode, materialPrice,
				materialPaper, materialDetail, materialPubTime, materialIsNew, materialPic, updateOrder, itemList,
				materialSort, state, isFirstUrl, logId, extra1, extra2, "");
	}

	/** The folder the file is saved in. */
	public String getSavePath() {
		return sFilePath;
	}

	/** How much of the file is down, in thousandths (0..1000); 0 while the size is unknown. */
	public int getProgress() {
		return fileSize > 0 ? (int) (downloadLength * 1000L / fileSize) : 0;
	}
}
