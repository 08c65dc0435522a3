/*
 * Forwards feedback to the profile interactor singleton and reports the asynchronous result to
 * whichever FeedbackView is attached when the callback arrives. attachView sets the view and
 * detachView clears it. bindModel and destroy do nothing, so the view reference is the only state
 * the presenter holds.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

public class FeedbackPresenterImpl implements FeedbackPresenter {
    private FeedbackView view;

    public FeedbackPresenterImpl() {
    }

    @Override
    public void bindModel(Void data) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(FeedbackView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void sendFeedback(String subject, String message) {
        MyProfileInteractorImpl.getInstance().sendFeedback(subject, message, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onError(int errCode, String errMessage) {
                // A result that arrives after detachView is dropped instead of being delivered to
                // a view that is gone.
                if (view != null) {
                    view.onFeedbackError(errCode, errMessage);
                }
            }

            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.onFeedbackSent();
                }
            }
        });
    }
}
