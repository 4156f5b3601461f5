package com.calretor.videoeditor.helper;

/**
 * The editor's helper for its tool panels. EditorActivity declares a field of this type and
 * never sets or reads it, so it has no members yet.
 */
public class EditorHelper {
}
