/*
 * Static entry point that creates one shared MXClient on first use and forwards initialization,
 * linking and version queries to it. Each public method calls ensureClient first, so any of them
 * can be the first call. On success, each link method hands the MeetClientImpl singleton to the
 * caller. Errors are passed on with their code and message unchanged.
 */
package com.belrazo.sdk.meet;

import android.app.Application;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.MXClient;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.util.Log;

public class MXMeetClient {

    private static final String logTag = MXMeetClient.class.getSimpleName();

    /**
     * Shared by every static method. It is created once and never replaced or cleared.
     */
    private static MXClient client;

    /**
     * The private constructor means no instances are made; only the static methods are used.
     */
    private MXMeetClient() {
        // do nothing
    }

    /**
     * Creates the client on the first call; later calls reuse it.
     */
    private static void ensureClient() {
        if (client == null) {
            client = new MXClient();
        }
    }

    public static void initialize(Application application) {
        Log.i(logTag ,"initialize() called with: application = {}", application);
        ensureClient();
        client.initialize(application);
    }

    public static void linkWithAccessToken(String token, String baseDomain, final AsyncCallbacks.Callback<MeetClient> apiCallback) {
        // The token itself is left out of this log line; only the domain and callback are logged.
        Log.i(logTag ,"linkWithAccessToken() called with: baseDomain = {}, apiCallback = {}", baseDomain, apiCallback);
        ensureClient();
        client.linkWithAccessToken(token, baseDomain, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag ,"linkWithAccessToken: success");
                apiCallback.onCompleted(MeetClientImpl.getInstance());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag ,"linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    public static void linkWithUniqueID(String uniqueID, String clientID, String clientSecret, String orgID, String baseDomain, final AsyncCallbacks.Callback<MeetClient> apiCallback) {
        // clientSecret is left out of this log line, while the other identifiers are logged.
        Log.i(logTag ,"linkWithUniqueID() called with: uniqueID = {}, clientID = {}, orgID = {}, baseDomain = {}, apiCallback = {}", uniqueID, clientID, orgID, baseDomain, apiCallback);
        ensureClient();
        client.linkWithUniqueID(uniqueID, clientID, clientSecret, orgID, baseDomain, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(logTag ,"linkWithUniqueID: success");
                apiCallback.onCompleted(MeetClientImpl.getInstance());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag ,"linkWithUniqueID: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    public static void linkAsAnonymousUser(String baseDomain, final AsyncCallbacks.Callback<MeetClient> apiCallback) {
        Log.i(logTag ,"linkAsAnonymousUser() called with: baseDomain = {}, apiCallback = {}", baseDomain, apiCallback);
        ensureClient();
        // This call is synchronous. The callback is completed before the method returns, and
        // onError is never called from here.
        client.linkAsAnonymous(baseDomain);
        Log.i(logTag ,"linkAsAnonymousUser: success");
        apiCallback.onCompleted(MeetClientImpl.getInstance());
    }

    /**
     * Return the version string of the Meet SDK.
     *
     * @return version string
     */
    public static String getVersion() {
        Log.i(logTag ,"getVersion() called");
        ensureClient();
        String version = client.getVersion();
        Log.i(logTag ,"getVersion() returned: " + version);
        return version;
    }
}
