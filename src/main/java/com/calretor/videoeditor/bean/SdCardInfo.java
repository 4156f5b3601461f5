/*
 * Public-field record of one storage card's number, path, and total and free sizes, with a
 * one-line toString for logs.
 */
package com.calretor.videoeditor.bean;

public class SdCardInfo  {
	public int sdCardNum;
	public String sdCardPath;
	public long totalSize;
	public long freeSize;
	/**
	 * Appends the fields in a fixed order: card number, total size, free size, then path.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SDCardInfoBean sdCardNum:");
		sb.append(sdCardNum);
		sb.append(" totalSize:");
		sb.append(totalSize);
		sb.append(" freeSize:");
		sb.append(freeSize);
		sb.append(" sdCardPath");
		sb.append(sdCardPath);
		return sb.toString();
	}
	
}
