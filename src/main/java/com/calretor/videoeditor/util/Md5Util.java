package com.calretor.videoeditor.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 checksums, to tell whether a downloaded file is the one expected.
 */
public class Md5Util {

    /** The MD5 of a file's content as 32 lower-case hex digits, or null when it can't be read. */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of the text's bytes in the charset as 32 lower-case hex digits, or null for an unknown charset. */
    public static String md5(String text, String charset) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(charset)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
