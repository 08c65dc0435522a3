/*
 * Declares contact lookup by unique id within an org, with the result delivered through a
 * callback, plus factories for contact-list and invite fragments.
 */
package com.belrazo.sdk.chat;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;

public interface ChatClientContactEx {
    /**
     * search contact by Unique Id.
     */
    void getContactWithUniqueId(String uniqueId, String orgId, AsyncCallbacks.Callback<User> apiCallback);

    Fragment createContactListFragment();

    Fragment createInviteFragment();

}
