/*
 * Public-field record of a kind code and start and end points given as x and y values.
 */
package com.calretor.videoeditor.bean;

public class SizeBean {
	public int kind;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
}
