/*
 * Saves a new avatar through the shared profile interactor and shows its thumbnail on the attached
 * view. The view is optional here: with no view attached, the save still reaches the interactor.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

/**
 * Presenter for the change-avatar screen. bindModel must run before saveAvatar, or saveAvatar
 * throws.
 */
public class AvatarPresenterImpl implements AvatarPresenter {
    private static final String logTag = AvatarPresenterImpl.class.getSimpleName();

    private BinderService interactor;
    private AvatarView view;

    @Override
    public void bindModel(Void par) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(AvatarView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        this.interactor = null;
    }

    @Override
    public void saveAvatar(String avatar, String avatarHiRes, String avatarThumb) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // No callback is passed, so the thumbnail appears at once, before the update finishes and
        // whatever its outcome.
        interactor.updateUserProfilePicture(avatar, avatarHiRes, avatarThumb, null);
        if (view != null) {
            view.showAvatar(avatarThumb);
        }
    }
}
