package com.belrazo.binder;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.contacts2.IntentProvider;

/**
 * The intent that opens this app's page in the app store, where the user can review it.
 */
public class ContactIntentProvider implements IntentProvider {

    @Override
    public Intent createIntent() {
        String packageName = BinderAppDelegate.getAppContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
