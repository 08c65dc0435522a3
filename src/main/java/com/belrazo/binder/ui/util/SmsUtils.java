package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Opens the messaging app with a text filled in; the user picks the recipient there.
 */
public class SmsUtils {
    private static final String TAG = SmsUtils.class.getSimpleName();

    public static void sendSms(Context context, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "sendSms(): no messaging app", e);
        }
    }
}
