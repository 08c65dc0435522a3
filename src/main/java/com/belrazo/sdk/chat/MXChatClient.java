/*
 * Offers static entry points into the chat SDK that all share one MXClient, created lazily by
 * ensureClient. initialize hands the Application to that client. The two link methods authenticate
 * through it and, on success, pass the caller the ChatClientImpl singleton set to the given base
 * domain, while errors are logged and forwarded unchanged. getVersion reads the version from the
 * same client.
 */
package com.belrazo.sdk.chat;

import android.app.Application;

import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.MXClient;
import com.belrazo.util.Log;

public class MXChatClient {
    private static final String TAG = MXChatClient.class.getSimpleName();
    /**
     * Shared by every static method; it stays null until ensureClient runs and is never reset in
     * this class.
     */
    private static MXClient client;

    private MXChatClient(){}

    /**
     * Each public method calls this first, so a link call made before initialize does not meet a
     * null client, although that client has not yet received the Application.
     */
    private static void ensureClient() {
        if (client == null) {
            client = new MXClient();
        }
    }

    public static void initialize(Application application) {
        Log.i(TAG, "initialize() called with: application = {}", application);
        ensureClient();
        client.initialize(application);
    }

    /**
     * apiCallback is invoked without a null check on both the success and error paths, so it must
     * be non-null.
     */
    public static void linkWithAccessToken(final String accessToken, final String baseDomain, final AsyncCallbacks.Callback<ChatClient> apiCallback) {
        // the token itself is not written to the log
        Log.i(TAG, "linkWithAccessToken() called with: token = {}, baseDomain = {}, apiCallback = {}",
                "***", baseDomain, apiCallback);
        ensureClient();
        client.linkWithAccessToken(accessToken, baseDomain, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "linkWithAccessToken: success");
                // The base domain is set on the shared singleton before the caller sees it, so a
                // later link call overwrites the domain of the object returned here.
                ChatClientImpl chatClient = ChatClientImpl.getInstance();
                chatClient.setBaseDomain(baseDomain);
                apiCallback.onCompleted(chatClient);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    public static void linkWithUniqueID(final String uniqueID, final String clientID, final String clientSecret,
                                final String orgId, final String baseDomain, final AsyncCallbacks.Callback<ChatClient> apiCallback) {
        // the client secret is not written to the log
        Log.i(TAG, "linkWithUniqueID() called with: uniqueID = {}, clientID = {}, clientSecret = {}, " +
                        "orgID = {}, baseDomain = {}, apiCallback = {}",
                uniqueID, clientID, "***", orgId, baseDomain, apiCallback);
        ensureClient();
        client.linkWithUniqueID(uniqueID, clientID, clientSecret, orgId, baseDomain, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "linkWithUniqueID: success");
                ChatClientImpl chatClient = ChatClientImpl.getInstance();
                // As in the token path, the shared ChatClientImpl is returned carrying this call's
                // baseDomain.
                chatClient.setBaseDomain(baseDomain);
                apiCallback.onCompleted(chatClient);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "linkWithUniqueID: onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    public static String getVersion() {
        Log.i(TAG, "getVersion() called");
        ensureClient();
        String version = client.getVersion();
        Log.i(TAG, "getVersion() returned: " + version);
        return version;
    }
}
