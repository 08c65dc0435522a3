/*
 * Declares what the home presenter asks of its screen: tab and binder navigation, the unread
 * count, the avatar, incoming calls, version notices, binder creation and sign-out.
 */
package com.belrazo.binder.ui.home;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.sdk.meet.model.Call;

public interface HomeView2 extends BaseView {

    public void setUnreadCount(int count);

    public void openTab(int posToOpen, Bundle args);

    public void showAvatar(Contact profile);

    public void openBinder(Userboard binder);

    public void openBinderWithExtras(Userboard binder, Bundle extras);

    public void showIncomingCall(Call call);

    /**
     * In checkVersionUpdate, message receives the "name" field from version.txt, or an empty
     * string if that field is missing.
     */
    public void showVersionUpdate(String version, String message);

    public void onBinderCreated(Userboard binder);

    void onSignedOut();
}
