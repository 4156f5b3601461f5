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

	/** How much of the file is down, in thousandths (0..1000); 0 while the size is unknown. */
	public int getProgress() {
		return fileSize > 0 ? (int) (downloadLength * 1000L / fileSize) : 0;
	}
}
