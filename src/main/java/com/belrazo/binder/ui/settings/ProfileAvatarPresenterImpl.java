/*
 * Connects the avatar screen to the profile interactor singleton. bindModel fetches the interactor
 * and registers this object as its listener, and destroy later hands it to archive. attachView
 * shows the current owner right away, and onStarted does the same again whenever a view is
 * attached. Save and delete pass a null callback to the interactor and refresh the view
 * immediately, without waiting for the operation to finish.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;

/**
 * The Presenter instance used to get the avatar or manage the avatar.
 */
public class ProfileAvatarPresenterImpl implements BinderService.BinderListener, ProfileAvatarPresenter {

    private BinderService interactor;
    private ProfileAvatarView view;

    public ProfileAvatarPresenterImpl() {
    }

    @Override
    public void bindModel(Void data) {
        // Using MyProfileInteractorImpl
        this.interactor = MyProfileInteractorImpl.getInstance();
        // This registration is what delivers onStarted. bindModel must therefore come before
        // attachView, which would otherwise fail on a null interactor.
        this.interactor.addDownloadListener(this);
    }

    @Override
    public void attachView(ProfileAvatarView view) {
        this.view = view;
        // The field is assigned before the null check, so a null argument still overwrites the
        // previous view before the exception is thrown.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        this.view.showAvatar(this.interactor.getOwner());
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        this.interactor.archive(this);
    }

    @Override
    public void onStarted() {
        if (this.view != null) {
            this.view.showAvatar(this.interactor.getOwner());
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onItemAdded(PropertyEntry entry) {

    }

    @Override
    public void deleteAvatar() {
        if (this.view == null) {
            // Unlike saveAvatar, deletion requires an attached view and throws
            // IllegalStateException without one.
            throw new IllegalStateException("mView must not be null");
        }
        if (this.interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        this.interactor.clearUserProfilePicture(null);
        this.view.showInitials(this.interactor.getOwner());
    }

    @Override
    public void saveAvatar(String filePathAvatar1x, String filePathAvatar2x, String filePathAvatar4x) {
        if (this.interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.updateUserProfilePicture(filePathAvatar1x, filePathAvatar2x, filePathAvatar4x, null);
        if (this.view != null) {
            this.view.showAvatar(this.interactor.getOwner());
        }
    }
}
