package com.belrazo.binder;

import com.belrazo.binder.ui.app.BinderAppDelegate;

/**
 * Runs at the end of BinderApplication.initApp, once the delegate, its modules and the logger are
 * in place: it starts the SDK core, which otherwise starts with the first activity.
 */
public class AppInitializer {
    private static final AppInitializer INSTANCE = new AppInitializer();

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void start() {
        BinderAppDelegate.getInstance().initInternalSdk();
    }
}
