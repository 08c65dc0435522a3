package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderSearcher;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.SearchService;
import com.belrazo.binder.model.service.SearchService2;
import com.belrazo.binder.model.service.SearchServiceImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.QueryHolder;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GlobalSearchPresenterImpl implements GlobalSearchPresenter {

    private static final String TAG = GlobalSearchPresenterImpl.class.getSimpleName();

    private GlobalSearchView view;
    /**
     * Last searched keyword; loadBinderContent's callback reads it when loading finishes, and
     * destroy clears it.
     */
    private String keyword;
    private int offset;
    private SearchService2 searchService2;
    private SearchService searchService;
    private UserBinderApi userBinderApi;
    /**
     * Every controller made by loadBinderContent, kept so destroy can release them.
     */
    private List<BinderController> binderControllers;

    public void search(String keyword) {
        this.keyword = keyword;
        offset = 0;
        // The local lookup runs even with no view attached; the view update and the remote search
        // happen only when a view is attached at this moment.
        List<Userboard> result = searchLocalBinders(keyword);
        if (view != null) {
            view.onBinderSearchSuccess(result, keyword, false);
            view.showProgress();
            // Remote page of at most 200 binders starting at offset, which search resets to 0 each
            // time.
            searchService2.searchBinders(keyword, offset,
                    200, new AsyncCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            handleResults((List<Userboard>) response);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            // The view is checked again because detachView may have run while the
                            // request was in flight.
                            if (view != null) {
                                view.hideProgress();
                                view.onSearchFailed(errCode, errMsg, keyword);
                            }
                        }

                        private void handleResults(List<Userboard> response) {
                            if (view != null) {
                                view.hideProgress();
                                view.onBinderSearchSuccess(response, keyword, true);
                            }
                        }
                    });
        }
    }

    /**
     * A new controller is created on every call. Of its listener methods only onBinderLoadSuccess
     * acts, and it searches whatever the keyword field holds when loading completes: if
     * search("b") ran after this call was made while "a" was current, the content is searched for
     * "b".
     */
    @Override
    public void loadBinderContent(Userboard binder) {
        BinderController binderController = new BoardManager();
        binderController.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderLoadSuccess(boolean success) {

                // Once the binder is loaded, search its content for the current keyword
                searchService.searchFirstPage(keyword, binder, new SearchService.SearchCallback() {
                    @Override
                    public void onSearchResults(List<Feed> feeds, List<Page2> pages, List<Todo2> todos, String query) {
                        if (view != null) {
                            // Success passes back the query reported by the search service, while
                            // failure passes the keyword field.
                            view.onBoardSearchSuccess(feeds, pages, todos, binder, query);
                        }
                    }

                    @Override
                    public void onSearchFailed(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.onBinderSearchFailed(errorCode, errorMsg, binder, keyword);
                        }
                    }
                });
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

            }

            @Override
            public void onBinderUpToDateFailed(int code, String message) {

            }
        });

        binderController.loadBinder(binder, null);
        // Kept in the list so destroy can release it later.
        binderControllers.add(binderController);
    }

    @Override
    public void bindModel(Void unused) {
        // These services and the list must exist before search or loadBinderContent use them;
        // registering on the bus lets QueryHolder events trigger search.
        searchService2 = new BinderSearcher();
        userBinderApi = new UserBinderManager();
        searchService = new SearchServiceImpl();
        binderControllers = new ArrayList<>();
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        // Each controller is released before the list is cleared, so a second destroy finds
        // nothing to release; the user binder API is also stopped.
        keyword = null;
        BusProvider.getBus().unregister(this);

        if (binderControllers != null) {
            for (BinderController binderController : binderControllers) {
                binderController.release();
            }

            binderControllers.clear();
        }

        if (searchService2 != null) {
            searchService2 = null;
        }

        if (searchService != null) {
            searchService = null;
        }

        if (userBinderApi != null) {
            userBinderApi.stop();
            userBinderApi = null;
        }
    }

    @Override
    public void attachView(GlobalSearchView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Otto calls this for each QueryHolder posted on the bus while registered, between bindModel
     * and destroy.
     */
    @Subscribe
    public void onSubscribeEvent(QueryHolder event) {
        search(event.getKeyword());
    }

    /**
     * The result is filled from the retrieveBinders callback. The returned list holds only
     * what that callback added before this method returns. After destroy, userBinderApi is null
     * and the list is empty.
     */
    private List<Userboard> searchLocalBinders(String keyword) {
        final List<Userboard> result = new ArrayList<>();

        if (userBinderApi != null) {
            userBinderApi.retrieveBinders(true, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    filterBinders((Collection<Userboard>) response);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                public void filterBinders(Collection<Userboard> response) {
                    for (Userboard binder : response) {
                        // Matches on the title given by BinderUiUtils, so an empty keyword or an
                        // empty title never matches.
                        if (containsIgnoreCase(BinderUiUtils.getUserBinderTitle(binder), keyword)) {
                            result.add(binder);
                        }
                    }
                }
            });
        }

        Log.d(TAG, "getLocalMatchedBinders(), total number={}", result.size());

        return result;
    }

    /**
     * Lower-cases both strings with the default locale and looks for a substring: "Weekly Plan"
     * with "PLAN" gives true, while an empty or null src or what gives false.
     */
    private boolean containsIgnoreCase(String src, String what) {
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(what)) {
            String lowerCaseSrcString = src.toLowerCase();
            return lowerCaseSrcString.indexOf(what.toLowerCase()) != -1;
        }
        return false;
    }

    /**
     * A non-empty email is the only address sent; the user id is used only when the email is empty
     * or null, e.g. ("", "u7") gives an empty email list and user ids [u7].
     */
    @Override
    public void openUserChat(String userEmail, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!TextUtils.isEmpty(userEmail)) {
            emails.add(userEmail);
        }
        invitees.setEmails(emails);

        if (emails.isEmpty()) {
            List<String> ids = new ArrayList<>();
            ids.add(userId);
            invitees.setUserIds(ids);
        }

        if (view != null) {
            view.onInvitees(invitees);
        }
    }
}
