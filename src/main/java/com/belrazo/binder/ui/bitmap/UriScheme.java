package com.belrazo.binder.ui.bitmap;

/**
 * The URI schemes that cover images come from: a local file, or a resource of a package given as
 * "package/resId". A path that already carries a scheme is returned unchanged.
 */
public enum UriScheme {
    FILE("file"),
    ANDROID_RESOURCE("android.resource");

    private final String prefix;

    UriScheme(String scheme) {
        this.prefix = scheme + "://";
    }

    public String wrap(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return prefix + path;
    }

    public String buildUri(String path) {
        return wrap(path);
    }
}
