/*
 * Fetches the selected account's connections through the People API and turns each email address
 * into a selectable invitee, marking those already in the app's contact list. The expected order
 * is bindModel, which registers on the event bus and starts the contact interactor, then
 * attachView, which runs refreshAccount and so may start loadContacts; destroy undoes bindModel.
 * loadContacts runs two loads side by side: the interactor refreshes the app contacts into the
 * shared contacts field, while a background task pages through the remote connections and hands
 * the converted list to the view. inviteByEmail adds one contact through the interactor, and bus
 * events link the interactor and the view.
 */
package com.belrazo.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.EmailAddress;
import com.google.api.services.people.v1.model.ListConnectionsResponse;
import com.google.api.services.people.v1.model.Person;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.viewmodel.ContactInfoVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.InviteeInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Loads the user's Google contacts and lets the user invite them as contacts
 * inside the app.
 */
public class GoogleContactsPresenter implements InviteContactsPresenter, ContactService2.ContactListener {
    private static final String TAG = GoogleContactsPresenter.class.getSimpleName();
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/contacts" };

    private ContactService2 interactor;
    private GoogleContactsView view;
    /**
     * App contacts from the last interactor refresh; stays null until the first non-null response,
     * and hasContactWithEmail treats null as no matches.
     */
    private List<ContactItem> contacts;
    /**
     * Rebuilt in onPreExecute on every load, on the main thread, before the background fetch uses
     * it.
     */
    private PeopleService peopleService = null;

    private final Context context;
    private GoogleAccountCredential credential;

    /**
     * Create the presenter and the Google account credential.
     *
     * @param context The application context.
     */
    public GoogleContactsPresenter(Context context) {
        this.context = context;
        // The credential starts with no account selected; refreshAccount checks
        // getSelectedAccountName to decide whether the user must pick one.
        credential = GoogleAccountCredential.usingOAuth2(
                BinderAppDelegate.getAppContext(), Arrays.asList(SCOPES))
        .setBackOff(new ExponentialBackOff());
    }

    @Override
    public void bindModel(Void aVoid) {
        // Registering here lets onSubscribeEvent receive TaggedRequest events until destroy
        // unregisters. The interactor made here must exist before attachView, because loadContacts
        // and inviteByEmail use it.
        BusProvider.getBus().register(this);
        interactor = new ContactManager();
        interactor.init(SdkProvider.getInstance(), this);
    }

