/*
 * Callbacks that DsClient invokes for connection state, request replies and server notifications,
 * and DsClient ignores every boolean they return. Start and join codes are 0 on success, otherwise
 * a status ordinal.
 */
package com.belrazo.binder.proto;

public interface DsListener {
    boolean onSharingInfo(DsModels.SharingInfo dsSharingInfo);
    boolean onCodeResult(int code);
    boolean onCaches(DsModels.DsCache[] caches, int count);
    boolean onBlocks(DsModels.DsBlock[] blocks, int count);
    boolean onGetCaches(DsModels.DsBlock[] blocks, int count);
    boolean onMouseInfo(DsModels.MouseInfo mouseInfo);
    boolean onStarted(int code);
    boolean onJoined(int code);
    boolean onLeft();
    boolean onStopped();
    boolean onConnected();
    void    onProxyAuthFailed();
}
