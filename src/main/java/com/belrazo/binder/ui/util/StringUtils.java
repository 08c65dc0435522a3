/*
 * Null-tolerant string checks: null or whitespace-only counts as blank, and two nulls count as
 * equal.
 */
package com.belrazo.binder.ui.util;

public class StringUtils {
    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean isEqual(CharSequence cs1, CharSequence cs2) {
        if (cs1 == null) {
            return cs2 == null;
        }
        return cs1.equals(cs2);
    }
}
