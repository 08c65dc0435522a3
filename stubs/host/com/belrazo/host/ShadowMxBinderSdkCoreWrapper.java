package com.belrazo.host;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.mxtracer.MXNativeLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native binder core library behind MxBinderSdkCoreWrapper (its 12 native
 * methods) and for the server behind it: a Robolectric shadow that routes the natives to a
 * CoreSession over the in-memory CoreStore. Pushes reach the wrapper's onResponse on the main
 * looper, as the core's JNI post-to-UI helpers delivered them. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
@Implements(MxBinderSdkCoreWrapper.class)
public class ShadowMxBinderSdkCoreWrapper {
    private static final Map<Long, CoreSession> SESSIONS = new HashMap<>();
    private static long nextPointer = 1;

    @RealObject
    private MxBinderSdkCoreWrapper real;

    /**
     * The session of a pointer; a pointer that outlived its store (a core from the test before)
     * gets a fresh, signed-out session, as a restarted core would be.
     */
    private CoreSession session(long pointer) {
        CoreSession s = SESSIONS.get(pointer);
        if (s == null || s.store != CoreStore.get()) {
            s = newSession(null);
            SESSIONS.put(pointer, s);
        }
        return s;
    }

    private CoreSession newSession(String domainUrl) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new CoreSession(CoreStore.get(), new CoreSession.Pusher() {
            @Override
            public void push(final String requestId, final String response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        real.onResponse(response, requestId);
                    }
                });
            }
        }, domainUrl);
    }

    @Implementation
    protected long nativeInit(String nativeLibraryDir, String appName, String cachePath, String domainWss,
                              String domainUrl, boolean isCrossDCEnable, String domainResourceURL_CN,
                              String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
                              boolean isSubscriptionDataOff, String domainEmail, MXNativeLogTracer logTracer,
                              boolean isProxyEnabled, boolean isHttpEnabled, boolean isSocket5Enabled,
                              boolean isHttpsEnabled, boolean isSuccessed, int tryCounts, String proxy, int port,
                              boolean isAuthentication, String name, String pass) {
        CoreSession session = newSession(domainUrl);
        long pointer = nextPointer++;
        SESSIONS.put(pointer, session);
        return pointer;
    }

    @Implementation
    protected void nativeUninit(long nativePointer) {
        CoreSession s = SESSIONS.remove(nativePointer);
        if (s != null) {
            s.close();
        }
    }

    @Implementation
    protected long nativeReconnectWithProxy(long nativePointer, boolean isProxyEnabled, boolean isHttpEnabled,
                                            boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isSuccessed,
                                            int tryCounts, String proxy, int port, boolean isAuthentication,
                                            String name, String pass) {
        session(nativePointer);
        // What the core connects through, for the tests to read: "host:port", or "" for none.
        CoreStore.get().object("$core").props.put("proxy", isProxyEnabled ? proxy + ":" + port : "");
        return 0;
    }

    @Implementation
    protected String nativeSendRequest(long nativePointer, String payload, String requestId) {
        return session(nativePointer).handle(payload);
    }

    @Implementation
    protected String nativeSendBinaryRequest(long nativePointer, byte[] payload, String requestId) {
        return session(nativePointer).handle(new String(payload, Charset.defaultCharset()));
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String itemId, String propertyName) {
        return session(nativePointer).getBoolean(objectId, itemId, propertyName);
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long nativePointer, String objectId, String itemId, String propertyName) {
        return session(nativePointer).getString(objectId, itemId, propertyName);
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String itemId, String propertyName) {
        return session(nativePointer).getLong(objectId, itemId, propertyName);
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long nativePointer, String objectId, String itemId, String propertyName) {
        return (int) session(nativePointer).getLong(objectId, itemId, propertyName);
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String itemId,
                                                         String propertyName) {
        return session(nativePointer).getStringArray(objectId, itemId, propertyName);
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long nativePointer, int status) {
        session(nativePointer);
        return 0;
    }

    @Implementation
    protected void nativeSetLogLevel(long nativePointer, int level) {
    }
}
