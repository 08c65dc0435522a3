/*
 * Drives the conversation settings screen from one board's state and reports back through
 * ConversationSettingsView2. bindModel must run first with non-null data: it copies the item's ids
 * into the private Userboard, creates the BoardManager interactor, registers a binder listener and
 * joins the event bus. attachView then starts loading the board, and the listener pushes member
 * lists and board updates to the view as they arrive. Member edits, invites, muting, deletion and
 * duplication are handed to the interactor or to other services, several with callbacks that
 * update the view. Bus events with ids 135, 130, 165 and 136 close the screen or update the
 * summary, cover and name; destroy drops the view, releases the interactor and leaves the bus.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.callback.ChatInviteCallback;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.UserProfileCallback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the conversation settings screen. It serves as the view-facing presenter and as
 * the data source for the settings table, so the adapter and the fragment both read from it. It
 * holds its own Userboard, filled from the item passed to bindModel.
 */
public class ConversationSettingsPresenter extends BasePresenter<ConversationSettingsView2, UserBinderViewItem> implements ConversationSettingsView, ConversationSettingsDataProvider {

    private static final String tag = ConversationSettingsPresenter.class.getSimpleName();

    /**
     * Null until bindModel gets non-null data, and reset by destroy; attachView, loadEmailAddress
     * and deleteBinder throw when it is null, while the other guarded methods just skip their
     * work.
     */
    private BinderController interactor;

    /**
     * Not refreshed by the listener callbacks; getBinderDescription, hasNoDelegateMember and
     * refreshMembersFromBinder ask the interactor for the board instead of using this reference.
     */
    private Binder2 binder;

    private boolean summaryReceived = false;
    /**
     * Filled by the bus event with id 130; loadUserCategories does nothing while it is null.
     */
    private Category2 summary = null;

    /**
     * Starts as an empty Userboard and gets only the object id and item id from bindModel;
     * loadBinder, muteBinder, the view and the deletion check in onSubscribeEvent all work with
     * this object.
     */
    private Userboard userBinder = new Userboard();

    /**
     * Package-private factory called by bindModel, so a subclass in this package can supply
     * another BinderController.
     */
    BinderController createInteractor() {
        return new BoardManager();
    }

    @Override
    public void bindModel(UserBinderViewItem data) {
        // With null data only a warning is logged: interactor stays null and the bus is not
        // joined, so a following attachView throws IllegalStateException.
        if (data == null) {
            Log.w(tag, "initialize(), no data");
        } else {
            userBinder.setObjectId(data.getObjectId());
            userBinder.setItemId(data.getItemId());

            interactor = createInteractor();
            BinderController.BinderListener binderlistener = new BinderController.BinderListener() {
                @Override
                public void onBinderLoadSuccess(boolean isRecoded) {
                    if (view != null) {
                        view.resetView();
                        // initialize all data from the interactor
                        subscribeMembers();
                        view.showUserBinder(userBinder);
                    }
                }

                @Override
                public void onBinderLoadFailed(int errCode, String msg) {

                }

                // Created, updated and deleted member events all ignore the list they are given
                // and reread every member from the board through refreshMembersFromBinder.
                @Override
                public void onBinderMembersCreated(List<BinderMember> createdMembers) {
                    refreshMembersFromBinder();
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> createdMembers) {
                    refreshMembersFromBinder();
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
                    refreshMembersFromBinder();
                }

                // Thumbnail changes and general board updates both hand the same userBinder to
                // updateBinder.
                @Override
                public void onBinderThumbnailUpdated() {
                    if (view != null) {
                        view.updateBinder(userBinder);
                    }
                }

                @Override
                public void onBinderUpdated() {
                    if (view != null) {
                        view.updateBinder(userBinder);
                    }
                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long duration) {

                }

                @Override
                public void onBinderUpToDateFailed(int errCode, String msg) {

                }
            };
            interactor.addBinderListener(binderlistener);
            // The bus is joined only on this non-null path, which matches destroy leaving the bus
            // only when interactor is set.
            BusProvider.getBus().register(this);
        }
    }

    /**
     * Requires bindModel to have run with non-null data and a non-null view, or it throws
     * IllegalStateException. The binder captured here is read later by the invite and remove
     * callbacks to test the read-only state.
     */
    @Override
    public void attachView(ConversationSettingsView2 view) {
        this.view = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        interactor.loadBinder(userBinder, null);
        binder = interactor.getBinder();
    }

    @Override
    public void destroy() {
        // The view is cleared first, so callbacks that arrive after destroy find it null and skip
        // their UI work.
        view = null;
        if (interactor != null) {
            interactor.release();
            interactor = null;
            BusProvider.getBus().unregister(this);
        }
    }

