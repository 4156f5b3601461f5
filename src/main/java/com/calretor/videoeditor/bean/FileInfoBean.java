/*
 * Public-field record of a file entry: id, name, tag, cover URL, summary and count.
 */
package com.calretor.videoeditor.bean;

public class FileInfoBean {
	public int id;
	public String name;
	public String tag;
	public String coverUrl;
	public String summary;
	public int count;
}
