/*
 * Presenter contract for removing the current avatar or saving three sized replacement image
 * files.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface ProfileAvatarPresenter extends Presenter<ProfileAvatarView, Void> {
    /**
     * Delete the avatar.
     */
    void deleteAvatar();

    void saveAvatar(String filePathAvatar1x, String filePathAvatar2x, String filePathAvatar4x);
}
