package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.base.Presenter;

public interface HomeView extends Presenter<HomeView2, Void> {
    public void setScreenMode(int mode);
    public void openIntent(Intent intent);
    public void showDetail(Bundle args);
    public void showBinder(String binderID);
    public void showBinderWithArgs(String binderID, Bundle args);
    public void clearContent();
}
