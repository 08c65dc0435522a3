/*
 * Supplies the contact-screen components that the binder UI requests through
 * MainComponentProvider; BelrazoApplication installs an instance as the push factory. The login
 * view, refreshable and header-views provider slots return null. The primary header is a
 * GoogleContactsCell only while the enable_google_contacts flag is on. Each view getter builds a
 * new object per call, except the app-store intent provider, which is built once and then reused.
 */
package com.prisavik.apps.msc;

import com.belrazo.contacts.GoogleContactsCell;
import com.belrazo.binder.ContactIntentProvider;
import com.belrazo.binder.FileImportProvider;
import com.belrazo.binder.ui.app.MainComponentProvider;
import com.belrazo.binder.ui.contacts2.ContactTabs;
import com.belrazo.binder.ui.contacts2.ContactView;
import com.belrazo.binder.ui.contacts2.IntentProvider;
import com.belrazo.binder.ui.contacts2.LoginView;
import com.belrazo.binder.ui.contacts2.MobileContactsView;
import com.belrazo.binder.ui.contacts2.Refreshable;
import com.belrazo.binder.ui.contacts2.ViewGroupFactory;
import com.belrazo.binder.ui.feature2.FeatureFlags;

/**
 * The factory to provide Belrazo UI objects
 */
public class BelrazoUiFactory implements MainComponentProvider {

    /**
     * Created lazily by getAppStoreIntentProvider and null until its first call.
     */
    private ContactIntentProvider cachedInstance;

    @Override
    public LoginView getLoginView() {
        return null;
    }

    @Override
    public ContactView getHeaderFactory() {
        // With the flag off this returns null, so no primary contacts header is supplied.
        boolean enable = FeatureFlags.getInstance().isEnabled(R.bool.enable_google_contacts);
        return enable ? new GoogleContactsCell() : null;
    }

    @Override
    public ContactView getSecondaryHeaderFactory() {
        return new MobileContactsView();
    }

    @Override
    public ContactTabs getFileImportProvider() {
        return new FileImportProvider();
    }

    @Override
    public Refreshable getRefreshable() {
        return null;
    }

    @Override
    public ViewGroupFactory getHeaderViewsProvider() {
        return null;
    }

    @Override
    public IntentProvider getAppStoreIntentProvider() {
        // The outer check skips the lock once the instance exists. The inner check stops a thread
        // that waited on the lock from building a second instance. The lock is the class object,
        // so it is shared by all factory instances.
        if (cachedInstance == null) {
            synchronized (ContactIntentProvider.class) {
                if (cachedInstance == null) {
                    cachedInstance = new ContactIntentProvider();
                }
            }
        }
        return cachedInstance;
    }

}