    @Override
    public void destroy() {
        clearContactsPrefs(context);
        if(interactor != null) {
            interactor.release();
            interactor = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(GoogleContactsView googleContactsView) {
        view = googleContactsView;
        // Attaching a view starts the account check at once, so no separate load call is needed.
        refreshAccount();
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Load all contacts that exist within user's Google account.
     *
     */
    public void loadContacts(String token) {
        if (null != view) {
            view.showProgress();
        }

        // Refreshes the app's own contacts so toContactItems can mark invitees already added. This
        // callback and the remote fetch run independently, so the invited flags reflect whichever
        // list has arrived by the time the remote results are converted.
        interactor.refreshContacts(new AsyncCallbacks.Callback<Collection<ContactItem>>() {
            @Override
            public void onCompleted(Collection<ContactItem> response) {
                onContactsReceived(response);
            }

            public void onContactsReceived(Collection<ContactItem> response) {
                if (null != response) {
                    // The elements are copied into a new list; a null response leaves the previous
                    // list in place.
                    contacts = new ArrayList<ContactItem>(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed refresh is only logged; contacts keeps its previous value, possibly
                // null, in which case no invitee is marked invited.
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        new AsyncTask<Void, Void, List<Person>>() {
            @Override
            protected List<Person> doInBackground(Void... params) {
                return fetchContacts(params);
            }

            @Override
            protected void onPostExecute(List<Person> contacts) {
                onContactsLoaded(contacts);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // build the people service client
                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                peopleService = new PeopleService.Builder(transport, jsonFactory, credential).setApplicationName("belrazo").build();
            }

            /**
             * Fetch a list of contacts under the logged user
             *
             * @return List of Person objects known to server, or null on error.
             */
            protected List<Person> fetchContacts(Void... params) {
                List<Person> contacts = null;
                try {
                    contacts = new ArrayList<Person>();
                    String nextPageToken = null;
                    // Pages until a response carries no next-page token; the first request sends a
                    // null token and so asks for the first page. Example: responses with tokens A,
                    // then B, then none mean three requests, and all connections are gathered in
                    // page order.
                    do {
                        // Only names and email addresses are requested, which is all that
                        // toContactItems reads.
                        ListConnectionsResponse resp = peopleService.people().connections().list("people/me")
                                .setRequestMaskIncludeField("person.names,person.email_addresses")
                                .setPageToken(nextPageToken)
                                .execute();
                        if (null != resp.getConnections()) {
                            contacts.addAll(resp.getConnections());
                        }
                        nextPageToken = resp.getNextPageToken();
                    } while (nextPageToken != null);
                } catch (Throwable t) {
                    // When the user can resolve the failure by granting access, the view is given
                    // the consent intent to launch; the load still ends as an error.
                    if (t instanceof UserRecoverableAuthIOException) {
                        GoogleContactsView currentView = view;
                        if (null != currentView) {
                            currentView.launchIntent(((UserRecoverableAuthIOException) t).getIntent());
                        }
                    }
                    t.printStackTrace();
                    contacts = null;
                }
                return contacts;
            }

            /**
             * Display the view with the people information.
             *
             * @param contacts list of Person objects retrieved from the server or null.
             */
            protected void onContactsLoaded(List<Person> contacts) {
                // Progress is hidden in both outcomes; a null list means the fetch failed, whereas
                // an empty list is shown as no contacts.
                if(null != view) {
                    view.hideProgress();
                }

                if (null != contacts) {
                    // show contacts
                    if(null != view) {
                        view.showContacts(toContactItems(contacts));
                    }
                } else {
                    // show error
                    if(null != view) {
                        view.showLoadError();
                    }
                }
            }
        }.execute();
    }

    private boolean hasContactWithEmail(String email) {
        if (null == contacts || TextUtils.isEmpty(email)) {
            return false;
        }

        boolean found = false;
        for (ContactItem item : contacts) {
            if (null != item && !TextUtils.isEmpty(item.getEmail())) {
                if (TextUtils.equals(item.getEmail(), email)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Generate a list of SortableItem objects representing the email address of input Person objects.
     *
     * @param resultFeed list of Person objects known to server or to generate from.
     * @return List<SortableItem> representing list of contact items.
     */
    private List<SortableItem<InviteeInfo>> toContactItems(List<Person> resultFeed) {
        // Produces one item per non-empty email address rather than one per person: a person with
        // two addresses gives two items, and a person with none gives none.
        List<SortableItem<InviteeInfo>> contacts = new ArrayList<SortableItem<InviteeInfo>>();
        for (Person entry : resultFeed) {
            String name = "";
            if (null != entry.getNames() && entry.getNames().size() >= 1) {
                name = entry.getNames().get(0).getDisplayName();
            }

            List<EmailAddress> emails = entry.getEmailAddresses();
            if (null != emails && !emails.isEmpty()) {
                for (EmailAddress email : emails) {
                    String address = email.getValue();
                    if (!TextUtils.isEmpty(address)) {
                        if (name.isEmpty()) {
                            name = address;
                        }

                        InviteeInfo vo = new InviteeInfo();
                        vo.setName(name);
                        vo.setEmail(address);
                        vo.setInvited(hasContactWithEmail(address));

                        SortableItem<InviteeInfo> item = SortableItem.wrapInvitee(vo);
                        contacts.add(item);
                    }
                }
            }
        }
        return contacts;
    }

    /**
     * Clear the stored Google contacts preferences.
     *
     * @param context Application context.
     */
    private static void clearContactsPrefs(Context context) {
        // Every key in this preference file is removed on each destroy, before the interactor is
        // released.
        SharedPreferences preferences = context.getSharedPreferences(
                "com_google_contacts", Context.MODE_APPEND);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.clear();
        preferencesEditor.commit();
    }

    /**
     * Bulk list callbacks from the interactor are ignored; only single add and remove events are
     * forwarded.
     */
    @Override
    public void onContactsUpdated(List<ContactItem> list) {
    }

    @Override
    public void onContactsAdded(List<ContactItem> list) {
    }

    @Override
    public void onContactsDeleted(List<ContactItem> list) {
    }

    @Override
    public void onContactAdded(SortableItem item) {
        // Single-contact changes are posted on the bus as TaggedRequest events, with id 102 for an
        // added item and 103 for a removed one.
        TaggedRequest evt = new TaggedRequest(item, 102);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void onContactRemoved(SortableItem item) {
        TaggedRequest evt = new TaggedRequest(item, 103);
        BusProvider.getBus().post(evt);
    }

    @Override
    public void inviteByEmail(String email, String fname, String sname) {
        // Requires that bindModel has run and destroy has not, since destroy sets the interactor
        // to null.
        if(interactor == null){
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (null != view) {
            view.showProgress();
        }

        ContactInfoVO contact = new ContactInfoVO();
        contact.setEmail(email);
        contact.setFirstName(fname);
        contact.setLastName(sname);

        // Progress is hidden on both success and error, but only while a view is still attached.
        interactor.addContact(contact, new AsyncCallbacks.Callback<ContactItem>() {
            @Override
            public void onCompleted(ContactItem response) {
                handleAddResponse(response);
            }

            public void handleAddResponse(final ContactItem contact) {
                if(null != view) {
                    view.hideProgress();
                    view.showContactAdded(contact);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(null != view) {
                    view.hideProgress();
                    view.showAddError(errorCode);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Only event id 104 is handled: its source is cast to SortableItem and passed to the view
        // to sync the checked state; any other id is ignored.
        int id = event.getId();
        switch (id) {
            case 104:
                SortableItem item = (SortableItem) event.getSource();
                if(null != view){
                    view.syncContactChecked(item);
                }
                break;
            default:
                break;
        }
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BinderAppDelegate.getAppContext());
        // Available means exactly ConnectionResult.SUCCESS; any other status sends refreshAccount
        // to checkPlayServices.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(BinderAppDelegate.getAppContext());
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {

        }
    }

    @Override
    public GoogleAccountCredential getAccountCredential() {
        return credential;
    }

    @Override
    public void refreshAccount() {
        // Three outcomes: Play services are unavailable; no account has been chosen yet, so the
        // view is asked for one; or an account exists and contacts load. Loading starts only in
        // the last case, so picking an account loads nothing until refreshAccount runs again.
        if (!isPlayServicesAvailable()) {
            checkPlayServices();
        } else if (credential.getSelectedAccountName() == null) {
            // Start a dialog from which the user can choose an account
            view.requestAccountChoice();
        } else {
            loadContacts("");
        }
    }
}
