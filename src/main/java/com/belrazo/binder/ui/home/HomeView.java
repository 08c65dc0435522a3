/*
 * Declares the home screen's operations (tab selection, private chat, binder creation, version
 * check, showing a binder with arguments and logout) as a Presenter typed on HomeView2.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.Presenter;

public interface HomeView extends Presenter<HomeView2, Void> {
    public void selectTab(int mode);
    public void openPrivateChat(Intent intent);
    public void createBinder(Bundle args);
    public void checkVersionUpdate(String serverUrl);
    public void showBinderWithArgs(String binderID, Bundle args);
    public void logout();
}
