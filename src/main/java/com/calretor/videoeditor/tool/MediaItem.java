package com.calretor.videoeditor.tool;

/**
 * An entry of the home screen's media lists. The lists are kept but nothing fills or reads them
 * yet, so the entry has no fields.
 */
public class MediaItem {
}
