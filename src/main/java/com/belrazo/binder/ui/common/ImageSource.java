package com.belrazo.binder.ui.common;

/**
 * Where an image is loaded from, as the scheme the image loader expects in front of its path. A
 * path that already carries a scheme (http, content, file, ...) is returned unchanged, so wrapping
 * twice is harmless.
 */
public enum ImageSource {
    FILE("file");

    private final String prefix;

    ImageSource(String scheme) {
        this.prefix = scheme + "://";
    }

    public String wrap(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return prefix + path;
    }

    public String toUri(String path) {
        return wrap(path);
    }

    public String toUriString(String path) {
        return wrap(path);
    }

    public String toUrl(String path) {
        return wrap(path);
    }
}
