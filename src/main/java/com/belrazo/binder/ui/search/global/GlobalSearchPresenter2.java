/*
 * Drives the global search screen's counters. It keeps running tallies of mention and favorite
 * feeds from two listeners subscribed for the current user's owner, and relays three bus request
 * ids to the view. A search starts a contact query, a team query and, for organization members
 * only, a member query, and every result adds to one shared total that is pushed to the view as
 * the contacts count. bindModel must run before search, because it creates the search service and
 * registers on the bus, and attachView must run before it too, because search throws without a
 * view. destroy releases both listeners and unregisters from the bus.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BinderTodoService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FavoriteFeedHandler;
import com.belrazo.binder.model.service.FavoriteFeedsService;
import com.belrazo.binder.model.service.MentionFeedHandler;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.BinderSearcher;
import com.belrazo.binder.model.service.SearchService2;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.QueryHolder;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The presenter logic for global search screen
 */
public class GlobalSearchPresenter2 implements FavoriteFeedsService.FavoriteFeedsListener, BinderTodoService.TodoListener, GlobalSearchScreenPresenter {
    /**
     * Mention and favorite tallies start at 0 and only move by the deltas the listeners below report.
     * Nothing shown resets them.
     */
    private static final String TAG = GlobalSearchPresenter2.class.getSimpleName();

    /**
     * Null between detachView and attachView, so every callback and bus handler checks it before
     * pushing counts.
     */
    private GlobalSearchView2 view;
    private FavoriteFeedsService mentionsLoader;
    private BinderTodoService favoritesLoader;
    private int mentionsCount;
    private int favoritesCount;
    private SearchService2 searchService;
    private String keyword;

    @Override
    public void bindModel(Void arg) {
        // Each handler reports to this presenter only when a profile instance exists. Without one,
        // the mention and favorite tallies never change.
        mentionsLoader = new MentionFeedHandler();
        favoritesLoader = new FavoriteFeedHandler();

        // Get the current user
        BinderService interactor = MyProfileInteractorImpl.getInstance();
        if (interactor != null) {
            mentionsLoader.bind(interactor.getOwner(), this);
            favoritesLoader.subscribe(interactor.getOwner(), this);
        }

        // Create the search service
        searchService = new BinderSearcher();
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        if (mentionsLoader != null) {
            mentionsLoader.release();
            mentionsLoader = null;
        }
        if (favoritesLoader != null) {
            favoritesLoader.release();
            favoritesLoader = null;
        }

        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest request) {
        // Ids 154 and 155 carry an int tag for the binder and contact counts, and id 156 carries a
        // Feed to show. Any other id is ignored.
        switch (request.getId()) {
            case 154: {
                if (view != null) {
                    view.setBindersCount((int) request.getTag());
                }
                break;
            }
            case 155: {
                if (view != null) {
                    view.setContactsCount((int) request.getTag());
                }
                break;
            }
            case 156: {
                if (view != null) {
                    view.showFeed((Feed) request.getTag());
                }
                break;
            }
        }
    }

    @Override
    public void attachView(GlobalSearchView2 view) {
        this.view = view;
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        // Adds the batch size and pushes the new tally. For example, 3 added and then 1 removed
        // pushes 3 and then 2.
        if (feeds != null) {
            this.mentionsCount += feeds.size();
        }
        if (view != null) {
            view.setMentionsCount(this.mentionsCount);
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        // Subtracts the batch size, and the view gets the new tally even when the list is null.
        if (feeds != null) {
            this.mentionsCount -= feeds.size();
        }
        if (view != null) {
            view.setMentionsCount(this.mentionsCount);
        }
    }

    @Override
    public void onFavoritesAdded(List<Feed> feeds) {
        // Same rule as the mention tally: null changes nothing, and the view is refreshed either way.
        if (feeds != null) {
            this.favoritesCount += feeds.size();
        }
        if (view != null) {
            view.setFavoritesCount(this.favoritesCount);
        }
    }

    @Override
    public void onFavoritesUpdated(List<Feed> feeds) {

    }

    @Override
    public void onFavoritesDeleted(List<Feed> feeds) {
        // Subtracts the batch size, and the view gets the new favorite tally even when the list is
        // null.
        if (feeds != null) {
            this.favoritesCount -= feeds.size();
        }
        if (view != null) {
            view.setFavoritesCount(this.favoritesCount);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void search(String query) {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // total restarts at 0 for each search and is shared by all the callbacks. The view
        // therefore receives a growing count as each query completes: with 3 contacts, 2 teams and
        // 4 members, one of them already collected, it sees 3, 5 and 8 when the queries finish in
        // that order.
        keyword = query;
        int queryCount = 2;
        final AtomicInteger total = new AtomicInteger(0);
        // check the user's role first
        BinderService interactor = MyProfileInteractorImpl.getInstance();
        // Org membership decides whether the member query runs and whether the progress indicator
        // is shown.
        boolean isInOrg = interactor != null && interactor.isOrgMember();
        if (isInOrg) {
            queryCount++;
        }

        // Collects contact and member results so that a result equal to one already collected is
        // not counted twice. Team results are counted by size without this check.
        final List<Contact> userContacts = new CopyOnWriteArrayList<>();

        // get contacts
        searchService.filterBoards(query, new AsyncCallbacks.Callback<List<ContactItem>>() {
            @Override
            public void onCompleted(List<ContactItem> response) {
                handleContacts(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            public void handleContacts(List<ContactItem> response) {
                if (response != null) {
                    int newAdded = 0;
                    for (ContactItem userContact : response) {
                        if (!userContacts.contains(userContact)) {
                            userContacts.add(userContact);
                            newAdded++;
                        }
                    }
                    total.getAndAdd(newAdded);
                }
                if (view != null) {
                    view.setContactsCount(total.get());
                }

            }
        });

        // get teams
        searchService.searchItems(query, new AsyncCallbacks.Callback<List<UserGroup>>() {
            @Override
            public void onCompleted(List<UserGroup> response) {
                handleGroups(response);
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            public void handleGroups(List<UserGroup> response) {
                if (response != null) {
                    total.getAndAdd(response.size());
                }
                if (view != null) {
                    view.setContactsCount(total.get());
                }
            }
        });

        // get users, only if user in the organization
        if (isInOrg) {
            // The progress indicator is hidden again when the member query completes or fails.
            view.showProgress();
            // get the associated users
            searchService.searchPages(query, new AsyncCallbacks.Callback<List<CheckableMember>>() {
                @Override
                public void onCompleted(List<CheckableMember> response) {
                    handleMembers(response);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                public void handleMembers(List<CheckableMember> response) {
                    if (response != null) {
                        if (response != null) {
                            int newAdded = 0;
                            for (CheckableMember userContact : response) {
                                if (!userContacts.contains(userContact)) {
                                    userContacts.add(userContact);
                                    newAdded++;
                                }
                            }
                            total.getAndAdd(newAdded);
                        }
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.setContactsCount(total.get());
                    }

                }
            });
        }

        // post the search keyword on the bus
        QueryHolder event = new QueryHolder(query);
        BusProvider.getBus().post(event);
    }

}
