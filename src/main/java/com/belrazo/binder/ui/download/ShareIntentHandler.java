/*
 * Takes content shared into the app from SEND and SEND_MULTIPLE intents and turns their text or
 * stream extras into URIs. It stores those URIs as pending URIs on BinderAppDelegate, then opens
 * the share target screen for a result. The screen opens only when a helper accepts something, and
 * file URIs inside the app's own data directory are dropped.
 */
package com.belrazo.binder.ui.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles incoming share intents: keeps the shared content and starts the target activity.
 */
public class ShareIntentHandler {

    private static final String TAG = ShareIntentHandler.class.getSimpleName();

    private ShareIntentHandler() {

    }

    /**
     * Routing depends on the action and MIME type: text/plain and text/html go through
     * shareTextOrFile; image, video, audio, application and vCard types go through shareStream;
     * SEND_MULTIPLE with any non-null type goes through shareStreams. A SEND with another type or
     * with no type opens nothing.
     */
    public static void handleShareIntent(Activity source, int requestCode, Intent intent) {
        Log.d(TAG, "Share intent: " + intent);
        if (isShareIntent(intent)) {
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    if (shareTextOrFile(source, intent, ".txt")) {
                        UiUtils2.startActivityForResult(source, requestCode, Navigator.getActivityClass(8),
                                ShareTargetFragment.class.getName(), null);
                    }
                } else if ("text/html".equals(type)) {
                    if (shareTextOrFile(source, intent, ".html")) {
                        UiUtils2.startActivityForResult(source, requestCode, Navigator.getActivityClass(8),
                                ShareTargetFragment.class.getName(), null);
                    }
                } else if (type.startsWith("image/") || type.startsWith("video/")
                        || type.startsWith("audio/") || type.startsWith("application/")
                        || "text/x-vcard".equals(type)) {
                    if (shareStream(source, intent)) {
                        UiUtils2.startActivityForResult(source, requestCode, Navigator.getActivityClass(8),
                                ShareTargetFragment.class.getName(), null);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (shareStreams(source, intent)) {
                    UiUtils2.startActivityForResult(source, requestCode, Navigator.getActivityClass(8),
                            ShareTargetFragment.class.getName(), null);
                }
            }
        }
    }

    /**
     * Handles three cases. Text that is entirely a web URL is stored as that URI. Other non-empty
     * text is written to a temp file in the cache dir, such as share123.txt, and its file URI is
     * stored. Empty or absent text falls back to the stream extra. A write failure stores nothing
     * and returns false.
     */
    private static boolean shareTextOrFile(Context context, Intent intent, String suffix) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        boolean ret = false;
        if (sharedText != null && Patterns.WEB_URL.matcher(sharedText).matches()) {
            BinderAppDelegate.getInstance().setPendingUris(Arrays.asList(Uri.parse(sharedText)));
            ret = true;
        } else if (!TextUtils.isEmpty(sharedText)) {
            List<Uri> uris = new ArrayList<Uri>(1);
            try {
                File outputFile = File.createTempFile("share", suffix, context.getCacheDir());
                // Uses the commons-io overload that takes no charset, so the platform default
                // encoding applies.
                FileUtils.write(outputFile, sharedText);
                uris.add(Uri.fromFile(outputFile));
            } catch (IOException e) {
                Log.e(TAG, "Error when save text file.", e);
            }
            if (!uris.isEmpty()) {
                BinderAppDelegate.getInstance().setPendingUris(uris);
                ret = true;
            }
        } else {
            ret = shareStream(context, intent);
        }
        return ret;
    }

    private static boolean shareStream(Context context, Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        boolean ret = false;
        // Rejects a missing URI and any file URI inside the app data directory.
        if (uri != null && !isAppPrivateFile(context, uri)) {
            List<Uri> uris = new ArrayList<Uri>(1);
            uris.add(uri);
            BinderAppDelegate.getInstance().setPendingUris(uris);
            ret = true;
        }
        return ret;
    }

    private static boolean shareStreams(Context context, Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        boolean ret = false;
        if (uris != null) {
            ArrayList<Uri> accepted = new ArrayList<Uri>(uris.size());
            for (Uri uri : uris) {
                if (!isAppPrivateFile(context, uri)) {
                    accepted.add(uri);
                }
            }
            // Returns false when a non-empty list had every URI rejected, but an empty incoming
            // list still stores an empty list and returns true.
            if (!accepted.isEmpty() || uris.isEmpty()) {
                BinderAppDelegate.getInstance().setPendingUris(accepted);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Only file URIs are checked; content and other schemes pass. Canonical paths stop .. segments
     * from stepping into the data dir. The separator keeps a sibling such as /d/app2 from matching
     * data dir /d/app, while /d/app/files/a is caught. A resolution error counts as private, so
     * the URI is rejected.
     */
    private static boolean isAppPrivateFile(Context context, Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        try {
            String filePath = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "Error when resolve shared file path.", e);
            return true;
        }
    }

    private static boolean isShareIntent(Intent intent) {
        return intent != null && (Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()));
    }
}
