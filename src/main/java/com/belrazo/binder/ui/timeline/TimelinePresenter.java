/*
 * Declares the commands the timeline view sends to its presenter: opening the category filter, and
 * selecting, opening, favoriting, muting, marking read, showing settings for or leaving a binder.
 * Its model type is Void.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Defines the interface for the timeline screen Presenter.
 *
 */
public interface TimelinePresenter extends Presenter<BinderListView, Void> {

    void toggleBinderFilter();
    void selectBinder(Userboard userBinder);
    void setBinderFavorite(Userboard userBinder, boolean favorite);
    void markAsRead(Userboard userBinder);
    void setBinderNotification(Userboard userBinder, boolean isNotification);
    void showSettings(Userboard userBinder);
    void openBinder(Userboard userBinder);
    void leaveBinder(Userboard userBinder);
}
