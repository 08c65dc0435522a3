/*
 * Helpers that copy local files and content URIs into folders and pick a drawable icon for a
 * binder file. Copies use Apache Commons IO and log I/O errors instead of throwing, and they hand
 * back the destination path whether or not the copy worked. The icon lookup matches the file
 * extension against fixed groups without regard to case, and when the extension is empty it falls
 * back to the type of the file's first page.
 */
package com.belrazo.binder.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class FileUtils {
    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * Private constructor, because the class only holds static helpers.
     */
    private FileUtils() {
    }

    public static File copyFileToFolder(String filePath, String targetFolder) {
        File srcFile = new File(filePath);
        // The copy keeps the source file name, so copying /a/b/report.pdf into /tmp produces
        // /tmp/report.pdf and replaces any file of that name already there.
        File dstFile = new File(targetFolder, srcFile.getName());

        try {
            org.apache.commons.io.FileUtils.copyFile(srcFile, dstFile);
        } catch (IOException e) {
            // An IOException is only logged and dstFile is still returned, so callers must check
            // that it exists rather than trusting the return value.
            Log.e(TAG, "copyFileToDirectory: ", e);
        }
        return dstFile;
    }

    public static File copyUriToFolder(Context context, Uri srcUri, String targetFolder) {
        ContentResolver cr = context.getContentResolver();
        // The destination gets a random UUID name with no extension, since the URI's display name
        // is not queried; callers that need an extension must rename the file.
        File dstFile = new File(targetFolder, UUID.randomUUID().toString());

        try {
            InputStream in = cr.openInputStream(srcUri);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, dstFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        }
        // Returned even when opening or copying failed, so the file may not exist.
        return dstFile;
    }

    /**
     * The same copy as copyUriToFolder, but into a file the caller chooses; failures are only
     * logged, and nothing tells the caller whether any data was written.
     */
    public static void copyUriToFile(Context context, Uri srcUri, File dstFile) {
        ContentResolver cr = context.getContentResolver();

        try {
            InputStream in = cr.openInputStream(srcUri);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(in, dstFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: ", e);
        }
    }

    /**
     * Returns a drawable resource id; the large flag picks the _large variant in every branch
     * except page type 0.
     */
    public static int getFileTypeIcon(BinderFile binderFile, boolean large) {
        int iconResId;
        if (binderFile == null) {
            iconResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        } else {
            String fileExtension = binderFile.getExtension();
            // Comparisons ignore case, so an extension of JPEG selects the jpg icon; a null
            // extension matches none of the named types and ends up in the isEmpty branch.
            if ("docx".equalsIgnoreCase(fileExtension) || "doc".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_doc_large : R.drawable.file_type_doc;
            } else if ("jpg".equalsIgnoreCase(fileExtension) || "jpeg".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_jpg_large : R.drawable.file_type_jpg;
            } else if ("key".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_keynote_large : R.drawable.file_type_keynote;
            } else if ("wav".equalsIgnoreCase(fileExtension) || "mp3".equalsIgnoreCase(fileExtension) ||
                    "wma".equalsIgnoreCase(fileExtension) || "ra".equalsIgnoreCase(fileExtension) ||
                    "midi".equalsIgnoreCase(fileExtension) || "ogg".equalsIgnoreCase(fileExtension) ||
                    "ape".equalsIgnoreCase(fileExtension) || "flac".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
            } else if ("mpg".equalsIgnoreCase(fileExtension) || "mpeg".equalsIgnoreCase(fileExtension) ||
                    "avi".equalsIgnoreCase(fileExtension) || "mov".equalsIgnoreCase(fileExtension) ||
                    "asf".equalsIgnoreCase(fileExtension) || "wmv".equalsIgnoreCase(fileExtension) ||
                    "navi".equalsIgnoreCase(fileExtension) || "3gp".equalsIgnoreCase(fileExtension) ||
                    "ram".equalsIgnoreCase(fileExtension) || "mkv".equalsIgnoreCase(fileExtension) ||
                    "flv".equalsIgnoreCase(fileExtension) || "f4v".equalsIgnoreCase(fileExtension) ||
                    "rmvb".equalsIgnoreCase(fileExtension) || "mp4".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
            } else if ("numbers".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_numbers_large : R.drawable.file_type_numbers;
            } else if ("pages".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_pages_large : R.drawable.file_type_pages;
            } else if ("pdf".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
            } else if ("png".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_png_large : R.drawable.file_type_png;
            } else if ("pptx".equalsIgnoreCase(fileExtension) || "ppt".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;
            } else if ("xlsx".equalsIgnoreCase(fileExtension) || "xls".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;
            } else if ("rar".equalsIgnoreCase(fileExtension) || "zip".equalsIgnoreCase(fileExtension) ||
                    "7z".equalsIgnoreCase(fileExtension) || "gz".equalsIgnoreCase(fileExtension)) {
                iconResId = large ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;
            } else if (StringUtils.isEmpty(fileExtension)) {
                // no usable extension: pick the icon from the page type
                Page2 page = binderFile.getFirstPage();
                // Reached only for a null or empty extension; an unknown non-empty one such as txt
                // skips this and gets the default icon from the final else.
                if (page != null) {
                    // Page types 30 and 70 both map to the mp4 icon; for example, a file with no
                    // extension whose first page has type 50 gets the pdf icon.
                    switch (page.getPageType()) {
                        case 10:
                            iconResId = large ? R.drawable.file_type_jpg_large : R.drawable.file_type_jpg;
                            break;
                        case 40:
                            iconResId = large ? R.drawable.file_type_mp3_large : R.drawable.file_type_mp3;
                            break;
                        case 30:
                            iconResId = large ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                            break;
                        case 50:
                            iconResId = large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
                            break;
                        case 20:
                            iconResId = large ? R.drawable.file_type_note_large : R.drawable.file_type_note;
                            break;
                        case 70:
                            iconResId = large ? R.drawable.file_type_mp4_large : R.drawable.file_type_mp4;
                            break;
                        case 0:
                            // This case ignores large and returns the same whiteboard drawable for
                            // both sizes.
                            iconResId = R.drawable.file_type_whiteboard;
                            break;
                        default:
                            iconResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
                            break;
                    }
                } else {
                    // A file with no first page falls back to the default icon.
                    iconResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
                }
            } else {
                iconResId = large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
            }
        }
        return iconResId;
    }

    public static String stripExtension(String filename) {
        // Null and empty names are returned as given.
        if (filename == null || filename.length() <= 0) {
            return filename;
        }
        // Cuts at the last dot. For example, report.final.pdf becomes report.final, "a." becomes
        // a, .bashrc becomes an empty string, and a name with no dot comes back unchanged.
        int index = filename.lastIndexOf('.');
        if (index <= -1 || index >= filename.length()) {
            return filename;
        }
        return filename.substring(0, index);
    }
}
