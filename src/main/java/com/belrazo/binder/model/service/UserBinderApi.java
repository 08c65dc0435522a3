/*
 * Declares the operations on the user's list of binders: reading and subscribing to it, creating
 * binders and conversations, inviting members, checking invitees, and accepting, declining,
 * muting, favoriting, marking read or deleting a binder. Results come back through
 * AsyncCallbacks.Callback. UserBinderListener, added through addListener, receives created,
 * deleted and updated binders as lists, and InvitationListener receives the org check result.
 */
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

    /**
     * The callback receives the unread count as an Integer.
     */
    void retrieveUnreadCount(AsyncCallbacks.Callback<Integer> callback);

    void markBinderAsRead(Userboard binder, AsyncCallbacks.Callback<Void> callback);
    /**
     * Invites to an existing binder; accessType is sent as access_type.
     */
    void inviteMembers(final Userboard binder, final InviteesVO invitees, int accessType, String message, boolean
            emailOff, boolean directly, AsyncCallbacks.Callback<Void> callback);
    void markBinderAsFavorite(Userboard binder, boolean isFavorite, final AsyncCallbacks.Callback<Void> callback);

    /**
     * checkExternalMembers reports through an InvitationListener whether the invitees are in the
     * same org; retrieveSimilarBinders returns the existing binders with these invitees.
     */
    void checkExternalMembers(InviteesVO invitees, InvitationListener listener);
    void retrieveSimilarBinders(InviteesVO invitees, AsyncCallbacks.Callback<List<Userboard>> callback);

    /**
     * Takes the same directly flag as inviteMembers, and the callback receives the resulting
     * Userboard.
     */
    void startConversation(final InviteesVO invitees, boolean directly, final AsyncCallbacks.Callback<Userboard> callback);
    void queryBinder(final String id, final AsyncCallbacks.Callback<Userboard> callback);
    /**
     * Overloaded by createBinder(String, Callback) further down, which takes no restricted flag.
     */
    void createBinder(final String name, boolean restricted, final AsyncCallbacks.Callback<Userboard> callback);
    /**
     * subscribeBinders and retrieveBinders share the excludeMeets flag and the Collection result
     * type.
     */
    void subscribeBinders(boolean excludeMeets, AsyncCallbacks.Callback<Collection<Userboard>> callback);
    void stop();

    void acceptBinder(final Userboard binder, final AsyncCallbacks.Callback<Void> callback);
    void muteBinder(final Userboard binder, final boolean mute, final AsyncCallbacks.Callback<Void> callback);

    /**
     * Marked deprecated. startConversation takes the same invitees and callback types plus
     * directly.
     */
    @Deprecated
    void createBinderLegacy(final InviteesVO invitees, final AsyncCallbacks.Callback<Userboard> callback);

    public interface UserBinderListener {
        void onUserBindersCreated(List<Userboard> userboards);
        void onUserBindersDeleted(List<Userboard> userboards);
        void onUserBindersUpdated(List<Userboard> userboards);
    }

    public interface InvitationListener {
        /**
         * The invitees are passed back with the result, so one listener can tell several checks
         * apart.
         */
        void onOrgCheckResult(boolean isInSameOrg, InviteesVO invitees);
    }

    /**
     * Looks up by meet id, while queryBinder looks up by binder id; both return a Userboard.
     */
    void queryMeet(String meetId, final AsyncCallbacks.Callback<Userboard> callback);
    void retrieveBinders(boolean excludeMeets, AsyncCallbacks.Callback<Collection<Userboard>> callback);

    void declineBinder(final Userboard binder, final AsyncCallbacks.Callback<Void> callback);

    /**
     * Takes the same arguments and result type as retrieveSimilarBinders.
     */
    void retrieveConversations(InviteesVO invitees, AsyncCallbacks.Callback<List<Userboard>> callback);

    void createBinder(String binderName, AsyncCallbacks.Callback<Userboard> callback);

    void deleteBinder(Userboard binder, final AsyncCallbacks.Callback<Void> callback);
}
