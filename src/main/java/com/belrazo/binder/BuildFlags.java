/*
 * Holds the DEBUG switch, fixed to false in a static initializer.
 */
package com.belrazo.binder;

public final class BuildFlags {

    public static final boolean DEBUG;

    static {
        DEBUG = false;
    }
}
