package com.calretor.videoeditor.bean;

/**
 * What the export notification shows: title, text lines, progress (0..100) and the screen a tap
 * opens.
 */
public class NotificationInfo {
    public String title;
    public String content;
    public String subText;
    public String extraText;
    public String targetActivity;
    public int progress;
}
