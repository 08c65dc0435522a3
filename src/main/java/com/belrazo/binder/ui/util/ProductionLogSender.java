package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Sends the app's recent log by mail: the log is written to a file in the app's cache and attached
 * to a message with the given subject and text, which the user sends from a mail app.
 */
public class ProductionLogSender {
    private static final String TAG = ProductionLogSender.class.getSimpleName();
    private static final int MAX_LOG_LINES = 5000;

    public static void send(Activity activity, String subject, String body) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        File logFile = new File(activity.getExternalCacheDir() != null
                ? activity.getExternalCacheDir() : activity.getCacheDir(), "production_log.txt");
        try {
            LogFileUtil.filterTubeLog(logFile, MAX_LOG_LINES);
            Uri uri = CameraHelper.getUriForFile(logFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException | IllegalArgumentException e) {
            // The message still goes out, without the log.
            Log.e(TAG, "send(): the log can't be attached", e);
        }

        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "send(): no app to send with", e);
        }
    }
}
