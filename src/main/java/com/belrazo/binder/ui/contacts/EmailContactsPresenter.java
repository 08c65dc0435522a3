/*
 * Reads every non-empty email address from the device address book and shows each as an invitable
 * contact, marking those already in the account's contact list as invited. bindModel must run
 * first: it registers on the Otto bus, keeps the LoaderManager and creates the ContactManager
 * interactor. loadContacts then starts an asynchronous refresh of account contacts into mContacts
 * and initialises loader 0, whose onLoadFinished rebuilds mItems under mLock and hands them to the
 * view. inviteByEmail creates an account contact through the interactor, while addContact,
 * removeContact and the 104 event exchange items with other screens over the bus.
 */
package com.belrazo.binder.ui.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.viewmodel.ContactInfoVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmailContactsPresenter implements LoaderManager.LoaderCallbacks<Cursor>, ContactService2.ContactListener,
        InviteContactsPresenter {
    /**
     * Cursor columns in this order: index 0 is the display name and index 1 is data1, the Email
     * data kind's address column; onLoadFinished reads them by those indexes.
     */
    private static final String[] PROJECTION = {
            "display_name", "data1",
    };
    private static final String TAG = EmailContactsPresenter.class.getSimpleName();
    private ContactService2 mInteractor;
    private EmailContactsView view;

    private Context mContext;
    private LoaderManager mLoaderManager;
    /**
     * Rebuilt from scratch on each cursor delivery and passed to the view as it is.
     */
    private List<SortableItem<ContactInfo2>> mItems = new ArrayList<SortableItem<ContactInfo2>>();
    private List<SortableItem<ContactInfo2>> mPendingItems = new ArrayList<SortableItem<ContactInfo2>>();
    /**
     * Guards the rebuild of mItems in onLoadFinished.
     */
    private Object mLock = new Object();
    /**
     * Account contacts from the latest successful refresh, used only to set the invited flag; it
     * stays null until the first refresh returns a non-null collection.
     */
    private List<ContactItem> mContacts;

    public EmailContactsPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void bindModel(LoaderManager loaderMgr) {
        BusProvider.getBus().register(this);
        mLoaderManager = loaderMgr;
        mInteractor = new ContactManager();
        mInteractor.init(SdkProvider.getSdk(), this);
    }

    @Override
    public void destroy() {
        if (mInteractor != null) {
            mInteractor.release();
            mInteractor = null;
        }
        mContext = null;
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(EmailContactsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the Email data table with a selection that drops rows with an empty address; no
        // sort order is given, so rows arrive in the provider's order.
        return new CursorLoader(mContext, ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                "data1 NOT LIKE ''", null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return;
        }
        try {
            synchronized (mLock) {
                if (mItems != null) {
                    mItems.clear();
                }
                if (mPendingItems != null) {
                    mPendingItems.clear();
                }

                String displayName;
                String email;
                SortableItem<ContactInfo2> item;
                ContactInfo2 info;
                // Rewinds first, because the loader can deliver the same cursor again, e.g. after
                // a configuration change, and the loop would otherwise start past the last row and
                // read nothing.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    displayName = data.getString(0);
                    email = data.getString(1);
                    info = new ContactInfo2();
                    // The invited flag reflects mContacts at the moment the cursor arrives; if the
                    // account refresh started in loadContacts has not completed yet, no row is
                    // marked invited.
                    info.setInvited(containsContact(email));
                    info.setName(displayName);
                    info.setEmail(email);
                    item = SortableItem.wrapContact(info);
                    mItems.add(item);
                }
                if (view != null) {
                    view.showContacts(mItems);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "resolveCursor()", t);
        } finally {
            // Progress is hidden after both success and failure, as long as a view is still
            // attached.
            if (view != null) {
                view.hideProgress();
            }
        }

    }

    private boolean containsContact(String contactEmail) {
        // Matches only on exact, case-sensitive email equality; a null mContacts, an empty email,
        // or entries without an email never match.
        if (mContacts != null && !TextUtils.isEmpty(contactEmail)) {
            for (ContactItem item : mContacts) {
                if (item != null && !TextUtils.isEmpty(item.getEmail()) && TextUtils.equals(item.getEmail(),
                        contactEmail)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mLoaderManager != null) {
            // Loader id 0 is the one started in loadContacts.
            mLoaderManager.destroyLoader(0);
        }
    }

    @Override
    public void addContact(SortableItem item) {
        // Posts the item for whichever bus subscriber handles request id 102; removeContact does
        // the same with 103.
        TaggedRequest evt = new TaggedRequest(item, 102);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void removeContact(SortableItem item) {
        TaggedRequest evt = new TaggedRequest(item, 103);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void loadContacts() {
        // Needs an attached view and a prior bindModel, since both are used without checks.
        view.showProgress();
        mInteractor.refreshContacts(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                onContactsRetrieved((Collection) response);
            }

            public void onContactsRetrieved(Collection<ContactItem> items) {
                // A null response leaves the previous mContacts in place; failures are only logged
                // and do not stop the address-book load below.
                if (items != null) {
                    mContacts = new ArrayList<ContactItem>(items);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, error);
            }
        });

        // Initialize the loader, to resolve the cursor.
        if (mLoaderManager != null) {
            // initLoader reuses loader 0 if it already exists, so repeated calls do not start a
            // second query.
            mLoaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void inviteByEmail(String email, String firstName, String lastName) {
        // Requires bindModel to have run; destroy also clears the interactor, so a call after
        // destroy throws.
        if (mInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        ContactInfoVO info = new ContactInfoVO();
        info.setEmail(email);
        info.setFirstName(firstName);
        info.setLastName(lastName);
        // Success hides progress and shows the created ContactItem; failure hides it and shows the
        // error code. Either result is dropped if the view was detached in the meantime.
        mInteractor.addContact(info, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                onContactAdded((ContactItem) result);
            }

            @Override
            public void onError(int errorCode, String error) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode);
                }
            }

            public void onContactAdded(ContactItem contact) {
                if (view != null) {
                    view.hideProgress();
                    view.showContact(contact);
                }
            }

        });

    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Only request id 104 is handled, asking the view to refresh the row for the carried item;
        // other ids are ignored.
        switch (event.getId()) {
            case 104:
                SortableItem<?> item = (SortableItem<?>) event.getSource();
                if (view != null) {
                    view.updateItem(item);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Contact change notifications from the interactor are not acted on here.
     */
    @Override
    public void onContactsAdded(List<ContactItem> items) {
    }

    @Override
    public void onContactsUpdated(List<ContactItem> items) {
    }

    @Override
    public void onContactsDeleted(List<ContactItem> items) {
    }

}
