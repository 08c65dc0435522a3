package com.belrazo.binder.ui.util;

/**
 * Makes a text usable as a file name.
 */
public class FileNameUtil {

    /**
     * Each character a file system refuses (path separators, \ : * ? " < > | and control
     * characters) becomes "_"; the result is trimmed. "a/b: c?" gives "a_b_ c_".
     */
    public static String toValidFileName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }
}
