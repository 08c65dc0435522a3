/*
 * Handles a reply typed into a notification without opening a screen: it reads the reply text and
 * binder id from the launching intent, loads that binder, subscribes to its feeds and sends the
 * text as a message. On success it cancels the binder's notification. Every path ends in finish(),
 * either at once when input is missing or from the load or send callbacks.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FeedController;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.util.Log;

import java.util.List;

public class DirectReplyActivity extends android.support.v7.app.AppCompatActivity {
    private static final String TAG = DirectReplyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getResultsFromIntent returns null when the intent carries no remote-input results, which
        // sends control straight to finish() at the end.
        Bundle results = RemoteInput.getResultsFromIntent(getIntent());
        if (results != null) {
            final String inputString = results.getCharSequence("key_text_reply")
                    .toString();
            final String binderId = getIntent().getStringExtra("binder_id");
            // Both the binder id and the reply must be non-empty; otherwise nothing is sent and
            // the activity finishes.
            if (!TextUtils.isEmpty(binderId) && !TextUtils.isEmpty(inputString)) {
                // Only the object id is set on this Binder2, and feeds are subscribed to it once
                // loading succeeds.
                final Binder2 binder = new Binder2();
                binder.setObjectId(binderId);
                BinderController binderInteractor = new BoardManager();
                // Only the load success and load failure callbacks act; the other listener methods
                // are empty.
                BinderController.BinderListener onBinderCallback = new BinderController.BinderListener() {
                    @Override
                    public void onBinderMemberTyping(BinderMember member, long threadId) {
                    }

                    @Override
                    public void onBinderMembersCreated(List<BinderMember> members) {
                    }

                    @Override
                    public void onBinderMembersUpdated(List<BinderMember> members) {
                    }

                    @Override
                    public void onBinderMembersDeleted(List<BinderMember> members) {
                    }

                    @Override
                    public void onBinderThumbnailUpdated() {
                    }

                    @Override
                    public void onBinderLoadSuccess(boolean fromLocal) {
                        // Runs only after the binder has loaded; the new feed controller is
                        // subscribed to the binder before sendTextMessage, with null passed as the
                        // second argument of each call.
                        FeedController binderFeedsInteractor = new FeedManagerImpl();
                        binderFeedsInteractor.subscribeFeeds(binder, null);
                        binderFeedsInteractor.sendTextMessage(inputString, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                // Cancels the notification for this binder id before closing the
                                // activity.
                                NotificationUtils.cancelBinderNotification(binderId);
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG,
                                        "Error when send direct reply message: errorCode = {}, message = {}",
                                        errorCode, message);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onBinderLoadFailed(int errorCode, String message) {
                        // A load failure is logged with the id and error, and the activity closes
                        // without sending anything.
                        Log.e(TAG, "Error when load binder {}: errorCode = {}, message = {}",
                                binderId, errorCode, message);
                        finish();
                    }

                    @Override
                    public void onBinderUpdated() {
                    }

                    @Override
                    public void onBinderDeleted() {
                    }

                    @Override
                    public void onBinderUpToDate() {
                    }

                    @Override
                    public void onBinderUpToDateFailed(int errorCode, String message) {
                    }

                };
                // The listener is registered before loading starts so the result callbacks reach
                // it.
                binderInteractor.addBinderListener(onBinderCallback);
                binderInteractor.loadBinderById(binderId, null);
                // Returning here skips the finish() below, so the activity stays open until one of
                // the callbacks finishes it.
                return;
            }
        }
        finish();
    }
}
