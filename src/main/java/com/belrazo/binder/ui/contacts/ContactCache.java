package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ContactInfo2;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
/**
 * A Cache which maintains the local contacts.
 */
public class ContactCache {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ContactCache sInstance;
    /**
     * LinkedHashMap keeps insertion order, so getContacts returns contacts in the order they were
     * first added.
     */
    private Map<String, SortableItem<ContactInfo2>> mContacts;
    private boolean mLoaded;

    public ContactCache() {
        mContacts = new LinkedHashMap<String, SortableItem<ContactInfo2>>();
    }

    /**
     * Get the instance of this class.
     *
     * @return the instance of this class.
     */
    public static ContactCache getInstance() {
        if (sInstance == null) {
            synchronized (ContactCache.class) {
                if (sInstance == null) {
                    sInstance = new ContactCache();
                }
            }
        }
        return sInstance;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    /**
     * Get the cached contacts.
     *
     * @return a copy of the cached contacts.
     */
    public List<SortableItem<ContactInfo2>> getContacts() {
        synchronized (mContacts) {
            // Copied under the map lock so callers can iterate without seeing later changes.
            return new ArrayList<SortableItem<ContactInfo2>>(mContacts.values());
        }
    }

    /**
     * Put a contact into cache, unless the key is empty or already present.
     *
     * @param number  the key of the contact.
     * @param contact the contact.
     */
    public void putContact(String number, ContactInfo2 contact) {
        // The first contact stored for a number wins; later contacts with the same key are
        // dropped.
        synchronized (mContacts) {
            if (!StringUtils.isEmpty(number) && !mContacts.containsKey(number)) {
                mContacts.put(number, SortableItem.wrapContact(contact));
            }
        }
    }

    /**
     * Clear the contact cache
     */
    public void clear() {
        synchronized (mContacts) {
            mContacts.clear();
        }
        // Resets the loaded flag so the cache is reloaded after clearing.
        mLoaded = false;
    }
}
