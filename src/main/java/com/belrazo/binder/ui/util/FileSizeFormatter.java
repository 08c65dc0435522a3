package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Sizes of local files, for upload limits and the size shown beside a selection.
 */
public class FileSizeFormatter {
    /** Files above this size take long enough to upload to show progress for. */
    private static final long LARGE_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * The file's length in bytes, or 0 when the path is empty or no file is there.
     */
    public static long getFileSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        return new File(path).length();
    }

    public static boolean hasLargeFile(List<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                if (getFileSize(path) > LARGE_FILE_SIZE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The total size of the files in megabytes with two decimals, e.g. "1.50".
     */
    public static String getTotalSizeInMB(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                total += getFileSize(path);
            }
        }
        return String.format(Locale.US, "%.2f", total / (1024.0 * 1024.0));
    }
}
