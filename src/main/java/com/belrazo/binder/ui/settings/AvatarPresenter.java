package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

/**
 * The interface to define all public methods related to change avatar
 */
public interface AvatarPresenter extends Presenter<AvatarView, Void> {

    /**
     * Cmd: Save the avatar
     */
    void saveAvatar(String avatar, String avatarHiRes, String avatarThumb);
}
