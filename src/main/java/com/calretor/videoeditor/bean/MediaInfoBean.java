/*
 * Public-field record of one media item: title, artist, album, thumbnail, duration and path.
 */
package com.calretor.videoeditor.bean;

public class MediaInfoBean {
	public String title;
	public String artist;
	public String album;
	public String thumbnail;
	public int duration;
	public String path;
}
