/*
 * Declares requests about a single contact: init supplies the SDK and the Contact that later calls
 * act on, results arrive through Callback, and release ends use.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;

import java.util.List;

public interface ContactService extends AsyncCallbacks {
    void init(BelrazoSdk sdk, Contact user);

    void removeContact(Callback<Contact> callback);

    void retrieveSharedBinders(Callback<List<Userboard>> callback);

    void lookupEmailStatus(Callback<Integer> callback);

    void release();
}
