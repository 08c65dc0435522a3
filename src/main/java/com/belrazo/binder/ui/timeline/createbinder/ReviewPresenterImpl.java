/*
 * Supplies the data for the binder review screen. bindModel registers the presenter on the Otto
 * bus, keeps the invitee VO and creates the org checker. attachView then requests similar binders
 * and categories, and the results go to the view. checkOrgMembership shows progress while the
 * checker checks the invitees and hands its answer to the view, and bus events with id 130 push a
 * newly chosen category. destroy stops the checker and unregisters from the bus, so bindModel must
 * come before attachView.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ReviewPresenterImpl extends BasePresenter<ReviewView, InviteesVO> implements ReviewPresenter {
    private static final String TAG = ReviewPresenterImpl.class.getSimpleName();

    private InviteesVO invitees;
    private UserBinderApi orgChecker;

    /**
     * Package-visible factories, so a class in this package can supply other implementations.
     */
    UserBinderApi createOrgChecker() {
        return new UserBinderManager();
    }

    BinderService2 createCategoryInteractor() {
        return new CategoryManager();
    }

    @Override
    public void bindModel(InviteesVO inviteeVO) {
        BusProvider.getBus().register(this);
        invitees = inviteeVO;
        orgChecker = createOrgChecker();
    }

    @Override
    public void destroy() {
        super.destroy();

        if (orgChecker != null) {
            orgChecker.stop();
            orgChecker = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void checkOrgMembership() {
        // Progress is shown before the check and hidden when the listener reports, but only while
        // a view is attached.
        if (view != null) {
            view.showProgress();
        }
        if (orgChecker != null) {
            orgChecker.checkExternalMembers(invitees, new UserBinderApi.InvitationListener() {
                @Override
                public void onOrgCheckResult(boolean isInSameOrg, InviteesVO inviteeVO) {
                    if (view != null) {
                        view.hideProgress();
                        view.onOrgCheckResult(isInSameOrg, inviteeVO);
                    }
                }
            });
        }
    }

    @Override
    public void attachView(ReviewView v) {
        super.attachView(v);

        // Starts both requests on each attach. The similar-binders request uses orgChecker without
        // a null check, so bindModel must have run first.
        showProgress();
        orgChecker.retrieveSimilarBinders(invitees, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleSimilarBinders((List<Userboard>) result);
            }

            public void handleSimilarBinders(List<Userboard> response) {
                Log.i(TAG, "retrieveSimilarBinders - onCompleted called with: response = {}", response);
                hideProgress();
                if (view != null) {
                    view.showSimilarBinders(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.e(TAG, "retrieveSimilarBinders - onError called with: errorCode = {}, message = {}", errorCode, errorDesc);
                hideProgress();
                showError(errorDesc);
            }
        });

        BinderService2 binderInteractor = createCategoryInteractor();
        binderInteractor.addListener(null);

        binderInteractor.subscribeCategories(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleCategories((List<Category2>) result);
            }

            public void handleCategories(List<Category2> response) {
                // Shows only the first category marked as default. If none is marked, showCategory
                // is not called.
                for (Category2 category : response) {
                    if (!category.isDefaultCategory()) {
                        continue;
                    }

                    if (view != null) {
                        view.showCategory(category);
                    }

                    break;
                }
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                // Category errors are only logged, so the view keeps whatever category it had.
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, errorDesc);
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest req) {
        // Only id 130 is handled, and its source is a Category2. A null category is ignored.
        switch (req.getId()) {
            case 130:
                Category2 category = (Category2) req.getSource();
                if (view != null && category != null) {
                    view.showCategory(category);
                }
                break;
        }
    }
}
