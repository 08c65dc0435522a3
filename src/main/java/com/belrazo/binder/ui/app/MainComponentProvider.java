package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.contacts2.ContactView;
import com.belrazo.binder.ui.contacts2.IntentProvider;
import com.belrazo.binder.ui.contacts2.LoginView;
import com.belrazo.binder.ui.contacts2.Refreshable;
import com.belrazo.binder.ui.contacts2.ViewGroupFactory;

/**
 * Supplies the optional parts the host app plugs into the screens; each getter may return null.
 */
public interface MainComponentProvider {
    LoginView getLoginView();
    ContactView getHeaderFactory();
    ContactView getSecondaryHeaderFactory();
    ContactTabs getFileImportProvider();
    Refreshable getRefreshable();
    ViewGroupFactory getHeaderViewsProvider();
    IntentProvider getAppStoreIntentProvider();
}
