/*
 * Sends text to other apps or copies a link, in both cases through the application context rather
 * than an activity.
 */
package com.belrazo.binder.ui.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

public class ShareUtils {
    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Show intent to share plain text.
     *
     * @param text text to share
     */
    public static void sharePlainText(String text) {
        // The ACTION_SEND intent is started directly, without a chooser.
        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Have to add this flag because the context is not activity
        try {
            BinderAppDelegate.getAppContext().startActivity(sendIntent);
        } catch (ActivityNotFoundException exception) {
            // When no app can take the text, the failure is only logged.
            Log.e(TAG, "cannot share this text");
        }
    }

    public static void copyLink(String url) {
        // A null or empty URL copies nothing and shows no toast.
        if (!TextUtils.isEmpty(url)) {
            ClipboardUtils.copyToClipboard(BinderAppDelegate.getAppContext(), url);
            UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.This_share_link_has_been_copied_to_clipboard);
        }
    }
}
