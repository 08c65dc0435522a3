/*
 * Declares push-notification handling: registering a device token, checking whether an Intent is a
 * remote or meet notification, fetching the related chat or meet through callbacks, reading the
 * message text, and enabling built-in push with a filter key.
 */
package com.belrazo.sdk.chat;

import android.content.Context;
import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.meet.model.Meet;

public interface ChatClientNotificationEx {
    void setNotificationDeviceToken(String deviceToken);

    void fetchChatFromChatNotification(Intent data, AsyncCallbacks.Callback<Chat> apiCallback);

    void fetchMeetFromMeetNotification(Intent data, AsyncCallbacks.Callback<Meet> apiCallback);

    boolean isBelrazoRemoteNotification(Intent data);

    boolean isBelrazoMeetNotification(Intent data);

    void useBuiltInPushNotification(final String filterKey);

    String getNotificationMessageText(Context context, Intent data);
}
