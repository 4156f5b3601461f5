package com.calretor.videoeditor.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids for songs that have no media store id.
 */
public class SongIds {

    /** The same id for the same path; never all digits, so it cannot be taken for a media store id. */
    public static String fromPath(String path) {
        return UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
