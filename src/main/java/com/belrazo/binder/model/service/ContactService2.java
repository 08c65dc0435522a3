package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.viewmodel.ContactInfoVO;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.isdk.BelrazoSdk;

import java.util.Collection;
import java.util.List;

/**
 * Contact lookups and subscriptions. Because it extends AsyncCallbacks, Callback can be used here
 * without qualification. init must be called before the other methods.
 */
public interface ContactService2 extends AsyncCallbacks {

    /**
     * Registers a callback to be invoked to listen for contact change related events.
     *
     * @param listener
     *            the callback to be invoked
     */
    void init(BelrazoSdk sdk, ContactListener listener);

    /**
     * Fetches the user's contacts and subscribes contact change related events.
     * @param callback Callback when contracts are retrieved or failed.
     */
    void retrieveContacts(Callback<Collection<ContactItem>> callback);

    /**
     * Refreshes the user's contacts list.
     *
     * @param callback
     *            callback when contracts are retrieved or failed.
     */
    void refreshContacts(Callback<Collection<ContactItem>> callback);

    /**
     * Adds a contact to current user's contact list.
     *
     * @param contactInfo Contact info
     * @param callback Callback when the contact is added or failed.
     */
    void addContact(ContactInfoVO contactInfo, Callback<ContactItem> callback);

    /**
     * Adds a contact with user id.
     */
    void addContactByUserId(String userId, Callback<ContactItem> callback);

    /**
     * Search the contact items according to the keyword. It will match the extension, work and
     * phone number fields.
     *
     * @param query
     *            input keyword
     * @param callback
     *            The callback will be called once the search operation is completed
     */
    void searchContacts(String query, Callback<List<MatchedContactVO>> callback);

    /**
     * Finds the contact by phone number.
     *
     * @param phone
     *            The phone number to search.
     *
     * @return The member with phone number {@code phone} or {@code null} if not found.
     */
    Contact getMemberByPhone(String phone);

    /**
     * Finds the contact by user id.
     *
     * @param userId
     *            The user ID to search.
     *
     * @return The member who owns the user ID or {@code null} if not found.
     */
    Contact getMemberByUserId(String userId);

    /**
     * Releases the contact service.
     */
    void release();


    /**
     * Receives incremental changes after retrieveContacts has subscribed. Each call carries only
     * the contacts of one batch and is made only when that batch has some.
     */
    interface ContactListener {

        /**
         * This callback is called when some new contacts are added.
         *
         * @param array
         *            The {@link List} object contains the new added contact items.
         */
        void onContactsAdded(List<ContactItem> array);

        /**
         * This callback is called when some existing contacts are updated.
         *
         * @param array
         *            The {@link List} object contains the updated contact items.
         */
        void onContactsUpdated(List<ContactItem> array);

        /**
         * This callback is called when some existing contacts are removed.
         *
         * @param array
         *            The {@link List} object contains the deleted contact items.
         */
        void onContactsDeleted(List<ContactItem> array);
    }
}
