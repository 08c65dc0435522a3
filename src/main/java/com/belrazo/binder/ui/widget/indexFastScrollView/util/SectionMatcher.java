package com.belrazo.binder.ui.widget.indexFastScrollView.util;

/**
 * Tells whether a sort string falls under an index section, such as "C" under "C" or "7" under
 * the numeric section, ignoring case.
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
