package org.xvideo.videoeditor.database;

/**
 * One entry of the change log: a title and its text.
 */
public class AppInfo {

    public String title;
    public String info;
}
