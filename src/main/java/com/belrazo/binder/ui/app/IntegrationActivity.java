/*
 * Entry activity that routes an incoming intent. Without an active session it opens login and
 * passes the intent along; with one, it looks up the binder named by binder_id and opens it,
 * falling back to the timeline when the id is missing, the lookup fails or no usable item comes
 * back. It finishes itself right after starting the lookup rather than waiting for the result.
 */
package com.belrazo.binder.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

public class IntegrationActivity extends android.support.v7.app.AppCompatActivity {
    private final static String TAG = IntegrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The internal SDK is initialised before the session check below.
        BinderAppDelegate.getInstance().initInternalSdk();
        Intent intent = super.getIntent();
        if (BinderAppDelegate.isSessionActive()) {
            handleBinderIntent(intent);
        } else {
            openDefault(intent);
        }
    }

    private void openDefault(Intent srcIntent) {
        Navigator.navigateToLogin(this, srcIntent);
        super.finish();
    }

    private void handleBinderIntent(Intent srcIntent) {
        final String binderId = srcIntent.getStringExtra("binder_id");
        if (binderId != null) {
            BinderUiUtils.loadUserBinder(binderId, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard binder) {
                    onUserBinderLoaded(binder);
                }

                public void onUserBinderLoaded(Userboard userBinder) {
                    // Opening needs a non-null binder with a non-empty item id; the extras bundle
                    // passed along is empty.
                    if (userBinder != null && !TextUtils.isEmpty(userBinder.getItemId())) {
                        UserBinderViewItem vo = new UserBinderViewItem();
                        vo.fromUserBinder(userBinder);
                        Bundle bundle = new Bundle();
                        Navigator.navigateToBinderWithExtras(IntegrationActivity.this, vo, bundle);
                    } else {
                        Log.e(TAG, "Can't get UserBinder from binder id: " + binderId);
                        Navigator.navigateToTimeline(IntegrationActivity.this, srcIntent);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Can't get UserBinder from binder id: " + binderId + ", errorCode = "
                            + errorCode + ", message = " + message);
                    Navigator.navigateToTimeline(IntegrationActivity.this, srcIntent);
                }
            });
        } else {
            Navigator.navigateToTimeline(this, srcIntent);
        }
        // Runs right after the lookup starts, so the callbacks navigate from an activity that is
        // already finishing.
        super.finish();
    }
}
