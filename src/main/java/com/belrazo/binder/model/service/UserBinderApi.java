package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Interface definition for User Binder list API
 */
public interface UserBinderApi extends AsyncCallbacks {
    void refresh();

    void addListener(UserBinderListener listener);

    void retrieveUnreadCount(AsyncCallbacks.Callback<Integer> callback);

    void deleteUserBinder(Userboard binder, AsyncCallbacks.Callback<Void> callback);
    /**
     * includeOperate is an int here but a boolean in startConversation, subscribeBinders and
     * retrieveFavoriteBinders.
     */
    void createUserBinder(final Userboard binder, final InviteesVO invitee, int includeOperate, String requestId, boolean
            targetHasAccount, boolean isBroadcast, AsyncCallbacks.Callback<Void> callback);
    void setBinderHidden(Userboard binder, boolean hidden, final AsyncCallbacks.Callback<Void> callback);

    /**
     * Two overloads: this one reports through an InvitationListener, the next returns the created
     * binders through a callback.
     */
    void createBinders(InviteesVO invitees, InvitationListener listener);
    void createBinders(InviteesVO invitees, AsyncCallbacks.Callback<List<Userboard>> callback);

    void startConversation(final InviteesVO invitees, boolean includeOperate, final AsyncCallbacks.Callback<Userboard> callback);
    void retrieveBinderById(final String id, final AsyncCallbacks.Callback<Userboard> callback);
    void retrieveBinderByIdWithFlag(final String id, boolean isTodoBinder, final AsyncCallbacks.Callback<Userboard> callback);
    void subscribeBinders(boolean includeOperate, AsyncCallbacks.Callback<Collection<Userboard>> callback);
    void stop();

    void renameUserBinder(final Userboard item, final AsyncCallbacks.Callback<Void> callback);
    void setBinderStarred(final Userboard binder, final boolean starred, final AsyncCallbacks.Callback<Void> callback);

    /**
     * Marked deprecated. startConversation takes the same invitees and callback types plus
     * includeOperate.
     */
    @Deprecated
    void createBinderLegacy(final InviteesVO invitees, final AsyncCallbacks.Callback<Userboard> callback);

    /**
     * Change notifications for the user binder list. Each call carries the affected binders as a
     * list.
     */
    public interface UserBinderListener {
        void onUserBindersCreated(List<Userboard> userboards);
        void onUserBindersDeleted(List<Userboard> userboards);
        void onUserBindersUpdated(List<Userboard> userboards);
    }

    public interface InvitationListener {
        void onInvitationSent(boolean batched, InviteesVO invitees);
    }

    void findBinder(String name, final AsyncCallbacks.Callback<Userboard> callback);
    void retrieveFavoriteBinders(boolean includeOperate, AsyncCallbacks.Callback<Collection<Userboard>> callback);

    void leaveBinder(final Userboard binder, final AsyncCallbacks.Callback<Void> callback);

    void createGroupBinders(InviteesVO invitees, AsyncCallbacks.Callback<List<Userboard>> callback);

    void searchBinder(String binderName, AsyncCallbacks.Callback<Userboard> callback);

    void deleteBinder(Userboard binder, final AsyncCallbacks.Callback<Void> callback);
}
