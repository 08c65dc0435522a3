/*
 * Answers an organization invitation through the shared profile interactor. Joining requires the
 * owner's email to be verified; otherwise the view is sent to email verification and no request is
 * made. Declining has no such check. Both requests show progress and close the view whether they
 * succeed or fail.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {
    private static final String logTag = JoinBusinessOrgPresenterImpl.class.getSimpleName();

    private BinderService interactor;
    private JoinBusinessOrgView view;

    @Override
    public void bindModel(Void par) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(JoinBusinessOrgView view) {
        this.view = view;
        if (this.view == null) {
            // The view is stored before the check, so passing null still replaces an earlier view
            // before the exception is thrown.
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        // After destroy, both commands do nothing beyond the empty-id log, since they check
        // interactor for null.
        this.interactor = null;
    }

    @Override
    public void joinOrganization(String orgId) {
        // An empty or null id is only logged; no request is made and the view is neither closed
        // nor notified.
        if (TextUtils.isEmpty(orgId)) {
            Log.e(logTag, "org id is empty.");
        } else if (interactor != null) {
            // For example, an unverified owner joining id "42" makes no server call here; the view
            // opens verification and this screen stays open.
            if (interactor.getOwner().isEmailVerified()) {
                if (view != null)
                    view.showProgress();
                interactor.acceptOrgInvitation(orgId, new AsyncCallbacks.Callback() {
                    @Override
                    public void onCompleted(Object v) {
                        onSuccess((Void) v);
                    }

                    public void onSuccess(Void v) {
                        if (view != null) {
                            view.hideProgress();
                            view.close();
                        }
                    }

                    @Override
                    public void onError(int errCode, String message) {
                        // A failure is handled exactly like success: progress is hidden and the
                        // view closes, with no error shown.
                        if (view != null) {
                            view.hideProgress();
                            view.close();
                        }
                    }
                });
            } else {
                // email need verification
                if (view != null)
                    view.showEmailVerification();
            }
        }
    }

    @Override
    public void declineOrganization(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(logTag, "org id is empty.");
        } else if (interactor != null) {
            if (view != null)
                view.showProgress();
            interactor.declineOrgInvitation(orgId, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object v) {
                    onSuccess((Void) v);
                }

                public void onSuccess(Void v) {
                    if (view != null) {
                        view.hideProgress();
                        view.close();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.close();
                    }
                }
            });
        }
    }


}
