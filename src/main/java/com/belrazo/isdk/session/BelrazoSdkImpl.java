/*
 * Connects the BelrazoSdk calls to a BinderSdkCore that is driven by JSON requests, each tagged
 * with a request id. init creates the core when none exists and initializes it with or without
 * proxy settings. It then opens standing subscriptions for connection, user, group and storage
 * state, plus push notifications when a listener is already set. Responses come back through
 * listeners registered on the core per request id: either one-shot anonymous listeners, or this
 * object, which routes by id through subscribeListeners to ProgressHandlers. Subscription
 * responses update cached fields (syncState, detailCode, userId, connectionState, proxyError,
 * errorType), which are then pushed to the registered listeners. reset sends the unsubscribe
 * requests, cleans up and drops the core, and clears the listener collections, so init must run
 * before the calls that use core.
 */
package com.belrazo.isdk.session;

import android.os.Bundle;
import android.os.Looper;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.ProxyConfig;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.common.LogFacade;
import com.belrazo.isdk.common.LogSink;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.core.BinderSdkCore;
import com.belrazo.isdk.core.BinderSdkCore.RequestResult;
import com.belrazo.isdk.core.BinderSdkCore.ReturnCode;
import com.belrazo.isdk.core.CoreCallback;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Adapter between the BelrazoSdk API and a BinderSdkCore. It also receives the core's responses for
 * long-lived subscriptions and observes NetworkNotifier for network type changes.
 */
public class BelrazoSdkImpl implements BelrazoSdk, BinderSdkCore.ResponseListener, Observer {
    private static final String TAG = BelrazoSdkImpl.class.getSimpleName();
    /**
     * Set from the user_id of ONLINE and OFFLINE user-state responses and cleared by a NONE
     * response. reset leaves it as it is.
     */
    private String userId;
    /**
     * Stays null until the first init's user-state subscription sets it to NONE. After that it
     * holds NONE, ONLINE or OFFLINE, and reset puts it back to NONE.
     */
    private SyncState syncState;
    /**
     * Null before init and after reset. Most query and send methods check for null, but setOption
     * and the fire-and-forget requests such as uploadCrashReport use it directly, so they need a
     * live core.
     */
    private BinderSdkCore core;
    /**
     * These three values are written together by the connection-state subscription and passed as a
     * group to each StatusListener.
     */
    private ConnectionState connectionState = ConnectionState.NONE;
    private ProxyError proxyError = ProxyError.NONE;
    private ErrorType errorType = ErrorType.NONE;
    /**
     * Taken from config.cachePath on each init and read by getUserTmpFolder. reset does not clear
     * it.
     */
    private String dataRootFolder;
    /**
     * The last detail_code seen in a user-state response. It is sent to cache-state listeners next
     * to syncState and is not cleared by reset.
     */
    private int detailCode = 0;
    private NetworkType networkType = NetworkType.WIFI;
    private ArrayList<Object> pendingObjects = new ArrayList<Object>();

    /**
     * Kept across reset so that the next init can hand it to the newly built core.
     */
    private CoreCallback responseParser;
    private NotificationListener notificationListener;

    private ArrayList<CacheStateListener> cacheStateListeners = new ArrayList<CacheStateListener>();
    private ArrayList<StatusListener> statusListeners = new ArrayList<StatusListener>();
    /**
     * Maps a request id to the handler that onResponse and sendLongRequest deliver to. Only the
     * first handler registered for an id is kept.
     */
    private HashMap<String, ProgressHandler> subscribeListeners = new HashMap<>();
    /**
     * Local on/off flags per binder id. An id that was never set reads as false, and reset empties
     * the map.
     */
    private Map<String, Boolean> binderOff = new HashMap<>();

    /**
     * Ids of the standing subscriptions, each a random UUID made when the subscription opens.
     * Unsubscribing reuses the id. A non-empty notificationRequestId also marks the notification
     * subscription as active.
     */
    private String notificationRequestId;
    private String connectionRequestId;
    private String userStateRequestId;
    private String groupStateRequestId;
    private String storageRequestId;
    private PropertyListener propertyListener;
    private ResultListener resultListener;
    /**
     * Set at the end of init and cleared by reset. reset does nothing while it is false.
     */
    private boolean initialized = false;

