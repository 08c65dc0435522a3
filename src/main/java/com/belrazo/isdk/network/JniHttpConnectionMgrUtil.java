/*
 * Receives messages that NativeMessageDispatcher has already moved onto the main thread and
 * forwards all four values unchanged to native onUIPostMessage.
 */
package com.belrazo.isdk.network;

public class JniHttpConnectionMgrUtil extends NativeMessageDispatcher {

    @Override
    void onPostMessage(long srcPointer, long message, long param1, long param2) {
        onUIPostMessage(srcPointer, message, param1, param2);
    }

    private native void onUIPostMessage(long srcPointer, long message, long param1, long param2);
}
