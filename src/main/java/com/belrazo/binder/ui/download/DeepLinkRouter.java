package com.belrazo.binder.ui.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.util.Collections;

/**
 * Handles a file that another app opens with this one (ACTION_VIEW on a content or file URI):
 * like a share, the file waits as the pending URI and the share target screen picks the binder it
 * goes to, returning to the source under the given request code.
 */
public class DeepLinkRouter {
    private static final String TAG = DeepLinkRouter.class.getSimpleName();

    private DeepLinkRouter() {
    }

    public static void handleDeepLink(Activity source, int requestCode, Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            Log.d(TAG, "handleDeepLink(), uri={}", uri);
            BinderAppDelegate.getInstance().setPendingUris(Collections.singletonList(uri));
            UiUtils2.startActivityForResult(source, requestCode, Navigator.getActivityClass(8),
                    ShareTargetFragment.class.getName(), null);
        }
    }
}
