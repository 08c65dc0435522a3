package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.net.URL;

public class UriUtils
{

    /**
     * Parse Uri from string
     * 
     * @param uri
     * @return
     */
    public static Uri parseUri( String uri )
    {
        // Null in gives null out instead of reaching Uri.parse.
        return uri == null ? null : Uri.parse(uri);
    }

    /**
     * Parse Uri from URL
     * 
     * @param uri
     * @return
     */
    public static Uri parseUrl( URL uri )
    {
        // Same null rule; parses the URL's string form.
        return uri == null ? null : Uri.parse(uri.toString());
    }
}
