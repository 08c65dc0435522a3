/*
 * Log levels with int codes 0 to 3, which convert both ways.
 */
package com.belrazo.mxtracer;

public enum MXLogLevel {
    Off(0),
    Error(1),
    Warn(2),
    Info(3);
    private int code;

    MXLogLevel(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }

    public static MXLogLevel valueOf(int value) {
        // Codes outside 0 to 3 map to Off, so 2 gives Warn and 7 gives Off. The in-range lookup
        // relies on each code equalling its ordinal.
        return (value >= 4 || value < 0) ? Off : values()[value];
    }
}
