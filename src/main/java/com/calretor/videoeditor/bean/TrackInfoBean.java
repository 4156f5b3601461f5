/*
 * Track record extending BaseBean whose setters store a track's index, title, path, artist, album,
 * lyrics, genre and cover URL; the class declares no getters of its own.
 */
package com.calretor.videoeditor.bean;

import com.calretor.common.base.BaseBean;

public class TrackInfoBean extends BaseBean {

	private int index;
    private String title;
    private String path;
	private String artist;
	private String album;
	private String lyrics;
	private String genre;
	private String coverUrl;
	
	/**
	 * Stored as given, with no range check.
	 */
	public void setIndex(int i) {
		this.index = i;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

}
