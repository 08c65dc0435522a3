/*
 * Keeps an in-memory map of the user's contacts keyed by item id, filled from SDK replies and read
 * by the lookup methods. init must run first to supply the SDK and listener. retrieveContacts
 * opens a subscription whose progress replies fill the map for the caller's callback, and whose
 * later replies apply ADD, UPDATE and DELETE records and notify the listener. refreshContacts,
 * addContact and the subscription handlers write the same map, so each reuses entries the others
 * created. searchContacts, getMemberByPhone and getMemberByUserId only read it, and the last two
 * check the profile owner first.
 */
package com.belrazo.binder.model.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.viewmodel.ContactInfoVO;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class ContactManager implements ContactService2 {
    private static final String LOG_TAG = ContactManager.class.getSimpleName();

    /**
     * Null until init; retrieveContacts and refreshContacts check it and throw
     * IllegalStateException before that.
     */
    private BelrazoSdk sdk;

    private ContactService2.ContactListener listener;
    /**
     * Entries are keyed by contact item id and are only added when absent, never replaced, so a
     * ContactItem handed out stays the cached one until a DELETE record removes it.
     */
    private Map<String, ContactItem> contactMap = new HashMap<>();
    /**
     * Id of the current contacts subscription, or null; release and each new retrieveContacts
     * unregister it.
     */
    private String requestId;

    @Override
    public void init(BelrazoSdk sdk, ContactListener callback) {
        this.sdk = sdk;
        this.listener = callback;
    }

    /**
     * Fetches the user's contacts list.
     */
    @Override
    public void retrieveContacts(final AsyncCallbacks.Callback<Collection<ContactItem>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Cancel old subscription
        cancelSubscription();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        requestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(requestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // After Init Subscription handling
                handleContactsUpdated(response);
            }

            @Override
            public void onProgress(JsonResponse response, String requestId) {
                // At Init Subscription handling
                handleContactsResponse(response, callback);
            }
        });

        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());
        request.putData("property", "contacts");
        request.setSubscribed(true);

        sdk.sendLongRequest(request);
    }

    /**
     * Refreshes the user's contacts list.
     */
    @Override
    public void refreshContacts(final AsyncCallbacks.Callback<Collection<ContactItem>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // The same list request, but without the subscribed flag or a progress handler, so its
        // single reply goes through handleContactsResponse and merges into the same map.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("property", "contacts");

        // Send request with response handler
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleContactsResponse(response, callback);
            }
        });
    }

    @Override
    public void addContact(ContactInfoVO contact, final AsyncCallbacks.Callback<ContactItem> callback) {
        // contact must not be null, since its getters are called directly; only non-empty email
        // and name fields are sent.
        JsonRequest req = new JsonRequest("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        if (!StringUtils.isEmpty(contact.getEmail())) {
            req.putData("email", contact.getEmail());
        }
        if (!StringUtils.isEmpty(contact.getFirstName())) {
            req.putData("first_name", contact.getFirstName());
        }
        if (!StringUtils.isEmpty(contact.getLastName())) {
            req.putData("last_name", contact.getLastName());
        }

        Log.i(LOG_TAG, "addContact(), request={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The reply's item id is looked up in contactMap, so an entry the subscription
                // already created is reused.
                handleAddContactResponse(response, callback);
            }
        });
    }

    /**
     * Add a contact with user id
     */
    @Override
    public void addContactByUserId(final String userId, final AsyncCallbacks.Callback<ContactItem> callback) {
        // An empty id is logged and the method returns without invoking callback.
        if (StringUtils.isEmpty(userId)) {
            Log.w(LOG_TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("contact_user_id", userId);

        Log.i(LOG_TAG, "addContactWithUserId(), request={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    @Override
    public synchronized void searchContacts(String keyword, final AsyncCallbacks.Callback<List<MatchedContactVO>> callback) {
        // Substring search over three phone fields of cached contacts; a contact that matches in
        // several fields appears once per matching field, each entry with one match flag set.
        // Example: keyword "12" with phone "5512" and work number "1200" yields two entries for
        // that contact.
        List<MatchedContactVO> results = new ArrayList<>();
        if (contactMap != null) {
            Collection<ContactItem> allContacts = contactMap.values();
            for (ContactItem c : allContacts) {
                String num = c.getPhoneNumber();
                String extNum = c.getExtensionPhoneNumber();
                String workNum = c.getWorkPhoneNumber();
                if (!StringUtils.isEmpty(extNum)) {
                    if (extNum.indexOf(keyword) != -1) {
                        MatchedContactVO item = new MatchedContactVO(c);
                        item.setNameMatched(true);
                        results.add(item);
                    }
                }
                if (!StringUtils.isEmpty(workNum)) {
                    if (workNum.indexOf(keyword) != -1) {
                        MatchedContactVO item = new MatchedContactVO(c);
                        item.setOrgMatched(true);
                        results.add(item);
                    }
                }
                if (!StringUtils.isEmpty(num)) {
                    if (num.indexOf(keyword) != -1) {
                        MatchedContactVO item = new MatchedContactVO(c);
                        item.setEmailMatched(true);
                        results.add(item);
                    }
                }
            }
        }
        // The callback runs on the caller's thread before this synchronized method returns.
        if (callback != null) {
            callback.onCompleted(results);
        }
    }

    @Override
    public synchronized Contact getMemberByPhone(String phone) {
        // Matching uses PhoneNumberUtils.compare instead of string equality, so differently
        // formatted forms of one number can match.
        Contact r = null;

        if (StringUtils.isEmpty(phone)) {
            return r;
        }

        // The profile owner is checked first and wins over any contact with the same number.
        Contact self = MyProfileInteractorImpl.getInstance().getOwner();
        if (self != null && (PhoneNumberUtils.compare(phone, self.getPhoneNumber()) || PhoneNumberUtils.compare(phone, self.getWorkPhoneNumber()) || PhoneNumberUtils.compare(phone, self.getExtensionPhoneNumber()))) {
            return self;
        }

        synchronized (contactMap) {
            if (contactMap != null) {
                Collection<ContactItem> allContacts = contactMap.values();
                // When several contacts share a number, the first hit in HashMap order, which is
                // unspecified, is returned.
                for (ContactItem c : allContacts) {
                    if (PhoneNumberUtils.compare(phone, c.getPhoneNumber()) || PhoneNumberUtils.compare(phone, c.getWorkPhoneNumber()) || PhoneNumberUtils.compare(phone, c.getExtensionPhoneNumber())) {
                        return c;
                    }
                }
            }

            return r;
        }
    }

    @Override
    public Contact getMemberByUserId(final String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }

        // The user's own id resolves to the profile owner, never to a contact entry.
        if (StringUtils.equals(sdk.getUserId(), userId)) {
            return MyProfileInteractorImpl.getInstance().getOwner();
        }

        synchronized (contactMap) {
            Collection<ContactItem> allContacts = contactMap.values();
            for (ContactItem c : allContacts) {
                // Compares with getUserId2 and returns the first match in unspecified map order.
                if (StringUtils.equals(c.getUserId2(), userId)) {
                    return c;
                }
            }
        }

        return null;
    }

    @Override
    public void release() {
        // Only ends the subscription; contactMap and listener are kept.
        cancelSubscription();
    }

    private void cancelSubscription() {
        // Cancel subscription
        if (!StringUtils.isEmpty(requestId)) {
            sdk.unregisterLongRequest(requestId);

            requestId = null;
        }
    }

    /**
     * Applies subscription change records. The result lists are created lazily and only non-empty
     * ones are reported, in the order added, updated, deleted. UPDATE changes no field of the
     * cached contact and only reports it; UPDATE or DELETE for an unknown id is dropped. A
     * non-success reply is ignored.
     */
    private void handleContactsUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleContactsUpdated(), no response content!!");
            return;
        }

        if (response.isSuccess()) {
            List<JsonData> dataContacts = response.getData().getDataList("contacts");
            List<ContactItem> updatedArray = null;
            List<ContactItem> addedArray = null;
            List<ContactItem> deletedArray = null;

            if (dataContacts != null) {
                for (JsonData item : dataContacts) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");

                    if ("ADD".equals(operation)) {
                        ContactItem contact = contactMap.get(id);
                        if (contact == null) {
                            contact = new ContactItem();
                            contact.setItemId(id);
                            // A new entry gets only its ids; the record's other fields are not
                            // read.
                            contact.setObjectId(sdk.getUserId());

                            contactMap.put(id, contact);
                        }

                        if (addedArray == null) {
                            addedArray = new ArrayList<>();
                        }

                        addedArray.add(contact);
                    } else if ("UPDATE".equals(operation)) {
                        ContactItem contact = contactMap.get(id);
                        if (contact != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<>();
                            }

                            updatedArray.add(contact);
                        }
                    } else if ("DELETE".equals(operation)) {
                        ContactItem contact = contactMap.remove(id);
                        if (contact != null) {
                            if (deletedArray == null) {
                                deletedArray = new ArrayList<>();
                            }

                            deletedArray.add(contact);
                        }
                    }
                }

                if (listener != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        listener.onContactsAdded(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        listener.onContactsUpdated(updatedArray);
                    }

                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        listener.onContactsDeleted(deletedArray);
                    }
                }
            }
        }
    }

    /**
     * Merges a full list into contactMap without removing ids missing from the reply, then passes
     * the map's live values() view, so later map changes show through it. Example: map holds A and
     * B and the reply lists B and C; the callback sees A, B and C.
     */
    private void handleContactsResponse(final JsonResponse response, AsyncCallbacks.Callback<Collection<ContactItem>> callback) {

        if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataContacts = data.getDataList("contacts");

                for (JsonData c_ : dataContacts) {
                    String id = c_.getString("id");

                    ContactItem contact = contactMap.get(id);

                    if (contact == null) {
                        contact = new ContactItem(sdk.getUserId(), id);

                        contactMap.put(id, contact);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(contactMap.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleAddContactResponse(JsonResponse response,
                                          Callback<ContactItem> callback) {
        // Reads item_id from the reply data and returns the cached entry for it, creating one with
        // only its ids set when none exists.
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            String id = response.getData().getString("item_id");

            ContactItem userContact = contactMap.get(id);
            if (userContact == null) {
                userContact = new ContactItem();
                userContact.setObjectId(sdk.getUserId());
                userContact.setItemId(id);

                contactMap.put(id, userContact);
            }

            if (callback != null) {
                callback.onCompleted(userContact);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
