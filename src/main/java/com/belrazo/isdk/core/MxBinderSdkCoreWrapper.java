/*
 * Bridges the SDK core interface to a native library through JNI, keeping the handle returned by
 * nativeInit in nativePointer and passing it to each later native call. A zero handle means no
 * native instance exists, so every native-backed method checks it first and returns a fixed
 * fallback value instead of calling native code. Requests go out through sendRequest, whose native
 * reply string carries the return code in front of the response text. Responses come back through
 * onResponse, which routes them to listeners registered per request ID. Callers must initialize
 * before the other calls and call cleanup to release the native instance.
 */
package com.belrazo.isdk.core;

import com.belrazo.isdk.common.LogFacade;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper SDK core to hide the JNI parts.
 */
public class MxBinderSdkCoreWrapper implements BinderSdkCore {
    private static final String TAG = MxBinderSdkCoreWrapper.class.getSimpleName();
    /**
     * Gates the request-body debug log in sendRequest; it starts false.
     */
    private static boolean debugLogging = false;
    /**
     * Maps request ID strings to the listener that onResponse calls; entries stay until
     * unregistered or until cleanup clears the map.
     */
    private HashMap<Object, BinderSdkCore.ResponseListener> listeners; // store callbacks
    /**
     * Set through setResponseParser; while it is null, onGetRecurrenceEvents returns null.
     */
    private CoreCallback responseParser;
    /**
     * Created per instance and handed to nativeInit; cleanup sets it to null, after which log
     * level and log listener changes no longer reach it.
     */
    private MXNativeLogTracer logTracer;
    /**
     * Opaque handle to the native instance, where 0 means there is none.
     */
    private long nativePointer;

    /**
     * Starts with no native instance: the handle stays 0 until initialize or initializeWithProxy
     * gets a nonzero one.
     */
    public MxBinderSdkCoreWrapper() {
        nativePointer = 0;
        listeners = new HashMap<Object, ResponseListener>();
        logTracer = new MXNativeLogTracer();
    }

