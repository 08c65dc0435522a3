/*
 * ACRA report sender that writes each crash report to a lastcrash.exception file under the product
 * root folder, then appends the app's log.txt from the internal files directory to it. send does
 * the writing, and copyFile does the byte-for-byte append.
 */
package com.belrazo.binder;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import org.apache.commons.lang3.StringUtils;

public class CrashReportSender implements ReportSender {
    private static final String TAG = CrashReportSender.class.getSimpleName();

    private final Context context;
    /**
     * Folder for the crash file; when null or empty, send writes nothing.
     */
    private String productRoot;

    public CrashReportSender(Context mContext) {
        this(mContext, BinderAppDelegate.getInstance().getAppDataFolderPath());
    }

    public CrashReportSender(Context ctx, String productRoot) {
        this.context = ctx;
        this.productRoot = productRoot;
    }

    @Override
    public void send(Context ctx, CrashReportData crashReportData) throws ReportSenderException {
        // A null report or an empty root skips everything, including the log trim and the append.
        if (crashReportData != null && !TextUtils.isEmpty(productRoot)) {
            File fileRoot = new File(productRoot);
            File oFile = new File(fileRoot, "lastcrash.exception");
            String strContent = crashReportData.toString();
            File log = new File(ctx.getFilesDir(), "log.txt");
            try {
                if (!StringUtils.isEmpty(strContent)) {
                    // Overwrites any earlier crash file. If the report text is empty, the old file
                    // is kept and the log is still appended to it below.
                    FileUtils.writeStringToFile(oFile, strContent + "\r\n", "utf-8");
                }
                LogFileUtil.filterTubeLog(log, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when the write above threw, since the IOException is only printed.
            if (log.exists()) {
                // Append the log to the crash report file.
                copyFile(log, oFile);
            }
        }
    }

    // Appends the content of oFile to sFile.
    private void copyFile(File oFile, File sFile) {
        // Reads the whole source into one buffer sized by available(), then writes it with append
        // set to true, so the target's existing content stays ahead of it.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(oFile);
            byte[] oFileBytes = new byte[fis.available()];
            fis.read(oFileBytes);
            FileUtils.writeByteArrayToFile(sFile, oFileBytes, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }
}
