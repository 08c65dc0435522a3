/*
 * Holds a pair of long bounds, both zero at first, printed as "(min:max)".
 */
package com.belrazo.binder.ui.util;

public class Range {
    public long min;
    public long max;

    public Range() {
        min = 0;
        max = 0;
    }

    @Override
    public String toString() {
        return "(" + min + ":" + max + ")";
    }

}
