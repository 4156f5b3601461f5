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

    /** True for a name a file can be given: not blank, none of / \ : * ? " < > |. */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if ("/\\:*?\"<>|".indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** A length in seconds with one decimal, e.g. 4.0. */
    public static String formatSeconds(float seconds) {
        return String.format(java.util.Locale.getDefault(), "%.1f", seconds);
    }
}
