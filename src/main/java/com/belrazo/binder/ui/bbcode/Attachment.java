package com.belrazo.binder.ui.bbcode;

/**
 * A file link in rich text: its address and the name shown for it.
 */
public class Attachment {
    private final String url;
    private final String name;

    public Attachment(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
