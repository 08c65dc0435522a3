package com.belrazo.binder.ui.util;

import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the latest lines of this process's system log (logcat) into a file, for crash and
 * production reports.
 */
public class LogFileUtil {

    /**
     * Replaces the file with at most the last maxLines log lines of this process. Throws
     * IOException when the log can't be read or the file can't be written.
     */
    public static void filterTubeLog(File file, int maxLines) throws IOException {
        java.lang.Process logcat = new ProcessBuilder("logcat", "-d", "-v", "time",
                "-t", String.valueOf(maxLines), "--pid=" + Process.myPid())
                .redirectErrorStream(true).start();
        InputStream in = logcat.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
            logcat.destroy();
        }
    }
}