    @Override
    public boolean initialize(String nativeLibraryDir, String appName, String cachePath,
                              String domainUrl, String domainWss, boolean isCrossDCEnable,
                              String domainResourceURL_CN, String domainResourceURL_US,
                              boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff,
                              String domainEmail) {
        LogFacade.debug(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // nativeInit takes domainWss before domainUrl, the reverse of this method's parameters, so
        // the order here lines them up; all proxy arguments are off, with the flags false,
        // tryCounts and port 0, and proxy, name and pass empty.
        nativePointer = nativeInit(nativeLibraryDir, appName, cachePath, domainWss, domainUrl,
                isCrossDCEnable, domainResourceURL_CN, domainResourceURL_US, isLongConnectionPushNotificationOff,
                isSubscriptionDataOff, domainEmail, logTracer, false, false, false, false,
                false, 0, "", 0, false, "", "");
        // A zero handle from nativeInit is treated as failure.
        return nativePointer != 0;
    }

    @Override
    public boolean initializeWithProxy(String nativeLibraryDir, String appName, String cachePath,
                              String domainUrl, String domainWss, boolean isCrossDCEnable,
                              String domainResourceURL_CN, String domainResourceURL_US,
                              boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff,
                              String domainEmail, boolean isHttpEnabled, boolean isSocket5Enabled,
                              boolean isHttpsEnabled, boolean isSuccessed, int tryCounts,
                              String proxy, int port, boolean isAuthentication, String name,
                              String pass) {
        LogFacade.debug(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // Same native call as initialize, but with isProxyEnabled fixed to true and the caller's
        // proxy settings passed through in order.
        nativePointer = nativeInit(nativeLibraryDir, appName, cachePath, domainWss, domainUrl,
                isCrossDCEnable, domainResourceURL_CN, domainResourceURL_US, isLongConnectionPushNotificationOff,
                isSubscriptionDataOff, domainEmail, logTracer, true, isHttpEnabled,
                isSocket5Enabled, isHttpsEnabled, isSuccessed, tryCounts, proxy, port, isAuthentication, name, pass);
        return nativePointer != 0;
    }

    @Override
    public long reconnect(boolean isProxyEnabled, boolean isHttpEnabled, boolean isSocket5Enabled, boolean isHttpsEnabled,
                          boolean isSuccessed, int tryCounts, String proxy, int port, boolean isAuthentication,
                          String name, String pass) {

        // Without a native instance this returns RET_INVALID's code, -1, instead of a native
        // result.
        if (nativePointer == 0) {
            LogFacade.error(TAG, "sendRequest invalid native pointer");
            return ReturnCode.RET_INVALID.getCode();
        }

        // The native long result is returned unchanged; no ReturnCode mapping is applied here.
        return nativeReconnectWithProxy(nativePointer, isProxyEnabled, isHttpEnabled, isSocket5Enabled,
                isHttpsEnabled, isSuccessed, tryCounts, proxy, port, isAuthentication, name, pass);
    }

    @Override
    public void setResponseParser(CoreCallback parser) {
        responseParser = parser;
    }

    @Override
    public void cleanup() {
        LogFacade.debug(TAG, "cleanup mNativePointer=" + nativePointer);
        // Only an existing native instance is uninitialized; resetting the handle to 0 makes later
        // calls take their no-instance paths.
        if (nativePointer != 0) {
            nativeUninit(nativePointer);
            nativePointer = 0;
            logTracer = null;
        }

        // Listeners are cleared even when no native instance existed, so no registered callback
        // outlives cleanup.
        listeners.clear();
    }

    @Override
    public void registerOnResponseListener(String requestId, ResponseListener listener) {
        // Null or empty IDs are rejected; registering an ID twice keeps only the later listener,
        // since put overwrites the entry.
        if (!StringUtil.isNullOrEmpty(requestId)) {
            LogFacade.warn(TAG, "registerOnResponseListener add requestId=" + requestId);
            listeners.put(requestId, listener);
        } else {
            LogFacade.warn(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    @Override
    public void unregisterOnResponseListener(String requestId) {
        // Removing an ID that was never registered leaves the map unchanged.
        if (!StringUtil.isNullOrEmpty(requestId)) {
            LogFacade.warn(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            listeners.remove(requestId);
        } else {
            LogFacade.warn(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }

    /**
     * send the whole request.
     *
     * @param request   The whole request.
     * @param requestId The request ID of request.
     */
    public RequestResult sendRequest(final String request, final String requestId, boolean transferInBytes) {
        if (debugLogging) {
            LogFacade.debug(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        }

        // Null inputs return RET_INVALID with an empty response before any native call is made.
        if (request == null || requestId == null) {
            LogFacade.error(TAG, "sendRequest invalid Request or requestId");
            return new RequestResult(ReturnCode.RET_INVALID.getCode(), "");
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "sendRequest invalid native pointer");
            return new RequestResult(ReturnCode.RET_INVALID.getCode(), "");
        }

        String retStr;
        // Byte mode encodes the request with String.getBytes and no charset, so the platform
        // default charset applies; otherwise the string is passed to native code as is.
        if (transferInBytes) {
            byte[] requestBytes = request.getBytes();
            retStr = nativeSendBinaryRequest(nativePointer, requestBytes, requestId);
        } else {
            retStr = nativeSendRequest(nativePointer, request, requestId);
        }
        // The reply is read as a bracketed code followed by the response text: for "[10001]{...}",
        // pos is 6, the code string is "10001" and the response is "{...}".
        int pos = retStr.indexOf("]");
        String strRetCode = retStr.substring(1, pos);
        String retResponse = retStr.substring(pos + 1);
        // The code is parsed as a long and then narrowed to int; RequestResult maps it to a
        // ReturnCode, so 10001 becomes RET_PENDING and any code outside the enum becomes
        // RET_INVALID.
        long retCode = Long.parseLong(strRetCode);
        return new RequestResult((int) retCode, retResponse);
    }

    /**
     * Every property getter follows the same steps: reject a null objectId or propertyName, reject
     * a missing native instance, replace a null itemId with an empty string, then query native
     * code. Here a failure returns false, which a caller cannot tell apart from a stored false.
     */
    public boolean getPropertyBoolValue(String objectId, String itemId, String propertyName) {
        boolean ret = false;
        if (propertyName == null || objectId == null) {
            LogFacade.error(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "getPropertyBoolValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }
        ret = nativeGetPropertyBoolValue(nativePointer, objectId, itemId, propertyName);
        return ret;
    }

    public String getPropertyStringValue(String objectId, String itemId, String propertyName) {
        // Failures return null.
        String ret = null;
        if (propertyName == null || objectId == null) {
            LogFacade.error(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "getPropertyStringValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }

        ret = nativeGetPropertyStringValue(nativePointer, objectId, itemId, propertyName);
        return ret;
    }

    public long getPropertyLongValue(String objectId, String itemId, String propertyName) {
        // Failures return -1, so a stored -1 looks the same as a failure to the caller.
        long ret = -1;
        if (propertyName == null || objectId == null) {
            LogFacade.error(TAG, "getPropertyLongValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "getPropertyLongValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }

        ret = nativeGetPropertyUInt64Value(nativePointer, objectId, itemId, propertyName);
        return ret;
    }

    public int getPropertyIntValue(String objectId, String itemId, String propertyName) {
        // Failures return -1, the same value a stored -1 would give.
        int ret = -1;
        if (propertyName == null || objectId == null) {
            LogFacade.error(TAG, "getPropertyIntValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "getPropertyIntValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }

        ret = nativeGetPropertyIntValue(nativePointer, objectId, itemId, propertyName);
        return ret;
    }

    public ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String propertyName) {
        // Failures return null; on success a new list is built.
        ArrayList<String> ret = null;
        if (propertyName == null || objectId == null) {
            LogFacade.error(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
            return ret;
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "getPropertyStringArrayValue invalid native pointer");
            return ret;
        }

        if (itemId == null) {
            itemId = "";
        }

        ret = new ArrayList<String>();

        // The native array is copied element by element into a fresh ArrayList, so the caller gets
        // a list it can modify.
        String[] value = nativeGetPropertyStringArrayValue(nativePointer, objectId, itemId, propertyName);
        for (String iter: value) {
            ret.add(iter);
        }
        return ret;
    }

    /**
     * Only a native result of -1 counts as failure; any other value, including 0, returns true.
     */
    public boolean setReachabilityNetworkStatus(int status) {
        boolean ret = false;

        if (nativePointer == 0) {
            LogFacade.error(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return false;
        }

        long uret = nativeSetReachabilityNetworkStatus(nativePointer, status);
        if (uret != -1) {
            ret = true;
        }
        return ret;
    }

    public void setLogLevel(int level) {
        LogFacade.debug(TAG, "setLogLevel to level=" + level);
        // The Java-side tracer is updated even before initialization, while the native level is
        // set only once a native instance exists; after cleanup the tracer is null and the handle
        // is 0, so only the error log runs.
        if (logTracer != null) {
            logTracer.setLogLevel(MXLogLevel.valueOf(level));
        }

        if (nativePointer == 0) {
            LogFacade.error(TAG, "setLogLevel invalid native pointer, please initialize SDK firstly!");
        } else {
            nativeSetLogLevel(nativePointer, level);
        }
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        LogFacade.debug(TAG, "setOnNativeLogListener listener=" + listener);
        // After cleanup the tracer is null, so the listener is dropped without any error.
        if (logTracer != null) {
            logTracer.setOnLogListener(listener);
        }
    }

    @SuppressWarnings("unused")
    public void onResponse(String response, String requestId) {
        LogFacade.debug(TAG, "onResponse response=" + response + " requestId=" + requestId);
        // The listener is looked up without being removed, so it can receive several responses
        // until unregistered; responses for unknown IDs are only logged.
        final BinderSdkCore.ResponseListener targetListener = listeners.get(requestId);
        if (targetListener != null) {
            targetListener.onResponse(response, requestId);
        }
    }

    @SuppressWarnings("unused")
    public long[] onGetRecurrenceEvents(String timeZone, long start, String rrule, long periodStart, long periodEnd) {
        LogFacade.debug(TAG, "onGetRecurrenceEvents timezone=" + timeZone + " start=" + start + " rrule=" + rrule +
                " periodStart=" + periodStart + " periodEnd=" + periodEnd);
        // Passes rrule ahead of start, the reverse of this method's own parameter order, and
        // returns null when no response parser has been set.
        return responseParser != null ? responseParser.getOccurrencesInPeriod(timeZone, rrule, start, periodStart, periodEnd) : null;
    }

    /**
     * Releases the native instance behind the handle; cleanup calls it only with a nonzero handle.
     */
    private native void nativeUninit(long nativePointer);

    /**
     * Returns the native handle, with 0 signalling failure; both initializers pass the wrapper's
     * own logTracer here.
     */
    private native long nativeInit(String nativeLibraryDir, String appName, String cachePath,
                                   String domainWss, String domainUrl, boolean isCrossDCEnable,
                                   String domainResourceURL_CN, String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
                                   boolean isSubscriptionDataOff, String domainEmail, MXNativeLogTracer logTracer,
                                   boolean isProxyEnabled, boolean isHttpEnabled, boolean isSocket5Enabled, boolean isHttpsEnabled,
                                   boolean isSuccessed, int tryCounts, String proxy, int port, boolean isAuthentication,
                                   String name, String pass);

    private native long nativeReconnectWithProxy(long nativePointer, boolean isProxyEnabled, boolean isHttpEnabled,
                                                 boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isSuccessed,
                                                 int tryCounts, String proxy, int port, boolean isAuthentication,
                                                 String name, String pass);

    /**
     * sendRequest reads the reply of both send variants as a bracketed numeric code followed by
     * the response text.
     */
    private native String nativeSendBinaryRequest(long nativePointer, byte[] payload,
                                                  String requestId);

    private native String nativeSendRequest(long nativePointer, String payload, String requestId);

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId,
                                                      String itemId, String propertyName);

    private native String nativeGetPropertyStringValue(long nativePointer, String objectId,
                                                       String itemId, String propertyName);

    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId,
                                                     String itemId, String propertyName);

    private native int nativeGetPropertyIntValue(long nativePointer, String objectId,
                                                 String itemId, String propertyName);

    private native String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId,
                                                              String itemId, String propertyName);

    /**
     * setReachabilityNetworkStatus treats a result of -1 as failure and any other value as
     * success.
     */
    private native long nativeSetReachabilityNetworkStatus(long nativePointer, int status);

    private native void nativeSetLogLevel(long nativePointer, int level);

}
