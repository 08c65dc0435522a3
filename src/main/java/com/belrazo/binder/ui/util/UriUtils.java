package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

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

    /**
     * The name a content provider gives the document behind the Uri, or null when it has none.
     */
    public static String getFileName( Uri uri, ContentResolver resolver )
    {
        Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
