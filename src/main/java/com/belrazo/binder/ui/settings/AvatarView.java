package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.BaseView;

/**
 * The interface class to define all view related methods for change avatar
 */
public interface AvatarView extends BaseView {

    /**
     * update the new avatar with the file path
     * 
     * @param avatar
     *            - the local avatar file path.
     */
    void showAvatar(String avatar);
}
