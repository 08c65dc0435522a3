/*
 * Drives the home screen. It passes sign-out, unread-count and incoming-call events to the bound
 * HomeView2, and it runs the actions the screen asks for: switching tabs, logging out, opening or
 * creating binders, starting private chats and checking for an app update. The presenter lives
 * through two nested phases. bindModel creates the shared UserBinderManager and registers on
 * greenrobot EventBus, and destroy undoes both. attachView sets the view, registers on the Otto
 * bus and adds a profile listener, and detachView reverses these. Binder loads and category moves
 * each use a short-lived BoardManager or CategoryManager that the code releases or clears when its
 * callback arrives.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.proto.MainThreadExecutor;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.CategoryViewItem;
import com.belrazo.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Presenter for the home screen. The view is set only between attachView and detachView. Every
 * async callback checks it for null because results can arrive after detach.
 */
public class HomePresenterImpl implements BinderService.BinderListener,
        HomeView {

    private final static String logTag = HomePresenterImpl.class.getSimpleName();

    private HomeView2 view;

    /**
     * This is null before bindModel and after destroy. openPrivateChat and createBinder use it
     * directly, so they need bindModel to have run and destroy not to have run yet.
     */
    private UserBinderApi interactor;

    /**
     * Delivered on the main thread. Only INCOMING events are shown. This subscription lasts from
     * bindModel to destroy, so calls that arrive while no view is bound are dropped by the null
     * check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent event) {
        if (event.getEventType() == CallManager.CallEventType.INCOMING) {
            Log.i(logTag, "onCallsReceived");
            if (view != null) {
                view.showIncomingCall(event.getCall());
            }
        }
    }

    /**
     * Creates the interactor used by openPrivateChat, startPrivateChat, createBinder and
     * addInviteesToBinder. The EventBus registration made here is undone only in destroy, not in
     * detachView.
     */
    @Override
    public void bindModel(Void discarded) {
        interactor = new UserBinderManager();
        EventBus.getDefault().register(this);
    }

    /**
     * The view must be non-null, since showAvatar is called on it right away to show the current
     * owner.
     */
    @Override
    public void attachView(HomeView2 view) {
        this.view = view;
        // Otto delivers onSubscribeEvent only while this registration lasts, which ends in
        // detachView. That is shorter than the EventBus subscription made in bindModel.
        BusProvider.getBus().register(this);
        MyProfileInteractorImpl.getInstance().addDownloadListener(this);
        view.showAvatar(MyProfileInteractorImpl.getInstance().getOwner());
    }

    @Override
    public void detachView() {
        MyProfileInteractorImpl.getInstance().archive(this);
        BusProvider.getBus().unregister(this);
        view = null;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run when bindModel never ran, and stops the interactor from
        // being stopped twice.
        if (interactor != null) {
            interactor.stop();
            interactor = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        // Only two request ids are acted on. Every other TaggedRequest is ignored.
        switch (event.getId()) {
            case 170:
                if (view != null) {
                    view.onSignedOut();
                }
                // The profile is released even when no view is bound, so the sign-out still takes
                // effect after detachView.
                MyProfileInteractorImpl.getInstance().release();
                break;
            case 148:
                // The tag is unboxed through an int cast. For this id it must be an Integer,
                // otherwise the cast throws ClassCastException.
                int unread = (int) event.getTag();
                if (view != null) {
                    view.setUnreadCount(unread);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void selectTab(int screenMode) {
        // Unlike the async callbacks, this method needs an attached view and throws without one.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // -1 marks an invalid tab and is only logged. Every other value goes to openTab unchecked,
        // with null args.
        if (screenMode == -1) {
            Log.w(logTag, "openTab(), invalid tab id!!");
        } else {
            view.openTab(screenMode, null);
        }
    }

    /**
     * Requires a bound view. Progress is hidden on both outcomes, but the view is told it signed
     * out and the profile reloaded only on success.
     */
    @Override
    public void logout() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Progress is shown before the request, and both callbacks below hide it.
        view.showProgress();
        final BinderService interactor = MyProfileInteractorImpl.getInstance();
        if (interactor != null) {
            interactor.logout(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignedOut();
                    }
                    // This runs after a successful logout even when the view has detached, so the
                    // profile is released either way.
                    MyProfileInteractorImpl.getInstance().release();
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Each call uses its own BoardManager. Only load success and load failure are acted on.
     * Progress is hidden on both, and release runs after either result.
     */
    @Override
    public void showBinderWithArgs(String binderId, final Bundle extras) {
        if (view != null) {
            view.showProgress();
        }
        // A new controller is made on each call and kept only by this local variable and its
        // listener. Concurrent calls therefore do not share state.
        final BinderController interactor = new BoardManager();
        interactor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderLoadSuccess(boolean removed) {
                if (view != null) {
                    view.hideProgress();
                }
                // The loaded binder is read from the controller before release below, because the
                // controller is not used again after that.
                Binder2 binderObject = interactor.getBinder();
                Userboard binder = binderObject.getUserBoard();
                if (view != null) {
                    view.openBinderWithExtras(binder, extras);
                }
                interactor.release();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
                interactor.release();
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> createdMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeStamp) {

            }
        });
        // The binder is looked up by id alone, with null as the second argument. Results come only
        // through the listener added above.
        interactor.loadBinderById(binderId, null);
    }

    @Override
    public void openPrivateChat(Intent data) {
        // The intent must carry extras holding an InviteesVO, since b and inviteesVO are
        // dereferenced without checks. The direct-start flag defaults to false.
        Bundle b = data.getExtras();
        final InviteesVO inviteesVO = b.getParcelable(InviteesVO.TAG);
        final boolean hasDirectly = b.getBoolean("key_start_conversation_directly", false);
        BinderService myProfileInteractor = MyProfileInteractorImpl.getInstance();
        String myEmail = myProfileInteractor.getOwner().getEmail();
        String myUserId = myProfileInteractor.getOwner().getUserId2();
        List<String> emails = inviteesVO.getEmails();
        // Emails take precedence. User ids are used only when the email list is null or empty.
        if (emails != null && !emails.isEmpty()) {
            boolean hasMe = false;
            for (String email : emails) {
                if (email.equals(myEmail)) {
                    hasMe = true;
                    break;
                }
            }
            if (!hasMe) {
                // The owner's email is appended to the list returned by getEmails when it is not
                // already there. For example, [owner] has size 1 and is rejected below, while
                // [other] becomes [other, owner] with size 2 and goes ahead.
                emails.add(myEmail);
            }
            if (emails.size() <= 1) {
                Log.e(logTag, "Error startPrivateChat emails is less than one");
                return;
            }
        } else {
            // When there are no emails, getUserIds must return a non-null list, because it is
            // iterated without a check. The same rule follows: the owner is added, and a list left
            // with only one entry is rejected.
            List<String> userIds = inviteesVO.getUserIds();
            boolean hasMe = false;
            for (String userId : userIds) {
                if (userId.equals(myUserId)) {
                    hasMe = true;
                    break;
                }
            }
            if (!hasMe) {
                userIds.add(myUserId);
            }
            if (userIds.size() <= 1) {
                Log.e(logTag, "Error startPrivateChat user ids is less than one");
                return;
            }
        }

        // An existing conversation with the same invitees is reused. Only when none is found does
        // a new one start.
        interactor.retrieveConversations(inviteesVO, new AsyncCallbacks.Callback<List<Userboard>>() {
            @Override
            public void onCompleted(List<Userboard> boards) {
                if (view != null) {
                    view.hideProgress();
                }
                // A null or empty result counts as "no existing conversation." Otherwise the first
                // board returned is opened and any others are ignored.
                if (boards == null || boards.isEmpty()) {
                    startPrivateChat(inviteesVO, hasDirectly);
                } else {
                    if (view != null) {
                        view.openBinder(boards.get(0));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void startPrivateChat(final InviteesVO inviteesVO, final boolean hasDirectly) {
        // If interactor is null, for example after destroy, nothing happens and no progress is
        // shown.
        if (inviteesVO == null) {
            return;
        }
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }

            // hasDirectly is passed through unchanged from the intent extra read in
            // openPrivateChat.
            interactor.startConversation(inviteesVO, hasDirectly, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard binder) {
                    if (view != null) {
                        view.hideProgress();
                        view.openBinder(binder);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void createBinder(final Bundle bundle) {
        // A null bundle is ignored completely, with no progress and no callback to the view.
        if (bundle != null) {
            String id = null;
            // The topic is required. When it is missing or empty, the method logs and returns
            // before any progress is shown.
            if (bundle.containsKey("topic_for_create_binder")) {
                id = bundle.getString("topic_for_create_binder");
            }
            if (TextUtils.isEmpty(id)) {
                Log.e(logTag, "Topic is empty when create binder.");
                return;
            }

            if (view != null) {
                view.showProgress();
            }
            // getBoolean returns false when the key is absent, so binders are not limited to
            // organisation members by default.
            boolean orgOnly = bundle.getBoolean("org_member_only");
            interactor.createBinder(id, orgOnly, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard binder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Each follow-up step runs only if its key is in the original bundle, in the
                    // order invitees, cover, category. onBinderCreated is called without waiting
                    // for the cover-upload or category-move callbacks.
                    if (bundle.containsKey("invitee_vo")) {
                        InviteesVO inviteesVO = bundle.getParcelable("invitee_vo");
                        addInviteesToBinder(binder, inviteesVO);
                    }

                    if (bundle.containsKey("cover_path_create_binder")) {
                        String coverPath = bundle.getString("cover_path_create_binder");
                        uploadBinderCover(binder, coverPath);
                    }

                    if (bundle.containsKey("UserCategoryVO")) {
                        CategoryViewItem userCategoryVO = Parcels.unwrap(bundle.getParcelable("UserCategoryVO"));
                        setBinderUserCategory(binder, userCategoryVO.toUserCategory());
                    }

                    if (view != null) {
                        view.onBinderCreated(binder);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    // The error code goes to UsageLimits before progress is hidden. The view gets
                    // no other signal that creation failed.
                    UsageLimits.handleBinderAttendeeLimitCode(errorCode);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

        }
    }

    private void addInviteesToBinder(Userboard binder, InviteesVO inviteesVO) {
        if (interactor != null && binder != null && inviteesVO != null) {
            // This does nothing if destroy has already cleared interactor or either argument is
            // null. No callback is passed, so the invite's outcome is never reported here.
            interactor.inviteMembers(binder, inviteesVO, 200, null, false, false, null);

        }
    }

    /**
     * Does nothing for an empty path or a null binder. The binder is loaded through its own
     * BoardManager. After a successful load, uploadBinderCover is called with coverPath. release
     * runs on every outcome.
     */
    private void uploadBinderCover(Userboard binder, final String coverPath) {
        if (TextUtils.isEmpty(coverPath) || binder == null) {
            return;
        }

        // This local BoardManager shadows the interactor field. The callbacks below load, upload
        // and release this controller, not the field.
        final BinderController interactor = new BoardManager();

        interactor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderLoadSuccess(boolean removed) {
                // The upload starts only after the binder has loaded into this controller, and it
                // releases the controller on both outcomes.
                interactor.uploadBinderCover(coverPath, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (interactor != null) {
                            interactor.release();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (interactor != null) {
                            interactor.release();
                        }
                    }
                });
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                if (interactor != null) {
                    interactor.release();
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> createdMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeStamp) {

            }

        });
        // Loading by the Userboard object, with null as the second argument, starts the chain.
        // Nothing is uploaded if the load fails.
        interactor.loadBinder(binder, null);
    }

    /**
     * Does nothing if either argument is null. Uses its own CategoryManager and calls subscribeCategories
     * before the move. The cache is cleared whether the move succeeds or fails.
     */
    private void setBinderUserCategory(Userboard binder, Category2 userCategory) {
        if (binder == null || userCategory == null) return;
        final BinderService2 userCategoriesInteractor = new CategoryManager();
        // Categories are subscribed with a null argument before assigning, on this fresh manager.
        userCategoriesInteractor.subscribeCategories(null);
        userCategoriesInteractor.assignToCategory(binder, userCategory, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (userCategoriesInteractor != null) {
                    userCategoriesInteractor.clearCache();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (userCategoriesInteractor != null) {
                    userCategoriesInteractor.clearCache();
                }
            }
        });
    }

    /**
     * Refreshes the avatar with the current owner whenever the profile service starts.
     */
    @Override
    public void onStarted() {
        if (view != null) {
            view.showAvatar(MyProfileInteractorImpl.getInstance().getOwner());
        }
    }

    /**
     * The other profile-service notifications need no action on the home screen.
     */
    @Override
    public void onStopped() {

    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onItemAdded(PropertyEntry item) {

    }

    /**
     * serverUrl is used as a base: "base" becomes "base/client/android/version.txt". Only a 200
     * response is parsed. Failures and bad JSON are only printed.
     */
    @Override
    public void checkVersionUpdate(String serverUrl) {
        String url = serverUrl + "/client/android/version.txt";
        // A new client is built for each check. The request is enqueued, so this method returns
        // before any response arrives.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading a 200 body with string() also closes it, so the other codes need the
                // explicit close.
                switch (response.code()) {
                    case 200:
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            // Missing keys come through as empty strings, since optString does not
                            // throw. OkHttp calls back on its own thread; the view is used on the
                            // main thread.
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.showVersionUpdate(jsonObject.optString("version"), jsonObject.optString("name"));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        response.close();
                        break;
                }
            }
        });
    }
}
