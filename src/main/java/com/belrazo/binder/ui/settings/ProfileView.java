package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;

/**
 * The view of the UI view to show and update user profile
 */
public interface ProfileView extends BaseView {

    /**
     * Cmd: show the properties of the user
     */
    void showUser(Contact contact);

    /**
     * Cmd: after updating the user properties
     * 
     * @param contact
     */
    void updateUser(Contact contact);

    /**
     * Event: when the profile has been saved.
     */
    void onProfileSaved();
}
