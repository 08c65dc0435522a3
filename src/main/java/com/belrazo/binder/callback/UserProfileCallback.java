package com.belrazo.binder.callback;

import android.os.Bundle;

/**
 * Set by the embedding app to show a member's profile itself. Gets the member's id and extras,
 * which may be null.
 */
public interface UserProfileCallback {
    public void onProfileEvent(String userId, Bundle extras);
}
