package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File name helpers: the extension, the MIME type, and which kinds of files the app can show as
 * pages (images, documents, audio and video). Extensions are compared without case.
 */
public class FileUtils {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "heic"));

    private static final Set<String> DOCUMENT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "ppt", "pptx", "pps", "ppsx", "xls", "xlsx", "csv", "txt", "rtf",
            "key", "pages", "numbers", "odt", "ods", "odp", "htm", "html"));

    private static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "wav", "wma", "ra", "midi", "ogg", "ape", "flac", "m4a", "aac", "amr",
            "mpg", "mpeg", "avi", "mov", "asf", "wmv", "navi", "3gp", "ram", "mkv", "flv", "f4v",
            "rmvb", "mp4", "m4v"));

    /**
     * The text after the last dot of the name, or "" when the name has none. "report.final.pdf"
     * gives "pdf"; a dot inside a folder of a path doesn't count.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int separator = fileName.lastIndexOf('/');
        if (dot < 0 || dot < separator) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * The MIME type for the file's extension, or null when it is unknown.
     */
    public static String getMimeType(String fileName) {
        String ext = getExtension(fileName).toLowerCase(Locale.US);
        if (ext.isEmpty()) {
            return null;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName("f." + ext);
        }
        return mimeType;
    }

    public static boolean isImageExtension(String ext) {
        return ext != null && IMAGE_EXTENSIONS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isDocumentFile(String fileName) {
        return DOCUMENT_EXTENSIONS.contains(getExtension(fileName).toLowerCase(Locale.US));
    }

    public static boolean isSupportedExtension(String ext) {
        if (ext == null) {
            return false;
        }
        String lower = ext.toLowerCase(Locale.US);
        return IMAGE_EXTENSIONS.contains(lower) || DOCUMENT_EXTENSIONS.contains(lower)
                || MEDIA_EXTENSIONS.contains(lower);
    }

    public static boolean isSupportedFileType(String ext) {
        return isSupportedExtension(ext);
    }
}
