/*
 * View contract: show the owner's picture, or only the initials once the picture has been removed.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;

public interface ProfileAvatarView extends BaseView {

    void showAvatar(Contact owner);

    void showInitials(Contact owner);

}
