package com.calretor.videoeditor.util;

/**
 * Checks on names and other text.
 */
public class NameCheckUtil {

    /** True for a non-empty string of the digits 0-9 only. */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
