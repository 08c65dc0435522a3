package com.belrazo.binder.sdk;

/**
 * Callbacks that an application embedding the SDK registers.
 */
public class SdkCallbacks {
    private static UserActionExceededCallback userActionExceededCallback;

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        userActionExceededCallback = callback;
    }
}
