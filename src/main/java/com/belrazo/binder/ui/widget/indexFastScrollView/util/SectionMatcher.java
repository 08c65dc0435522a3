package com.belrazo.binder.ui.widget.indexFastScrollView.util;

/**
 * Tells whether a sort string starts with an index section, ignoring case, such as "c" under "C".
 * The contact adapters try the numeric section digit by digit, so "7" falls under it through "7".
 */
public class SectionMatcher {

    private SectionMatcher() {
    }

    public static boolean isMatch(String value, String section) {
        return value != null && section != null
                && value.regionMatches(true, 0, section, 0, section.length());
    }

    public static boolean matches(String value, String section) {
        return isMatch(value, section);
    }
}
