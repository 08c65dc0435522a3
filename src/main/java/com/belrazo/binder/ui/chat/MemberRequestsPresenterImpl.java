/*
 * Drives the member request screen from a FeedController. bindModel creates a FeedManagerImpl,
 * subscribes it to the feeds of a Binder2 that carries only the board id, and registers on the
 * event bus; destroy clears the feeds and unregisters. attachView loads unread feeds and hands
 * them to showRequests, while later changes reach the view through the FeedListener callbacks as
 * appendRequests and refreshRequests. Approving or denying sets a feed's status to 20 or 30
 * through the model, and those callbacks only log. bindModel must run before attachView, or the
 * model is null and nothing loads.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FeedController;
import com.belrazo.binder.model.service.FeedManagerImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements FeedController.FeedListener,
        MemberRequestsPresenter {

    private static final String TAG = MemberRequestsPresenterImpl.class.getSimpleName();
    /**
     * Null whenever no view is attached; every callback checks it before use.
     */
    private MemberRequestsView view;
    /**
     * Null before bindModel and after destroy; each model call is guarded against that.
     */
    private FeedController model;

    private Binder2 binderInfo;

    @Override
    public void bindModel(UserBinderViewItem binderItem) {
        model = new FeedManagerImpl();

        Userboard binder = binderItem.toUserBinder();
        binderInfo = new Binder2();
        // Only the object id is copied, so getBinder returns a Binder2 holding just the board id.
        binderInfo.setObjectId(binder.getBoardId());

        model.subscribeFeeds(binderInfo, this);
        BusProvider.getBus().register(this);
    }

    @Override
    public void destroy() {
        Log.i(TAG, "cleanup()");

        if (model != null) {
            model.clearFeeds();
            model = null;
        }

        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void subscribeEvents(TaggedRequest request) {
        // Only id 153 is handled: a non-null member tag that is neither owner nor editor closes
        // the screen; any other id is ignored.
        switch (request.getId()) {
        case 153:
            BinderMember member = (BinderMember) request.getTag();
            if (member != null && !member.isOwner() && !member.isEditor()) {
                if (view != null) {
                    view.closeScreen();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void attachView(MemberRequestsView view) {
        this.view = view;

        if (model != null) {
            model.loadUnreadFeeds(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object param) {
                    // The result is cast to a collection of feeds and copied into a list before
                    // reaching the view.
                    onInvitesLoaded((Collection<Feed>) param);
                }

                public void onInvitesLoaded(Collection<Feed> inviteRequests) {
                    Log.i(TAG, "subscribePendingInvites(), completed");

                    // A null result or a detached view drops the result without an error.
                    if (MemberRequestsPresenterImpl.this.view != null && inviteRequests != null) {
                        List<Feed> list = new ArrayList<>(inviteRequests);
                        MemberRequestsPresenterImpl.this.view.showRequests(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Load errors are only logged; the view is not told.
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode,
                            errorMsg);
                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public Binder2 getBinder() {
        return binderInfo;
    }

    @Override
    public void denyRequest(Feed inviteRequest) {
        if (model != null) {
            // 30 is the rejected status the row binding shows.
            model.setFeedStatus(inviteRequest, 30,
                    new AsyncCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object object) {
                            onDenied((Void) object);
                        }

                        public void onDenied(Void result) {
                            Log.i(TAG, "denyInviteRequest(), completed.");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode,
                                    errorMsg);
                        }
                    });
        }
    }

    @Override
    public void approveRequest(Feed inviteRequest) {
        if (model != null) {
            // 20 is the approved status the row binding shows.
            model.setFeedStatus(inviteRequest, 20,
                    new AsyncCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object object) {
                            onApproved((Void) object);
                        }

                        public void onApproved(Void result) {
                            Log.i(TAG, "approveInviteRequest(), completed.");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}",
                                    errorCode, errorMsg);
                        }
                    });
        }
    }

    @Override
    public void denyAllRequests(List<Feed> requests) {
        Log.i(TAG, "denyAllRequests()");
        // Issues one asynchronous status call per feed; a null list is ignored and an empty list
        // sends nothing.
        if (requests != null) {
            for (Feed request : requests) {
                denyRequest(request);
            }
        }
    }

    @Override
    public void approveAllRequests(List<Feed> requests) {
        Log.i(TAG, "approveAllRequests()");
        // Same loop as denyAllRequests, setting status 20 for each feed.
        if (requests != null) {
            for (Feed request : requests) {
                approveRequest(request);
            }
        }
    }

    @Override
    public void onFeedsAdded(List<Feed> requests) {
        if (view != null) {
            view.appendRequests(requests);
        }
    }

    /**
     * Updated feeds only trigger a redraw of what the view already holds.
     */
    @Override
    public void onFeedsUpdated(List<Feed> requests) {
        if (view != null) {
            view.refreshRequests(requests);
        }
    }

    @Override
    public void onFeedsDeleted(List<Feed> requests) {
    }

}
