package com.belrazo.isdk.core;

import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;

/**
 * The interface of SDK core.
 */
public interface BinderSdkCore {

    /**
     * Native results are plain ints. RET_INVALID (-1) stands for any code not listed here,
     * including -1 itself.
     */
    enum ReturnCode {
        RET_DONE(10000),
        RET_PENDING(10001),
        RET_ERROR(10002),
        RET_INVALID(-1);

        private int code;

        ReturnCode(int i) {
            code = i;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear scan over the four constants. Any unlisted code, such as 42, maps to RET_INVALID
         * rather than throwing, so callers never receive null.
         */
        static ReturnCode fromCode(int code) {
            for (ReturnCode retCode : ReturnCode.values()) {
                if (retCode.getCode() == code) {
                    return retCode;
                }
            }
            return RET_INVALID;
        }
    }

    /**
     * The interface of Response Listener.
     */
    interface ResponseListener {
        /**
         * Receives the response of a registered request.
         *
         * @param response  The response result.
         * @param requestId The request ID.
         */
        void onResponse(String response, String requestId);
    }

    /**
     * Holds a return code and a response string. The int code is converted in the constructor, so
     * 10001 becomes RET_PENDING and an unknown value becomes RET_INVALID.
     */
    class RequestResult {
        private ReturnCode code;
        private String response;

        public RequestResult(int code, String response) {
            // The raw int is not kept. Only the mapped constant survives, so distinct unknown
            // codes cannot be told apart afterwards.
            this.code = ReturnCode.fromCode(code);
            this.response = response;
        }

        public ReturnCode getCode() {
            return code;
        }

        public String getResponse() {
            return response;
        }
    }

    /**
     * Initializes the SDK core instance with essential parameters.
     *
     * @param nativeLibraryDir                      The full path of native libraries directory.
     * @param appName                               The application name.
     * @param cachePath                             The SDK cache location path.
     * @param domainUrl                             The URL of server domain.
     * @param domainWss                             The secure WebSocket URL of server domain.
     * @param isCrossDCEnable                       Whether cross data center routing is enabled.
     * @param domainResourceURL_CN                  The CN resource server URL.
     * @param domainResourceURL_US                  The US resource server URL.
     * @param isLongConnectionPushNotificationOff   Whether long connection push notification is off.
     * @param isSubscriptionDataOff                 Whether subscription data is off.
     * @param domainEmail                           The email domain.
     * @return true if initialize successfully, otherwise false.
     */
    boolean initialize(String nativeLibraryDir, String appName, String cachePath, String domainUrl,
                       String domainWss, boolean isCrossDCEnable, String domainResourceURL_CN,
                       String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
                       boolean isSubscriptionDataOff, String domainEmail);

    /**
     * Takes the same first eleven parameters in the same order as initialize, followed by the
     * proxy settings. In MxBinderSdkCoreWrapper it returns true only when the native side hands
     * back a non-zero pointer.
     */
    boolean initializeWithProxy(String nativeLibraryDir, String appName, String cachePath, String domainUrl,
                                String domainWss, boolean isCrossDCEnable, String domainResourceURL_CN,
                                String domainResourceURL_US, boolean isLongConnectionPushNotificationOff,
                                boolean isSubscriptionDataOff, String domainEmail, boolean isHttpEnabled,
                                boolean isSocket5Enabled, boolean isHttpsEnabled, boolean isSuccessed, int tryCounts,
                                String proxy, int port, boolean isAuthentication, String name, String pass);

    /**
     * Repeats the proxy parameters of initializeWithProxy, led by an isProxyEnabled flag. The
     * result is a long rather than a ReturnCode. In MxBinderSdkCoreWrapper it is -1 (RET_INVALID's
     * code) when called before a successful initialize.
     */
    long reconnect(boolean isProxyEnabled, boolean isHttpEnabled, boolean isSocket5Enabled, boolean isHttpsEnabled,
                   boolean isSuccessed, int tryCounts, String proxy, int port, boolean isAuthentication,
                   String name, String pass);

    /**
     * Sets the response parser.
     *
     * @param parser The response parser.
     */
    void setResponseParser(CoreCallback parser);

    /**
     * Cleans up the SDK core instance.
     */
    void cleanup();

    /**
     * Register listener of a specific request.
     *
     * @param requestId The request ID of a specific request.
     * @param listener  The response listener of SDK core.
     */
    void registerOnResponseListener(String requestId, BinderSdkCore.ResponseListener listener);

    /**
     * Unregister listener of a specific request.
     *
     * @param requestId The request ID of a specific request.
     */
    void unregisterOnResponseListener(String requestId);

    /**
     * Sends API request.
     *
     * @param request          The request.
     * @param requestId        The request ID.
     * @param transferInBytes  Whether the request is sent as bytes.
     * @return The request result from SDK core.
     */

    RequestResult sendRequest(final String request, final String requestId, boolean transferInBytes);

    /**
     * set the reachability of network.
     *
     * @param status The reachability of network.
     * @return true if set reachability successfully, otherwise false.
     */
    boolean setReachabilityNetworkStatus(int status);

    /**
     * Gets Boolean value of a specified property.
     *
     * @param objectId     The object ID.
     * @param itemId       The item ID.
     * @param propertyName The name of property.
     * @return The Boolean value of a specified property name.
     */
    boolean getPropertyBoolValue(String objectId, String itemId, String propertyName);

    /**
     * Gets String value of a specified property.
     *
     * @param objectId     The object ID.
     * @param itemId       The item ID.
     * @param propertyName The name of property.
     * @return The String value of a specified property name.
     */
    String getPropertyStringValue(String objectId, String itemId, String propertyName);

    /**
     * Gets Long value of a specified property.
     *
     * @param objectId     The object ID.
     * @param itemId       The item ID.
     * @param propertyName The name of property.
     * @return The Long value of a specified property name.
     */
    long getPropertyLongValue(String objectId, String itemId, String propertyName);

    /**
     * Gets integer value of a specified property.
     *
     * @param objectId     The object ID.
     * @param itemId       The item ID.
     * @param propertyName The name of property.
     * @return The integer value of a specified property name.
     */
    int getPropertyIntValue(String objectId, String itemId, String propertyName);

    /**
     * Gets string array value of a specified property.
     *
     * @param objectId     The object ID.
     * @param itemId       The item ID.
     * @param propertyName The name of property.
     * @return The string array value of a specified property name.
     */
    ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String propertyName);

    /**
     * Sets log level.
     *
     * @param level The log level of native loggers.
     */
    void setLogLevel(int level);

    /**
     * Sets native log listener for a listener of sending native logs.
     *
     * @param listener The native log listener.
     */
    void setOnNativeLogListener(OnNativeLogListener listener);

}
