package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.notification.NotificationUtils;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
/**
 * The Presenter implementation is used to retrieve and manage the user's binders
 */
public class BinderListPresenter extends BasePresenter<BinderListView, Void> implements
        UserBinderApi.UserBinderListener, TimelinePresenter, BinderInfoProvider {
    private static final String TAG = BinderListPresenter.class.getSimpleName();
    private UserBinderApi interactor;

    private Map<String, Integer> badgeCounts = new HashMap<String, Integer>();

    private ContactItem profile;

    public BinderListPresenter() {
        profile = new ContactItem();
        profile.setObjectId(SdkProvider.getInstance().getUserId());
    }

    @Override
    public void selectBinder(Userboard binder) {
        if (binder.isMeet()) {
            if (view != null) {
                view.showMeetBinder(binder);
            }
        } else if (binder.getStatus() != 10) {
            if (view != null) {
                view.showAcceptedBinder(binder);
            }
        }
    }

    @Override
    public void showSettings(Userboard binder) {
        // Show Binder Settings menu
        if (binder == null || binder.getInnerBinder().isDeleted()) {
            Log.w(TAG, "onMenuSettings(), the selected binder is not existing");
            return;
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showBinderSettings(binder);
    }

    /**
     * Creates the UserBindersInteractor interactor
     */
    /* package */ UserBinderApi createInteractor() {
        return new UserBinderManager();
    }

    @Override
    public void bindModel(Void model) {
        Log.i(TAG, "initialize");
        BusProvider.getBus().register(this);

        interactor = createInteractor();
        interactor.addListener(this);

        // retrieve the real connection status
        interactor.retrieveUnreadCount(new AsyncCallbacks.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                Log.i(TAG, "Connection status changed to {}", status);
                if (view != null) {
                    view.showConnectionStatus(status);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "Connection status errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void onUserBindersCreated(List<Userboard> binders) {
        Log.i(TAG, "onUserBindersCreated()");
        if (binders != null) {
            updateBadges(binders);
            if (view != null) {
                view.showCreatedBinders(binders);
            }
        }
    }

    @Override
    public void onUserBindersUpdated(List<Userboard> binders) {
        Log.i(TAG, "onUserBindersUpdated()");
        updateBadges(binders);
        if (view != null) {
            view.showUpdatedBinders(binders);
        }
    }

    @Override
    public void onUserBindersDeleted(List<Userboard> binders) {
        Log.i(TAG, "onUserBindersDeleted()");
        // remove count of deleted binders.
        if (binders != null) {
            boolean badgesChanged = false;
            for (Userboard bd : binders) {
                Integer count = badgeCounts.remove(bd.getBoardId());
                if (count != null && count > 0) {
                    badgesChanged = true;
                }
            }

            // update Total Badges.
            if (badgesChanged) {
                postTotalBadge();
            }
        }

        if (view != null) {
            view.showDeletedBinders(binders);
        }

        TaggedRequest event = new TaggedRequest(binders, 135);
        BusProvider.getBus().post(event);
    }

    @Override
    public void setBinderFavorite(Userboard binder, boolean favorite) {
        Log.i(TAG, "markAsFavorite(), favorite={}", favorite);
        showProgress();
        if (interactor != null) {
            interactor.markBinderAsFavorite(binder, favorite, createCallback(Void.class, TAG));
        }
    }

    @Override
    public void markAsRead(Userboard binder) {
        showProgress();
        if (interactor != null) {
            interactor.markBinderAsRead(binder, createCallback(Void.class, TAG));
        }
    }

    @Override
    public void setBinderNotification(Userboard binder, boolean mute) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        Log.i(TAG, "mute(), mute={}", mute);
        showProgress();
        interactor.muteBinder(binder, mute, createCallback(Void.class, TAG));
    }

    @Override
    public void attachView(BinderListView view) {
        super.attachView(view);
        showProgress();
        if (interactor != null) {
            interactor.subscribeBinders(false, new AsyncCallbacks.Callback<Collection<Userboard>>() {
                @Override
                public void onCompleted(Collection<Userboard> binders) {
                    hideProgress();
                    if (binders != null) {
                        updateBadges(binders);
                        if (BinderListPresenter.this.view != null) {
                            BinderListPresenter.this.view.showBinders(new ArrayList<Userboard>(binders));
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                    showError(message);
                }
            });
        }
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void destroy() {
        view = null;
        if (interactor != null) {
            interactor.stop();
            interactor = null;
        }
        badgeCounts.clear();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public String getBinderTitle(Userboard binder) {
        return BinderUiUtils.getUserBinderTitle(binder);
    }

    @Override
    public long getLastUpdateTime(Userboard binder) {
        long time = 0;
        InnerBinder innerBinder = binder.getInnerBinder();
        if (innerBinder != null) {
            Feed lastFeed = innerBinder.getLastFeed();
            if (lastFeed != null) {
                time = lastFeed.getTimestamp();
            } else {
                time = innerBinder.getUpdatedTime();
            }
        }
        return time;
    }

    @Override
    public String getBinderSubtitle(Userboard binder) {
        return FeedTextUtils.getBinderLastFeedText(binder);
    }

    @Override
    public void openBinder(final Userboard binder) {
        showProgress();
        interactor.acceptBinder(binder, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (binder != null && !binder.isMeet() && view != null) {
                    view.showAcceptedBinder(binder);
                }
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "acceptBinder errorCode {} message {}", errorCode, errorMessage);
                hideProgress();
            }
        });
    }

    @Override
    public void leaveBinder(Userboard binder) {
        if (binder != null) {
            final boolean isMeet = binder.isMeet();
            final InviteesVO invitees = new InviteesVO();
            if (isMeet) {
                List<String> inviteeEmails = new ArrayList<>();
                inviteeEmails.add(binder.getInnerBinder().getOwner().getEmail());
                invitees.setEmails(inviteeEmails);

                if (inviteeEmails.isEmpty()) {
                    List<String> inviteeIds = new ArrayList<>();
                    inviteeIds.add(binder.getInnerBinder().getOwner().getUserId2());
                    invitees.setUserIds(inviteeIds);
                }
            }

            showProgress();
            interactor.declineBinder(binder, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                    if (isMeet && view != null) {
                        view.showInvitees(invitees);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public String getDefaultName(Userboard binder) {
        String name = profile.getFirstName();
        if (StringUtils.isEmpty(name)) {
            name = profile.getDisplayName();
        }
        if (StringUtils.isEmpty(name)) {
            name = profile.getEmail();
        }
        return BinderAppDelegate.getFormattedString(R.string._Meet, name);
    }

    @Override
    public void toggleBinderFilter() {
        subscribeCategories();
    }

    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int id = event.getId();
        switch (id) {
            case 146:
            case 147:
                if (view != null) {
                    view.showUpdatedBinders(null);
                }
                break;
            default:
                break;
        }
    }

    private void subscribeCategories() {
        final CategoryManager userCategoriesInteractor = new CategoryManager();
        userCategoriesInteractor.subscribeCategories(new AsyncCallbacks.Callback<List<Category2>>() {

            @Override
            public void onCompleted(List<Category2> categoryList) {
                if (view != null) {
                    view.showCategories(categoryList);
                }

                userCategoriesInteractor.clearCache();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
                userCategoriesInteractor.clearCache();
            }
        });
    }

    private void updateBadges(Collection<Userboard> binders) {
        if (binders != null) {
            boolean badgesChanged = false;
            // update badge count from binders.
            for (Userboard userboard : binders) {
                if (userboard != null && !userboard.isMeet()) {
                    int newCount = userboard.getFeedUnreadCount();
                    String binderId = userboard.getBoardId();
                    if (badgeCounts.containsKey(binderId)) {
                        Integer oldCount = badgeCounts.get(binderId);
                        if (oldCount != null && oldCount != newCount) {
                            badgeCounts.put(binderId, newCount);
                            badgesChanged = true;
                        }
                    } else {
                        if (newCount > 0) {
                            badgeCounts.put(binderId, newCount);
                            badgesChanged = true;
                        }
                    }

                    if (newCount == 0) {
                        // Clean the notification
                        NotificationUtils.cancelBinderNotification(binderId);
                    }
                }
            }

            // update Total Badges.
            if (badgesChanged) {
                postTotalBadge();
            }
        }
    }

    private void postTotalBadge() {
        int totalUnread = 0;
        Set<String> keys = badgeCounts.keySet();
        for (String key : keys) {
            totalUnread = totalUnread + badgeCounts.get(key);
        }
        TaggedRequest evt = new TaggedRequest(148);
        evt.setTag(totalUnread);
        BusProvider.getBus().post(evt);
    }
}