    /**
     * Applied to the core at the end of init, so a level chosen before init still reaches the
     * core.
     */
    private LogLevel logLevel = LogLevel.DEBUG;

    /**
     * Static, so it applies to every instance. When true, checkThread makes init, reset and the
     * send methods throw if they are called off the main thread.
     */
    public static boolean enforceMainThread = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(SdkConfig config) {
        LogFacade.warn(TAG, "init config=" + config);
        // With enforceMainThread on, this throws before any state is touched.
        checkThread();

        // The core is built only when absent. reset sets it to null, so a later init builds a
        // fresh one and reapplies the stored parser.
        if (core == null) {
            core = new MxBinderSdkCoreWrapper();
            core.setResponseParser(responseParser);
            // Native log lines are sent to LogFacade under a fixed tag: Info goes to debug, Warn
            // to warn and Error to error. Any other level is dropped.
            core.setOnNativeLogListener(new OnNativeLogListener() {
                @Override
                public void onOutputLocalLog(MXLogLevel level, String log) {
                    switch (level) {
                        case Info:
                            LogFacade.debug("ISDK_JNI", log);
                            break;
                        case Warn:
                            LogFacade.warn("ISDK_JNI", log);
                            break;
                        case Error:
                            LogFacade.error("ISDK_JNI", log);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // Both conditions must hold. For example, hasProxy true with a null proxyConfig takes the
        // plain initialize branch.
        final boolean bProxyEnabled = (config.proxyConfig != null && config.hasProxy);

        boolean bRet;
        if (bProxyEnabled) {
            ProxyConfig proxyConfig = config.proxyConfig;
            bRet = core.initializeWithProxy(config.nativeLibraryDir
                    , config.appName
                    , config.cachePath
                    , config.domainUrl
                    , config.domainWss
                    , config.crossDcEnabled
                    , config.domainResourceUrlCn
                    , config.domainResourceUrlUs
                    , config.longConnectionPushOff
                    , config.subscriptionDataOff
                    , config.domainEmail
                    , proxyConfig.httpEnabled
                    , proxyConfig.socks5Enabled
                    , proxyConfig.httpsEnabled
                    , proxyConfig.succeeded
                    , proxyConfig.tryCount
                    , proxyConfig.proxy
                    , proxyConfig.port
                    , proxyConfig.authentication
                    , proxyConfig.username
                    , proxyConfig.password);
        } else {
            bRet = core.initialize(config.nativeLibraryDir
                    , config.appName
                    , config.cachePath
                    , config.domainUrl
                    , config.domainWss
                    , config.crossDcEnabled
                    , config.domainResourceUrlCn
                    , config.domainResourceUrlUs
                    , config.longConnectionPushOff
                    , config.subscriptionDataOff
                    , config.domainEmail);
        }

        // The rest of init runs whatever bRet is, so subscriptions and the initialized flag are
        // set even when initialize fails.
        dataRootFolder = config.cachePath;

        LogFacade.debug(TAG, "init(), bRet=" + bRet);
        LogFacade.debug(TAG, "init(), mDataRootFolder=" + dataRootFolder);

        // java.util.Observable ignores adding an observer that is already present, so calling init
        // twice does not register this object twice.
        NetworkNotifier.getInstance().addObserver(this);

        // Each subscribe method registers its listener before it sends, so early responses are
        // caught. Calling init again without reset reuses the core but opens the subscriptions
        // again under fresh ids, replacing the stored ids. The exception is notification, whose
        // guard skips it while an id is held.
        subscribeConnectionStates();
        subscribeUserState();
        subscribeGroupState();
        subscribeStorageStatus();
        // If no listener is set yet, addNotificationListener subscribes later instead.
        if (notificationListener != null) {
            subscribeNotification();
        }

        initialized = true;

        core.setLogLevel(logLevel.getLevel());
    }

    @Override
    public void setOption(ProxyConfig proxyConfig) {
        // Call only between init and reset, because core is used here without a check. A null
        // config reconnects with every proxy option off, zero counts and empty strings.
        if (proxyConfig != null) {
            core.reconnect(true
                    , proxyConfig.httpEnabled
                    , proxyConfig.socks5Enabled
                    , proxyConfig.httpsEnabled
                    , proxyConfig.succeeded
                    , proxyConfig.tryCount
                    , proxyConfig.proxy
                    , proxyConfig.port
                    , proxyConfig.authentication
                    , proxyConfig.username
                    , proxyConfig.password);
        } else {
            core.reconnect(false
                    , false
                    , false
                    , false
                    , false
                    , 0
                    , ""
                    , 0
                    , false
                    , ""
                    , "");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        LogFacade.debug(TAG, "cleanup() mIsInitialized=" + initialized);
        checkThread();

        // reset is a no-op unless init has run since the last reset.
        if (!initialized) {
            LogFacade.warn(TAG, "cleanup() SDK is invalid state!");
            return;
        }

        // The notification, group and storage unsubscribes send requests through
        // sendRequestWithHandler, which returns early once core is null, so they must run before
        // cleanup. Connection and user state only have their listeners removed.
        if (core != null) {
            unsubscribeNotification();
            unsubscribeGroupState();
            unsubscribeStorageStatus();
            if (connectionRequestId != null) {
                core.unregisterOnResponseListener(connectionRequestId);
            }

            if (userStateRequestId != null) {
                core.unregisterOnResponseListener(userStateRequestId);
            }

            // After core is null, the methods that check it become no-ops and the next init builds
            // a new core.
            core.cleanup();
            core = null;
        }

        // notificationListener, resultListener, propertyListener and responseParser survive reset
        // and apply again after the next init.
        cacheStateListeners.clear();
        statusListeners.clear();
        subscribeListeners.clear();
        binderOff.clear();
        // From here on, update no longer receives network changes from NetworkNotifier.
        NetworkNotifier.getInstance().deleteObserver(this);

        // userId, detailCode and dataRootFolder keep their values across reset.
        connectionState = ConnectionState.NONE;
        proxyError = ProxyError.NONE;
        errorType = ErrorType.NONE;
        syncState = SyncState.NONE;
        initialized = false;
        LogFacade.debug(TAG, "cleanup() end");
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only NetworkType payloads are acted on. A change that arrives while core is null is
        // dropped and is not replayed after init.
        if (data instanceof NetworkType) {
            LogFacade.debug(TAG, "update(), network type: " + data);
            if (core != null) {
                core.setReachabilityNetworkStatus(((NetworkType) data).getCode());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCacheStateListener(final CacheStateListener listener) {
        if (listener != null) {
            // The list allows duplicates, so adding the same listener twice makes it receive every
            // notification twice.
            cacheStateListeners.add(listener);
            // A new listener is called at once with the current state. Before init that state is
            // null, not NONE.
            listener.onCacheStateChanged(syncState, detailCode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addStatusListener(final StatusListener listener) {
        if (listener != null) {
            // Before the first connection response, a new listener receives NONE for all three
            // values.
            statusListeners.add(listener);
            listener.onStatusChanged(connectionState, proxyError, errorType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStatusListener(final StatusListener listener) {
        if (listener != null) {
            // ArrayList.remove removes only the first matching entry, so a listener added twice
            // still remains once.
            statusListeners.remove(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotificationListener(final NotificationListener listener) {
        // A null listener clears the field but keeps any open subscription. The handler checks for
        // null when a response arrives, so notifications are then dropped.
        notificationListener = listener;
        if (listener != null) {
            // Before init, subscribeNotification returns because core is null, and init subscribes
            // later. While a subscription is open, the call is skipped with a warning.
            subscribeNotification();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addResultListener(final ResultListener listener) {
        // The storage-status handler reads this field each time a response arrives, so a
        // replacement applies to later responses.
        resultListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyListener(final PropertyListener listener) {
        // Read by the group-state handler each time a response arrives.
        propertyListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResponseParser(final CoreCallback parser) {
        // Stored so that init can hand it to a core created later.
        responseParser = parser;
        if (core != null) core.setResponseParser(parser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserTmpFolder() {
        // Builds "<cache>/<user or anonymous>/tmp/" and creates it if missing. For example,
        // "/data/cache" with no user id gives "/data/cache/anonymous/tmp/". This needs init to
        // have set dataRootFolder.
        final String userFolder = (StringUtil.isNullOrEmpty(getUserId()) ? "anonymous" : getUserId());
        final StringBuffer dir = new StringBuffer();
        dir.append(dataRootFolder);
        // Adds a separator only when the cache path lacks a trailing one, so a path such as
        // "/data/cache/" does not produce a doubled separator.
        if (!dataRootFolder.endsWith(File.separator)) {
            dir.append(File.separator);
        }
        dir.append(userFolder);
        dir.append(File.separator);
        dir.append("tmp");
        dir.append(File.separator);
        final File file = new File(dir.toString());
        // The result of mkdirs is not checked, so the path string is returned even if the
        // directory could not be created.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadCrashReport(final String filePath) {
        if (filePath == null) {
            LogFacade.warn(TAG, "<filePath> cannot be null!");
            return;
        }

        // This request and the three methods below are fire-and-forget: each gets a random UUID as
        // its id, no response listener is registered, and the RequestResult is discarded.
        JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("crash_file", filePath);

        LogFacade.debug(TAG, "uploadCrashReport(), req=" + req);
        core.sendRequest(req.toString(), req.getRequestId(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateDeviceToken(final String token) {
        LogFacade.debug(TAG, "updateDeviceToken(), token=" + token);
        JsonRequest req = new JsonRequest("UPDATE_DEVICE_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("device_token", token);

        LogFacade.debug(TAG, "updateDeviceToken(), req=" + req);
        core.sendRequest(req.toString(), req.getRequestId(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyEnterForeground() {
        LogFacade.debug(TAG, "statisticUserEnterForground() start");
        // This request carries only its type and id, with no data.
        JsonRequest req = new JsonRequest("enter_foreground");
        req.setRequestId(UUID.randomUUID().toString());

        LogFacade.debug(TAG, "statisticUserEnterForground() req= " + req);
        core.sendRequest(req.toString(), req.getRequestId(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveCacheToDisk() {
        LogFacade.debug(TAG, "saveCacheToDisk() start");
        JsonRequest req = new JsonRequest("SAVE_CACHE");
        req.setRequestId(UUID.randomUUID().toString());
        LogFacade.debug(TAG, "saveCacheToDisk() req= " + req);
        core.sendRequest(req.toString(), req.getRequestId(), false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRequestWithHandler(final JsonRequest request, final ResponseHandler listener) {
        // Passes false as the transferInBytes argument. sendRequestSilently passes true and is
        // otherwise the same.
        sendRequestInternal(request, listener, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRequestSilently(final JsonRequest request, final ResponseHandler listener) {
        sendRequestInternal(request, listener, true);
    }

    private void sendRequestInternal(final JsonRequest request, final ResponseHandler listener,
                                     boolean transferInBytes) {
        checkThread();

        // With no core, the handler is never called, so the caller receives no response at all.
        if (core == null) {
            LogFacade.error(TAG, "sendRequest->Invalid SDK!");
            return;
        }
        // LOGIN requests are never written to the debug log.
        if (!"LOGIN".equals(request.getType())) {
            LogFacade.debug(TAG, "sendRequest request=" + request);
        }
        // The listener is registered before sending so that responses the core delivers later are
        // caught. A completed response unregisters the id and reaches the handler once. A pending
        // one reaches it only when the request asks for progress, and any other result type is
        // ignored.
        core.registerOnResponseListener(request.getRequestId(), new BinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                JsonResponse jsonResponse = new JsonResponse(response);
                if (jsonResponse.isCompleted()) {
                    core.unregisterOnResponseListener(requestId);
                    if (listener != null) {
                        listener.onResponse(jsonResponse, requestId);
                    }
                } else if (jsonResponse.isPending()) {
                    if (listener != null && request.isReportProgress()) {
                        listener.onResponse(jsonResponse, request.getRequestId());
                    }
                }

                LogFacade.warn(TAG, "sendRequest, Pending Response!");
            }
        });

        // The synchronous RequestResult gets the same handling as the asynchronous path. If it is
        // already completed, the id is unregistered here and the handler is called from this
        // method.
        RequestResult ret = core.sendRequest(request.toString(), request.getRequestId(), transferInBytes);
        LogFacade.debug(TAG, "sendRequest ret=" + ret.getCode());

        // Built from both the numeric return code and the response string, unlike sendLongRequest,
        // which uses only the string.
        JsonResponse response = new JsonResponse(ret.getCode().getCode(), ret.getResponse());
        if (response.isCompleted()) {
            core.unregisterOnResponseListener(request.getRequestId());
            if (listener != null) listener.onResponse(response, request.getRequestId());
        } else if (response.isPending()) {
            if (listener != null && request.isReportProgress()) {
                listener.onResponse(response, request.getRequestId());
            }
        }
        LogFacade.warn(TAG, "sendRequest, Pending Response!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendLongRequest(final JsonRequest request) {
        checkThread();

        if (core == null) {
            LogFacade.error(TAG, "sendLongRequest invalid SDK or listener");
            return;
        }
        LogFacade.debug(TAG, "sendLongRequest request=" + request);
        // The request is marked as subscribed and this object is registered as its listener, so
        // every later response goes through onResponse to the handler in subscribeListeners. The
        // id is not unregistered on completion, only by unregisterLongRequest.
        request.setSubscribed(true);
        core.registerOnResponseListener(request.getRequestId(), this);
        RequestResult ret = core.sendRequest(request.toString(), request.getRequestId(), false);
        // The initial synchronous result reaches the handler only if it was registered before this
        // call, as the subscribe methods do. It is delivered through onProgress, not onResponse.
        ProgressHandler listener = subscribeListeners.get(request.getRequestId());
        if (listener != null) {
            listener.onProgress(new JsonResponse(ret.getResponse()), request.getRequestId());
        }
        LogFacade.debug(TAG, "sendLongRequest ret=" + ret.getCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerSubscribeListener(String requestId, ProgressHandler listener) {
        LogFacade.debug(TAG, "registerSubscribeListener requestId=" + requestId
                + " listener=" + listener);
        // The first registration wins. A second handler for the same id is silently ignored until
        // unregisterLongRequest removes the entry.
        if (subscribeListeners.get(requestId) == null) {
            subscribeListeners.put(requestId, listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterLongRequest(String requestId) {
        LogFacade.debug(TAG, "unregisterLongRequest requestId=" + requestId);
        // While core is null, the map entry is left in place as well; reset clears the map in any
        // case.
        if (core != null) {
            core.unregisterOnResponseListener(requestId);
            subscribeListeners.remove(requestId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean(final String objectId, final String itemId, final String pName) {
        // Without a core, the typed getters return fixed defaults: false, null, -1 for long, 0 for
        // int and null for lists. A real value equal to the default cannot be told apart from "no
        // core".
        return (core == null ? false
                : core.getPropertyBoolValue(objectId, itemId, pName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(final String objectId, final String itemId, final String pName) {
        return (core == null ? null
                : core.getPropertyStringValue(objectId, itemId, pName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong(final String objectId, final String itemId, final String pName) {
        return (core == null ? -1
                : core.getPropertyLongValue(objectId, itemId, pName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(final String objectId, final String itemId, final String pName) {
        return (core == null ? 0
                : core.getPropertyIntValue(objectId, itemId, pName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<String> getStringList(final String objectId, final String itemId, final String pName) {
        return (core == null ? null
                : core.getPropertyStringArrayValue(objectId, itemId, pName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBinderOff(String binderId) {
        // Unknown ids read as false. These flags stay in this object and are never passed to the
        // core.
        Boolean off = binderOff.get(binderId);
        return (off != null ? off.booleanValue() : false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBinderOff(String binderId, boolean off) {
        binderOff.put(binderId, off);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SyncState getSyncState() {
        return syncState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
        // Depends only on syncState, not connectionState, so it is true for OFFLINE as well as
        // ONLINE, and false for NONE or null.
        return (syncState == SyncState.OFFLINE || syncState == SyncState.ONLINE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogSink(LogSink log) {
        // LogFacade is static, so the sink receives all SDK log output, including the native log
        // lines that init forwards.
        LogFacade.setSink(log);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogLevel(LogLevel level) {
        LogFacade.debug(TAG, "setLogLevel to level=" + level + " mISDKCore=" + core);
        // Stored first so that init applies it to a core created later.
        logLevel = level;
        if (core != null) {
            core.setLogLevel(logLevel.getLevel());
        }
    }

    @Override
    public void onResponse(String response, String requestId) {
        // Handles every response for ids registered by sendLongRequest, whatever the result type.
        // Responses for ids without a handler are dropped.
        JsonResponse jsonResponse = new JsonResponse(response);
        ProgressHandler listener = subscribeListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(jsonResponse, requestId);
        }
    }

    private void subscribeUserState() {
        LogFacade.debug(TAG, "subscribeUserStateUpdate");
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER_STATE");
        userStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(userStateRequestId);
        req.setSubscribed(true);
        // The user-state subscription uses its own anonymous listener rather than
        // subscribeListeners, so onResponse never sees it.
        core.registerOnResponseListener(req.getRequestId(), new BinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                JsonResponse jsonResponse = new JsonResponse(response);
                String strUserState = jsonResponse.getData().getString("state");
                LogFacade.debug(TAG, "strUserState=" + strUserState);
                SyncState userState = SyncState.NONE;

                boolean detailCodeChanged = false;

                JsonData data = jsonResponse.getData();
                // detail_code is read only when the state is not OFFLINE and the key is present.
                // Otherwise the stored detailCode stays as it is.
                if (!"USER_STATE_OFFLINE".equals(strUserState) &&
                        data.hasKey("detail_code")) {
                    int detailCodeNew = data.getInt("detail_code");
                    if (detailCodeNew != detailCode) {
                        detailCodeChanged = true;
                        detailCode = detailCodeNew;
                    }
                }

                // A state string other than the three listed leaves userState at NONE but does not
                // change userId.
                if ("USER_STATE_ONLINE".equals(strUserState)) {
                    userState = SyncState.ONLINE;
                    userId = data.getString("user_id");
                } else if ("USER_STATE_OFFLINE".equals(strUserState)) {
                    userState = SyncState.OFFLINE;
                    userId = data.getString("user_id");
                } else if ("USER_STATE_NONE".equals(strUserState)) {
                    userState = SyncState.NONE;
                    userId = null;
                }
                LogFacade.debug(TAG, "subscribeUserStateUpdate onResponse userState" + userState);

                // For example, with syncState ONLINE and detailCode 0, an ONLINE response with
                // detail_code 5 sets detailCode to 5 and notifies with (ONLINE, 5). The same
                // response again changes nothing and sends nothing.
                if (syncState != userState || detailCodeChanged) {
                    syncState = userState;
                    notifyCacheStateListeners();
                }
            }
        });
        // The synchronous result is not inspected. State changes arrive only through the listener
        // above.
        core.sendRequest(req.toString(), req.getRequestId(), false);

        // syncState is null only before the first init, so a NONE notification is sent once here.
        // After reset it is already NONE and nothing is sent.
        if (syncState == null) {
            syncState = SyncState.NONE;
            notifyCacheStateListeners();
        }
    }

    private void subscribeConnectionStates() {
        LogFacade.debug(TAG, "subscribeConnectionStates");
        JsonRequest req = null;
        req = new JsonRequest("SUBSCIBE_NETWORK_STATE");
        connectionRequestId = UUID.randomUUID().toString();
        req.setRequestId(connectionRequestId);
        req.setSubscribed(true);
        // Unlike user state, each response here notifies the status listeners, even when no value
        // changed.
        core.registerOnResponseListener(req.getRequestId(), new BinderSdkCore.ResponseListener() {
            @Override
            public void onResponse(String response, String requestId) {
                LogFacade.warn(TAG, "onResponse response=" + response);
                JsonResponse jsonResponse = new JsonResponse(response);

                JsonData respDatas = jsonResponse.getData();
                String strConnState = respDatas.getString("state");
                int connErrorReason = respDatas.getInt("ERROR_CODE");
                int connErrorCodeType = respDatas.getInt("ERROR_CODE_TYPE");

                ConnectionState connState = ConnectionState.NONE;
                switch (strConnState) {
                    case "NETWORK_STATE_CONNECTED":
                        connState = ConnectionState.CONNECTED;
                        break;
                    case "NETWORK_STATE_DISCONNECTED":
                        connState = ConnectionState.DISCONNECTED;
                        break;
                    case "NETWORK_STATE_RECONNECTING":
                        connState = ConnectionState.RECONNECTING;
                        break;
                    default:
                        connState = ConnectionState.NONE;
                        break;
                }
                connectionState = connState;

                // Codes outside the listed cases fall back to NONE, so an unrecognized code looks
                // the same as no error.
                switch (connErrorReason) {
                    case 0:
                        proxyError = ProxyError.NONE;
                        break;
                    case 4:
                        proxyError = ProxyError.PROXY_DENIED;
                        break;
                    case 9:
                        proxyError = ProxyError.PROXY_FAILED;
                        break;
                    case 13:
                        proxyError = ProxyError.PROXY_PASSWD;
                        break;
                    case 100:
                        proxyError = ProxyError.OTHER;
                        break;
                    default:
                        proxyError = ProxyError.NONE;
                        break;
                }

                // Type codes other than the listed ones also map to NONE.
                switch (connErrorCodeType) {
                    case 10:
                        errorType = ErrorType.ERROR_TYPE_APPLICATION;
                        break;
                    case 20:
                        errorType = ErrorType.ERROR_TYPE_NETWORK;
                        break;
                    case 30:
                        errorType = ErrorType.ERROR_TYPE_PROXY;
                        break;
                    case 40:
                        errorType = ErrorType.ERROR_TYPE_SYSTEM;
                        break;
                    case 50:
                        errorType = ErrorType.ERROR_TYPE_PROTOBUF;
                        break;
                    case 0:
                        errorType = ErrorType.NONE;
                        break;
                    default:
                        errorType = ErrorType.NONE;
                        break;
                }

                LogFacade.warn(TAG, "subscribeConnectionStates onReponse userState" + connState);
                notifyStatusListeners();
            }
        });

        RequestResult ret = core.sendRequest(req.toString(), connectionRequestId, false);
        if (ret.getCode() == ReturnCode.RET_PENDING) {
        }
    }

    private void subscribeGroupState() {
        LogFacade.warn(TAG, "subscribeGroupState()");
        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP_STATE");
        groupStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(groupStateRequestId);
        req.setSubscribed(true);

        // The handler is registered before sendLongRequest so that the initial result reaches it.
        // That result arrives through the empty onProgress, and only later responses reach
        // onResponse.
        registerSubscribeListener(groupStateRequestId, new ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only successful responses with data are passed on. propertyListener is read when
                // the response arrives.
                if (response.isSuccess()) {
                    final JsonData data = response.getData();
                    if (data != null) {
                        String orgId = data.getString("org_id");
                        String orgName = data.getString("org_name");
                        if (propertyListener != null) {
                            propertyListener.onUserGroupStatesChanged(orgId, orgName);
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeGroupState() {
        LogFacade.warn(TAG, "unsubscribeGroupState(), mGroupStateRequestId = " + groupStateRequestId);
        if (StringUtil.isNullOrEmpty(groupStateRequestId)) return;

        // The unsubscribe request reuses the subscription id and has no handler, so its completion
        // only unregisters the id. unregisterLongRequest then removes this object's listener and
        // the group handler.
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP_STATE");
        req.setRequestId(groupStateRequestId);
        sendRequestWithHandler(req, null);

        unregisterLongRequest(groupStateRequestId);
        // Clearing the id makes a second call return early at the guard above.
        groupStateRequestId = null;
    }

    private void subscribeStorageStatus() {
        LogFacade.warn(TAG, "subscribeStorageStatus()");
        JsonRequest req = new JsonRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        storageRequestId = UUID.randomUUID().toString();
        req.setRequestId(storageRequestId);
        req.setSubscribed(true);

        registerSubscribeListener(storageRequestId, new ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only ERROR responses are acted on, and only the two error_type strings below.
                // Any other error is ignored.
                if (response.getResultType() == JsonResponse.ResultType.ERROR) {
                    final JsonData data = response.getData();
                    if (data != null) {
                        String errorType = data.getString("error_type");
                        int detailCode = data.getInt("detail_code");
                        String message = data.getString("message");

                        if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(errorType)) {
                            if (resultListener != null) {
                                resultListener.onError(detailCode, message);
                            }
                        } else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(errorType)) {
                            // The over-limit details are packed into a Bundle under fixed keys,
                            // because ResultListener.onResult receives only a Bundle.
                            Bundle bundle = new Bundle();
                            bundle.putInt("detail_code", detailCode);
                            bundle.putString("message", message);
                            bundle.putBoolean("is_org", data.getBoolean("is_org"));
                            bundle.putString("org_name", data.getString("org_name"));
                            bundle.putLong("monthly_upload_current", data.getLong("monthly_upload_current"));
                            bundle.putLong("monthly_upload_max", data.getLong("monthly_upload_max"));
                            if (resultListener != null) {
                                resultListener.onResult(bundle);
                            }
                        }
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeStorageStatus() {
        LogFacade.warn(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + storageRequestId);
        if (StringUtil.isNullOrEmpty(storageRequestId)) return;

        JsonRequest req = new JsonRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
        req.setRequestId(storageRequestId);
        sendRequestWithHandler(req, null);

        // The storage handler stays in subscribeListeners under the old id until reset clears the
        // map.
        storageRequestId = null;
    }

    private void notifyCacheStateListeners() {
        // The loop walks the live ArrayList, so a listener that adds or removes cache-state
        // listeners inside its callback causes a ConcurrentModificationException.
        for (CacheStateListener listener : cacheStateListeners) {
            listener.onCacheStateChanged(syncState, detailCode);
        }
    }

    private void notifyStatusListeners() {
        // Same as above: removing a status listener from inside onStatusChanged throws
        // ConcurrentModificationException.
        for (StatusListener l : statusListeners) {
            l.onStatusChanged(connectionState, proxyError, errorType);
        }
    }

    private void subscribeNotification() {
        LogFacade.warn(TAG, "subscribeNotification()");
        // A non-empty id means a subscription is already open, and the unsubscribe path is the
        // only place that clears it.
        if (!StringUtil.isNullOrEmpty(notificationRequestId)) {
            LogFacade.warn(TAG, "Notification already subscribed, please clean up first!");
            return;
        }

        // Returns without setting the id, so init can still subscribe once the core exists.
        if (core == null) {
            return;
        }

        JsonRequest req = new JsonRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
        notificationRequestId = UUID.randomUUID().toString();
        req.setRequestId(notificationRequestId);
        req.setSubscribed(true);

        registerSubscribeListener(notificationRequestId, new ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The listener is read when the response arrives. Each key in the data is copied
                // into the Bundle as a string, and data with no keys gives an empty Bundle.
                if (notificationListener != null) {
                    final JsonData data = response.getData();
                    if (data != null) {
                        Bundle payload = new Bundle();
                        List<String> keys = data.getKeys();
                        if (keys != null && keys.size() > 0) {
                            for (int i = 0; i < keys.size(); i++) {
                                String key = keys.get(i);
                                String value = data.getString(key);
                                payload.putString(key, value);
                            }
                        }
                        LogFacade.debug(TAG, "onNotification(), payload = " + payload);
                        notificationListener.onNotification(payload);
                    }
                }
            }
        });

        sendLongRequest(req);
    }

    private void unsubscribeNotification() {
        LogFacade.warn(TAG, "unsubscribeNotification(), mNotificationRequestId = " + notificationRequestId);
        if (StringUtil.isNullOrEmpty(notificationRequestId)) return;

        JsonRequest req = new JsonRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
        req.setRequestId(notificationRequestId);
        sendRequestWithHandler(req, null);

        // The handler and the core listener are removed before the id is cleared, so a later
        // subscribeNotification can open a new subscription.
        unregisterLongRequest(notificationRequestId);
        notificationRequestId = null;
    }

    private void checkThread() {
        // Main-thread enforcement is off by default, and only init, reset and the send paths call
        // this check.
        if (Looper.myLooper() != Looper.getMainLooper() && enforceMainThread) {
            throw new RuntimeException("Running on non-main thread is not allowed!");
        }
    }
}
