package com.belrazo.binder.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * the utility used to handle the copying string into clipboard
 */
public class ClipboardUtils {

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence text) {
        if (text != null) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "belrazo" is only the clip's label, not its content.
                android.content.ClipData clip = android.content.ClipData.newPlainText("belrazo", text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        }
    }
}
