package com.belrazo.binder.callback;

import android.os.Bundle;

/**
 * Set by the embedding app to invite people to a chat itself. Gets the chat's binder id and
 * extras, which may be null.
 */
public interface ChatInviteCallback {
    public void onInvite(String binderId, Bundle extras);
}