    @Override
    public boolean isBinderOwner() {
        return userBinder.isOwner();
    }

    @Override
    public boolean isOwnerCapEnabled() {
        return false;
    }

    @Override
    public String getBinderDescription() {
        // Asks the interactor for the current board rather than using the binder field captured in
        // attachView.
        return interactor.getBinder().getDescription();
    }

    @Override
    public boolean isConversation() {
        return userBinder.isConversation();
    }

    @Override
    public boolean isTwoMemberChat() {
        // A conversation whose getTotalMembers is 2 gives true; one with 3 members gives false,
        // and so does a non-conversation board of 2. The fragment uses this to choose the invite
        // screen.
        return userBinder.isConversation() && userBinder.getTotalMembers() == 2;
    }

    /**
     * Returns true when no joined member is a delegate, including when the list is empty. Returns
     * false when the interactor or binder is missing. The local noDelegate stays true until a
     * joined delegate is found.
     */
    @Override
    public boolean hasNoDelegateMember() {
        if (interactor != null) {
            Binder2 boardProxy = interactor.getBinder();
            if (boardProxy != null) {
                boolean noDelegate = true;
                List<BinderMember> members = boardProxy.getMembers();
                for (BinderMember m : members) {
                    if (m.isAccepted() && m.isOwnerDelegate()) {
                        noDelegate = false;
                        break;
                    }
                }
                return noDelegate;
            }
        }
        return false;
    }

    @Override
    public void loadEmailAddress() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        String emailAddress = interactor.getBinderEmail();

        ChatClientImpl chatClient = ChatClientImpl.getInstance();
        // The domain is replaced only when the chat client, its session config and a non-empty
        // email domain are all present; otherwise the interactor's address is shown unchanged.
        if (chatClient != null && chatClient.getChatSessionConfig() != null) {
            String postfix = chatClient.getChatSessionConfig().getEmailDomain();
            if (!TextUtils.isEmpty(postfix)) {
                //format email address @yourcompany.com
                try {
                    int pos = emailAddress.indexOf('@');
                    emailAddress = emailAddress.substring(0, pos + 1) + postfix;
                } catch (IndexOutOfBoundsException e) {
                    Log.i(tag, e.toString());
                }
            }
        }

