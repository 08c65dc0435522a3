/*
 * Null-safe emptiness check: null and empty strings both count as empty.
 */
package com.belrazo.isdk.common;

public class StringUtil {

    public static boolean isNullOrEmpty(String string) {
        return string == null ? true : string.isEmpty();
    }
}
