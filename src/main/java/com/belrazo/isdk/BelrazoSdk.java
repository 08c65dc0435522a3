package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.common.LogSink;
import com.belrazo.isdk.core.CoreCallback;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;

import java.util.ArrayList;

/**
 * Contract of the internal SDK core: configuration, connection control, JSON requests with
 * asynchronous responses, listeners for results and state, and a key-value store.
 */
public interface BelrazoSdk {

    interface ResponseHandler {
        void onResponse(JsonResponse response, String key);
    }

    interface ProgressHandler extends ResponseHandler {
        /**
         * Callback function when progress changes.
         *
         * @param response JsonResponse, the response json object.
         */
        void onProgress(final JsonResponse response, String key);
    }

    interface ResultListener {
        /**
         * Report to caller the result, enclosed in a bundle.
         *
         * @param data Bundle, the result
         */
        void onResult(Bundle data);

        /**
         * report to caller that there's an error.
         *
         * @param errorCode    The error code
         * @param errorMessage The error string description of the errorCode
         */
        void onError(int errorCode, String errorMessage);

    }

    interface PropertyListener {
        void onUserGroupStatesChanged(String orgId, String orgName);
    }

    interface NotificationListener {
        /**
         * Report to caller that a notification has arrived
         *
         * @param data - the notification, enclosed in a bundle
         */
        void onNotification(final Bundle data);
    }

    interface StatusListener {
        /**
         * Connection state changed
         *
         * @param state   state of the connection
         * @param proxyError error type of proxy
         * @param errorType  error type other than proxy
         */
        void onStatusChanged(ConnectionState state, ProxyError proxyError, ErrorType errorType);
    }

    interface CacheStateListener {
        /**
         * @param state SyncState state of the data
         * @param count the number of data that has been synced with the server
         */
        void onCacheStateChanged(SyncState state, int count);
    }

    /**
     * Cache states reported through CacheStateListener and getSyncState.
     */
    enum SyncState {
        NONE, OFFLINE, ONLINE, WEAK_FROM_DISK, SYNC_WITH_SERVER
    }

    enum ConnectionState {
        NONE, CONNECTING, DISCONNECTED, CONNECTED, RECONNECTING
    }

    /**
     * getCode returns the explicit number, which here equals the ordinal. Reordering the constants
     * keeps the codes but changes ordinal().
     */
    enum NetworkType {
        NONE(0), WIFI(1), WAN(2), MOBILE(3);
        private int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Levels rise with verbosity, from NONE at 0 to DEBUG at 3.
     */
    enum LogLevel {
        NONE(0), ERROR(1), WARN(2), DEBUG(3);
        int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    enum ProxyError {
        /**
         * Codes are not in declaration order and have no getter, so callers see only the constant,
         * not its number.
         */
        NONE(0), PROXY_PASSWD(13), PROXY_FAILED(9), PROXY_DENIED(4), OTHER(100);
        private int code;

        ProxyError(int code) {
            this.code = code;
        }

    }

    enum ErrorType {
        /**
         * Codes step by 10 and, as in ProxyError, have no accessor.
         */
        NONE(0), ERROR_TYPE_APPLICATION(10), ERROR_TYPE_NETWORK(20), ERROR_TYPE_PROXY(30), ERROR_TYPE_SYSTEM(40), ERROR_TYPE_PROTOBUF(50);
        private int code;

        ErrorType(int code) {
            this.code = code;
        }

    }

    String getUserTmpFolder();

    void init(SdkConfig config);

    void setLogLevel(LogLevel level);

    void setLogSink(LogSink logSink);

    void setResponseParser(CoreCallback coreCallback);

    void addResultListener(ResultListener listener);
    void addNotificationListener(NotificationListener listener);
    void addStatusListener(StatusListener listener);
    void removeStatusListener(StatusListener listener);
    void addCacheStateListener(CacheStateListener listener);
    void addPropertyListener(PropertyListener listener);

    void setBinderOff(String binderId, boolean off);

    void unregisterLongRequest(String requestId);

    void setOption(ProxyConfig proxyConfig);
    void notifyEnterForeground();
    void saveCacheToDisk();
    boolean isConnected();
    void reset();
    ConnectionState getConnectionState();
    SyncState getSyncState();
    void sendLongRequest(final JsonRequest request);
    void sendRequestWithHandler(final JsonRequest request, final ResponseHandler handler);
    void sendRequestSilently(final JsonRequest request, final ResponseHandler handler);
    /**
     * Registers the handler for the request id that a later sendLongRequest uses.
     */
    void registerSubscribeListener(String requestId, ProgressHandler progressHandler);
    String getUserId();
    void updateDeviceToken(String token);
    long getLong(String objectId, String itemId, String propertyName);
    int getInt(String objectId, String itemId, String propertyName);
    String getString(String objectId, String itemId, String propertyName);
    ArrayList<String> getStringList(String objectId, String itemId, String propertyName);
    boolean getBoolean(String objectId, String itemId, String propertyName);
    boolean isBinderOff(String binderId);
    void uploadCrashReport(String filePath);
}