        view.showEmailAddress(emailAddress);
    }

    private void loadUserCategories() {
        // Runs only after summary has arrived through event 130. The progress shown here is hidden
        // on both success and error, and only success shows the summary.
        if (interactor != null && summary != null && userBinder != null) {
            showProgress();
            BinderService2 categoryInteractor = new CategoryManager();
            // A fresh CategoryManager is subscribed with no callback before userBinder is assigned
            // to the summary category.
            categoryInteractor.subscribeCategories(null);
            categoryInteractor.assignToCategory(userBinder, summary, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                    if (view != null) {
                        view.showBinderSummary(summary);
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void confirmDeleteBinder() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showDeleteConfirm(userBinder);
    }

    @Override
    public void deleteBinder() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();

        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // On success the view hides progress and closes; on error the code is logged and the view
        // only hides progress.
        interactor.deleteBinder(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (view != null) {
                    view.hideProgress();
                    view.close();
                }
                // Posted even when the view is already gone, so other bus subscribers still
                // receive userBinder with id 132; onSubscribeEvent here has no case for 132.
                TaggedRequest request = new TaggedRequest(userBinder, 132);
                BusProvider.getBus().post(request);
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.e(tag, "Error when delete binder with error code: " + errCode + ", message: " + msg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void finishView() {
    }

    @Override
    public void setSendNotificationOff(boolean isChecked) {
        showProgress();
        UserBinderApi userBindersInteractor = new UserBinderManager();
        // isChecked is passed straight to muteBinder. Progress is hidden on both paths, and
        // nothing is reported to the view on error.
        userBindersInteractor.muteBinder(userBinder, isChecked, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.e(tag, "Error when setSendNotificationOff: errorCode = {}, message = {}", errCode, msg);
                hideProgress();
            }
        });
    }

    @Override
    public boolean canShowMembers() {
        // Returns true unconditionally, so ConversationSettingsFragment2.onInviteClick never stops
        // at its first check with this presenter.
        return true;
    }

    @Override
    public void reinviteMember(BinderMember member) {
        // Sends a new invite to the member's single email with 200 and no callback, so the view
        // hears nothing of the outcome.
        if (member != null && interactor != null) {
            InviteesVO vo = new InviteesVO();
            vo.setEmails(Arrays.asList(member.getEmail()));
            interactor.inviteMembers(vo, 200, null, false, null);
        }
    }

    @Override
    public void makeEditor(BinderMember member) {
        if (member != null && interactor != null) {
            // Same call as makeViewer but with 200 instead of 100. Neither passes a
            // callback.
            interactor.setMemberPermission(member, 200, null);
        }
    }

    @Override
    public void makeViewer(BinderMember member) {
        if (member != null && interactor != null) {
            interactor.setMemberPermission(member, 100, null);
        }
    }

    @Override
    public void setMemberDelegate(BinderMember member, boolean isDelegate) {
        // A null member is only logged. Otherwise isDelegate goes straight to setMemberAsDelegate, with
        // no callback.
        if (member == null) {
            Log.w(tag, "makeAsDelegate(), <member> cannot be null!");
        } else {
            if (interactor != null) {
                interactor.setMemberAsDelegate(member, isDelegate, null);
            }
        }
    }

    @Override
    public void inviteMembers(InviteesVO invitees, boolean useInviteMemberFragmentView) {
        if (interactor != null) {
            interactor.inviteMembersWithNotify(invitees, 200, null, true, useInviteMemberFragmentView, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(tag, "inviteMembers onCompleted");
                    // Need check if any board delegate or not.
                    if (interactor != null && BinderUiUtils.isBinderReadOnly(binder)) {
                        interactor.getBinderProperties(new AsyncCallbacks.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> values) {
                                if (values.containsKey("has_board_owner_delegate")) {
                                    boolean has = (boolean) values.get("has_board_owner_delegate");
                                    Log.i(tag, "fetchOwnerCap: value={}", has);
                                    if (view != null) {
                                        if (has) {
                                            // Has board delegate, hide message
                                            view.hideOwnerDelegateRequired();
                                        } else {
                                            // don't have board delegate, show message
                                            view.showOwnerDelegateRequired();
                                        }
                                    }
                                } else {
                                    // don't have board delegate, show message
                                    if (view != null) {
                                        view.showOwnerDelegateRequired();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                                if (view != null) {
                                    view.showOwnerDelegateRequired();
                                }
                            }
                        });
                    } else {
                        if (view != null) {
                            view.showOwnerDelegateRequired();
                        }
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(tag, "onError(), errorCode={}, message={}", errCode, msg);
                    // The error code is passed to UsageLimits.handleBinderAttendeeLimitCode before
                    // the view shows the error.
                    UsageLimits.handleBinderAttendeeLimitCode(errCode);
                    if (view != null) {
                        view.showError(errCode, msg);
                    }
                }
            });
        }
    }

    @Override
    public void removeMember(BinderMember member) {
        if (member != null && interactor != null) {
            interactor.removeMember(member, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(tag, "removeMember: completed");
                    // Need check if any board delegate or not.
                    if (interactor != null && BinderUiUtils.isBinderReadOnly(binder)) {
                        interactor.getBinderProperties(new AsyncCallbacks.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> values) {
                                if (values.containsKey("has_board_owner_delegate")) {
                                    boolean has = (boolean) values.get("has_board_owner_delegate");
                                    Log.i(tag, "fetchOwnerCap: value={}", has);
                                    if (view != null) {
                                        if (has) {
                                            // Has board delegate, hide message
                                            view.hideOwnerDelegateRequired();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg) {
                            }
                        });
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(tag, "removeMember: errorCode={}, message={}", errCode, msg);
                }
            });
        }
    }

    private void subscribeMembers() {
        if (interactor != null) {
            // Members with type 100 are shown as bots and all others as regular members; each list
            // is sent with the interactor's hasWritePermission result, read at callback time.
            interactor.subscribeMembers(false, new AsyncCallbacks.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    List<BinderMember> bots = new ArrayList<>();
                    List<BinderMember> nonBotMembers = new ArrayList<>();
                    // A null or empty result still reaches the view as two empty lists, so both
                    // sections are updated.
                    if (members != null && members.size() > 0) {
                        for (BinderMember member : members) {
                            if (member.getType() == 100) {
                                bots.add(member);
                            } else {
                                nonBotMembers.add(member);
                            }
                        }
                    }
                    if (view != null) {
                        view.showMembers(nonBotMembers, interactor.hasWritePermission());
                        view.showBotMembers(bots, interactor.hasWritePermission());
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(tag, "subscribeMembers(), errorCode={}, message={}", errCode, msg);
                }
            });
        }
    }

    /**
     * Same split as subscribeMembers, but read synchronously from the binder. Afterwards the
     * warning is shown if no member is a delegate, whether joined or not; an empty list also shows
     * it.
     */
    private void refreshMembersFromBinder() {
        if (interactor != null) {
            List<BinderMember> members = interactor.getBinder().fetchMembers(false);
            List<BinderMember> nonBotMembers = new ArrayList<>();
            List<BinderMember> bots = new ArrayList<>();
            if (members != null && members.size() > 0) {
                for (BinderMember member : members) {
                    if (member.getType() == 100) {
                        bots.add(member);
                    } else {
                        nonBotMembers.add(member);
                    }
                }
            }
            if (view != null) {
                view.showMembers(nonBotMembers, interactor.hasWritePermission());
                view.showBotMembers(bots, interactor.hasWritePermission());
            }
            boolean has = false;
            for (BinderMember member : members != null ? members : new ArrayList<BinderMember>()) {
                if (member.isOwnerDelegate()) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                if (view != null) {
                    view.showNoDelegateWarning();
                }
            }
        }
    }

    /**
     * Otto delivers every posted TaggedRequest here while the presenter is registered, from
     * bindModel until destroy; ids not listed below are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(final TaggedRequest request) {
        int eventId = request.getId();
        switch (eventId) {
            // Event 135 carries a list of boards; if any of them has the same item id as
            // userBinder, the screen closes. A null or empty list does nothing.
            case 135:
                List<Userboard> boards = (List<Userboard>) request.getSource();
                if ((boards != null) && !boards.isEmpty()) {
                    boolean isBinderDelete = false;
                    for (int i = 0; i < boards.size(); i++) {
                        Userboard board = boards.get(i);
                        if (board.getItemId().equals(userBinder.getItemId())) {
                            isBinderDelete = true;
                            break;
                        }
                    }
                    if (isBinderDelete && view != null) {
                        view.close();
                    }
                }
                break;
            // Event 130 carries the category summary and starts its assignment through
            // loadUserCategories.
            case 130:
                summary = (Category2) request.getSource();
                summaryReceived = true;
                loadUserCategories();
                break;
            // Events 165 and 136 carry a board as source and the new cover path or name as tag;
            // they apply only when BinderUiUtils.isSameBinder matches the board to userBinder.
            case 165:
                Userboard eventBinderVO_cover = (Userboard) request.getSource();
                if (eventBinderVO_cover != null && userBinder != null) {
                    if (BinderUiUtils.isSameBinder(eventBinderVO_cover, userBinder)) {
                        String newCoverPath = (String) request.getTag();
                        if (view != null) {
                            view.updateCoverPath(newCoverPath);
                        }
                    }
                }
                break;
            case 136:
                Userboard eventBinderVO_name = (Userboard) request.getSource();
                if (eventBinderVO_name != null && userBinder != null) {
                    if (BinderUiUtils.isSameBinder(eventBinderVO_name, userBinder)) {
                        String newName = (String) request.getTag();
                        if (view != null) {
                            view.updateBinderName(newName);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void duplicateBinder(String title) {
        if (interactor != null) {
            // The returned Userboard is not used. On success the view is told and then closed; an
            // error is only logged.
            interactor.duplicateBinder(title, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard response) {
                    Log.d(tag, "duplicateBinder onCompleted");
                    if (view != null) {
                        view.onBinderDuplicated();
                        view.close();
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(tag, "onError(), errorCode={}, message={}", errCode, msg);
                }
            });
        }
    }

    @Override
    public boolean delegateInvite() {
        // Both hooks may fire: the invite-to-chat callback receives the item id first, then the
        // session's invite listener is invoked. The result is true if either one ran.
        boolean handled = false;
        ChatInviteCallback cb = MeetUiSettings.getInviteToChatCallback();
        if (cb != null && userBinder != null) {
            cb.onInvite(userBinder.getItemId(), null);
            handled = true;
        }

        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if(chatSession != null) {
            if(chatSession.getInviteMemberActionListener() != null) {
                chatSession.getInviteMemberActionListener().onAction(null, null);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean delegateMemberProfile(BinderMember model) {
        // A null model returns false without calling either hook. Otherwise the profile callback
        // gets the member's user id and the session listener gets a User built from the member,
        // and either one makes the result true.
        boolean handled = false;
        if (model != null) {
            UserProfileCallback cb = MeetUiSettings.getUserProfileCallback();
            if (cb != null) {
                cb.onProfileEvent(model.getUserId2(), null);
                handled = true;
            }

            ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
            if(chatSession != null) {
                if(chatSession.getMemberProfileActionListener() != null) {
                    chatSession.getMemberProfileActionListener().onAction(null, new User(model));
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void refreshMembers() {
        // Fetches the bot list through fetchAllBots. A null or empty result, or an error, hides
        // the plan; a non-empty result leaves its visibility as it was.
        MyProfileInteractorImpl.getInstance().fetchAllBots(new AsyncCallbacks.Callback<List<CheckableMember>>() {
            @Override
            public void onCompleted(List<CheckableMember> response) {
                if (response == null || response.size() == 0) {
                    if (view != null) {
                        view.setPlanVisible(false);
                    }
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (view != null) {
                    view.setPlanVisible(false);
                }
            }
        });
    }
}
