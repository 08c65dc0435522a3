/*
 * Drives contact search for a ContactSearchView. Each search clears the attached view, then starts
 * separate callbacks on a BinderSearcher: filterBoards yields contacts, searchItems yields teams
 * and, only when the profile service reports organization membership, searchPages yields checkable
 * members behind a progress indicator. Each result is passed on only if a view is attached when it
 * arrives. Searches start from QueryHolder bus events after bindModel registers the presenter, and
 * attachView replays the last non-empty keyword so a recreated view is filled again.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.service.BinderSearcher;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.SearchService2;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.QueryHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class ResourceInteractorImpl implements ResourceInteractor {

    private static final String TAG = ResourceInteractorImpl.class.getSimpleName();

    private ContactSearchView view;
    /**
     * Kept across detachView so attachView can repeat the last search.
     */
    private String keyword;
    private SearchService2 searchService;

    public void search(String keyword) {
        if (view != null) {
            // Clearing first keeps the previous keyword's nodes from mixing with the new results.
            view.clearResults();
        }

        this.keyword = keyword;

        // searchService is created in bindModel, which must run before any search.
        searchService.filterBoards(this.keyword, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleContacts((List<ContactItem>) response);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            private void handleContacts(List<ContactItem> response) {
                if (view != null) {
                    view.showContacts(response, keyword);
                }
            }
        });

        searchService.searchItems(this.keyword, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleTeams((List<UserGroup>) response);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            private void handleTeams(List<UserGroup> response) {
                if (view != null) {
                    view.showTeams(response, keyword);
                }
            }
        });

        BinderService binderService = MyProfileInteractorImpl.getInstance();
        // The member search and its progress indicator run only when the profile service exists
        // and isOrgMember() returns true.
        boolean isInOrg = binderService != null && binderService.isOrgMember();

        if (isInOrg) {
            if (view != null) {
                // Progress is shown only for the member search and is hidden on both its success
                // and its error.
                view.showProgress();
            }

            searchService.searchPages(this.keyword, new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleMembers((List<CheckableMember>) response);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                private void handleMembers(List<CheckableMember> response) {
                    if (view != null) {
                        view.hideProgress();
                        view.showMembers(response);
                    }
                }
            });
        }
    }


    /**
     * Runs for each QueryHolder posted on the bus while registered.
     */
    @Subscribe
    public void onSubscribeEvent(QueryHolder event) {
        search(event.getKeyword());
    }

    @Override
    public void bindModel(Void unused) {
        searchService = new BinderSearcher();
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        // Only the bus registration is undone; the view and keyword fields are left as they are.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(ContactSearchView view) {
        this.view = view;

        // StringUtils.isEmpty treats null and "" alike, so an attach before any search does
        // nothing.
        if (!StringUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Same rule as the binder search presenter: a non-empty email is sent alone, and the user id
     * list is filled only when the email is empty or null.
     */
    @Override
    public void openUserChat(String userEmail, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!StringUtils.isEmpty(userEmail)) {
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
