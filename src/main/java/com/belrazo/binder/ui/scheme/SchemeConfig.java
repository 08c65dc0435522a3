package com.belrazo.binder.ui.scheme;

/**
 * The URI scheme of this app's own links ("scheme://?action=..."), set by the application at
 * start.
 */
public class SchemeConfig {
    public static String appScheme;
}
