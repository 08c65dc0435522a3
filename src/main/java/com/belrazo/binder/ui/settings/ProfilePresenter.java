package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The Presenter interface to implement all public methods related to user profile update
 */
public interface ProfilePresenter extends Presenter<ProfileView, Void> {

    /**
     * Cmd: Save the user's profile
     */
    void saveProfile(ContactInfo user);

    /**
     * Cmd: remove the user's avatar
     */
    void removeAvatar();

    /**
     * Cmd: save the user's avatar
     */
    void saveAvatar(String avatar, String avatarHiRes, String avatarThumb);

    /**
     * return true if the user profile is editable, otherwise false
     */
    boolean isProfileEditable();

}
