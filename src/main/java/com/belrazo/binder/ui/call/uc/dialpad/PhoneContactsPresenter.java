/*
 * Loads phone contacts for the dialpad contact list and hands them to an attached
 * EmailContactsView, using the shared ContactCache so a finished load is reused later.
 * loadContacts shows the cached list when the cache is marked loaded; otherwise it starts loader
 * 0. That loader's cursor over the phone data table is walked on a background AsyncTask that fills
 * the cache. The task's result reaches the view on the main thread, between showProgress and
 * hideProgress. Between bindModel and destroy the presenter is on the event bus, posting add and
 * remove requests and passing id 104 events to the view as item updates.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.ui.contacts.ContactCache;
import com.belrazo.binder.ui.contacts.EmailContactsView;
import com.belrazo.binder.ui.contacts.InviteContactsPresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsPresenter implements LoaderManager.LoaderCallbacks<Cursor>, ContactService2.ContactListener, InviteContactsPresenter {
    private static final String TAG = PhoneContactsPresenter.class.getSimpleName();

    private static final String[] PROJECTION = new String[]{
            Phone._ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER
    };

    private EmailContactsView view;

    private Context context;
    private LoaderManager loaderManager;
    /**
     * At most one load task is kept; a newly delivered cursor cancels the previous task before
     * starting its own.
     */
    private AsyncTask<Void, Void, List<SortableItem<ContactInfo2>>> loadTask;

    public PhoneContactsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void bindModel(LoaderManager data) {
        BusProvider.getBus().register(this); // Register
        loaderManager = data;
    }

    @Override
    public void destroy() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(EmailContactsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
        context = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order query all columns and all rows of the phone
        // data table.
        return new CursorLoader(context, Phone.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A CursorLoader can deliver a new cursor when the data changes, so any walk over the
        // older cursor is cancelled first.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AsyncTask<Void, Void, List<SortableItem<ContactInfo2>>>() {
            @Override
            protected void onPreExecute() {
                if (view != null) {
                    view.showProgress();
                }
            }

            @Override
            protected List<SortableItem<ContactInfo2>> doInBackground(Void... params) {
                // These conditions are checked once, before the walk; a missing context, view or
                // open cursor yields an empty list and leaves the cache flag untouched.
                if (context == null || view == null || data == null || data.isClosed()) {
                    Log.w(TAG, "doInBackground: illegal arguments");
                    return new ArrayList<SortableItem<ContactInfo2>>();
                }

                ContentResolver cr = context.getContentResolver();
                Cursor pCur = null;

                Log.i(TAG, "doInBackground: total contacts:{}", data.getCount());

                boolean isInterrupted = false;
                while (data.moveToNext()) {
                    String contactId = data.getString(data.getColumnIndex(Phone._ID));
                    String name = data.getString(data.getColumnIndex(Phone.DISPLAY_NAME));
                    int hasNumber = data.getInt(data.getColumnIndex(Phone.HAS_PHONE_NUMBER));
                    if (hasNumber > 0) {
                        // Each row's phone numbers are read by a second query on the same table
                        // filtered by that row's _ID, and every number found is put in the cache
                        // as a ContactInfo2 keyed by the number string.
                        pCur = cr.query(Phone.CONTENT_URI, null,
                                Phone._ID + " = ?",
                                new String[]{contactId}, null);
                        Log.i(TAG, "doInBackground: {} has {} phone number(s)", name, hasNumber);
                        while (pCur.moveToNext()) {
                            String phnNumber = pCur.getString(
                                    pCur.getColumnIndex(Phone.NUMBER));
                            ContactInfo2 info = new ContactInfo2();
                            info.setName(name);
                            info.setPhoneNum(phnNumber);
                            ContactCache.getInstance().putContact(phnNumber, info);
                        }
                        pCur.close();
                    }

                    // A cancelled task or a closed cursor stops the walk before the cursor is moved
                    // again. The cache is then marked not loaded, so the next loadContacts queries
                    // again.
                    if (isCancelled() || data.isClosed()) {
                        Log.w(TAG, "doInBackground: canceled");
                        isInterrupted = true;
                        break;
                    }
                }
                Log.i(TAG, "doInBackground: isInterrupted={}", isInterrupted);
                // The cache is marked loaded only when the walk reached the end of the cursor
                // without being stopped.
                ContactCache.getInstance().setLoaded(!isInterrupted);
                // The whole cache is returned, so entries from earlier runs are included along
                // with those added now.
                return ContactCache.getInstance().getContacts();
            }

            @Override
            protected void onPostExecute(List<SortableItem<ContactInfo2>> contactInfos) {
                publishContacts(contactInfos);
            }

            protected void publishContacts(List<SortableItem<ContactInfo2>> contacts) {
                if (view != null) {
                    view.showContacts(contacts);
                    view.hideProgress();
                }
            }
        };
        // The thread pool executor lets this task start without waiting behind tasks queued on
        // AsyncTask's default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Loader 0 is the only loader this presenter starts, so that is the one destroyed.
        if (loaderManager != null) {
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void addContact(SortableItem contactInfo) {
        // The contact is posted on the bus with id 102 for subscribers; removeContact does the
        // same with id 103.
        TaggedRequest evt = new TaggedRequest(contactInfo, 102);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void removeContact(SortableItem contactInfo) {
        TaggedRequest evt = new TaggedRequest(contactInfo, 103);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void loadContacts() {
        // A loaded cache skips the loader entirely; with no view attached nothing is shown, and no
        // load starts either.
        if (ContactCache.getInstance().isLoaded()) {
            if (view != null) {
                view.showContacts(ContactCache.getInstance().getContacts());
            }
        } else {
            if (loaderManager != null) {
                loaderManager.initLoader(0, null, this);
            }
        }
    }

    @Override
    public void inviteByEmail(String email, String firstName, String lastName) {
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest taggedRequest) {
        // Only id 104 is handled; its source is sent to the view as an updated item, and every
        // other id is ignored.
        int id = taggedRequest.getId();
        switch (id) {
            case 104: {
                SortableItem contactInfo = (SortableItem) taggedRequest.getSource();
                if (view != null) {
                    view.updateItem(contactInfo);
                }
                break;
            }
        }
    }

    @Override
    public void onContactsAdded(List<ContactItem> contactItems) {
    }

    @Override
    public void onContactsUpdated(List<ContactItem> contactItems) {
    }

    @Override
    public void onContactsDeleted(List<ContactItem> contactItems) {
    }
}
