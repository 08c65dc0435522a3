/*
 * Declares two sendCommand forms: one for Void commands with no reply, and a typed one whose
 * result arrives through a callback.
 */
package com.belrazo.sdk.chat;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.Command;

public interface ChatClientEventBusEx {
    void sendCommand(Command<Void> command);
    <T> void sendCommand(Command<T> cmd, AsyncCallbacks.Callback<T> apiCallback);
}
