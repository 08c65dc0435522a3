package com.belrazo.binder.ui.annotation.model;

/**
 * Resolves alternate text for tags.
 * The default implementation keeps the original text.
 */
public
class TextResolver {

    /**
     * Retrieve custom string for provided input string
     * @param text Input text
     * @return the resolved string or null if same string is to be used
     */
    public String resolve(String text) {
        // Always null here, meaning keep the input text. Subclasses override to supply a
        // replacement.
        return null;
    }

    /**
     * Local file of a resource named in the page, or null when none is known here.
     */
    public String getLocalPath(String href) {
        return null;
    }
}
