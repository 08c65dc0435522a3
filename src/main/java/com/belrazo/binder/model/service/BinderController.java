/*
 * Declares the operations one binder controller offers: reading the binder and its Userboard,
 * loading and subscribing, managing members and invitations, editing tags and properties, handling
 * signature files and sharing public-view links. Most members report asynchronously through
 * AsyncCallbacks.Callback or StatusCallback rather than returning a value. Changes to the binder,
 * its members and its tags are pushed to a BinderListener and a BinderTagListener, which are
 * registered through addListeners or addBinderListener.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SyncStatuses;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.List;
import java.util.Map;

public interface BinderController extends AsyncCallbacks {
    /**
     * Returns the binder directly, as do getBinderEmail, getMeetRecordResource, getUserBinder,
     * hasWritePermission and isAutoRecording; the other members deliver results through a
     * callback.
     */
    Binder2 getBinder();

    String getBinderEmail();

    Resource getMeetRecordResource();

    /**
     * load binder
     */
    void addListeners(BinderListener listener, BinderTagListener tagLstener);

    void addBinderListener(BinderListener listener);

    void sendTypingIndication(AsyncCallbacks.Callback<Void> cb);

    void release();

    /**
     * binder settings
     */
    boolean hasWritePermission();

    /**
     * Unlike most members, this reports through a StatusCallback rather than a typed Callback.
     */
    void fetchPublicViewUrl(Resource resource, StatusCallback cb);

    void createOrUpdateTags(Map<String, String> props, AsyncCallbacks.Callback<Void> cb);

    void createTags(Map<String, String> props, AsyncCallbacks.Callback<Void> cb);

    void getBinderProperties(AsyncCallbacks.Callback<Map<String, Object>> cb);

    void copyResource(Resource resource, Userboard userboard, AsyncCallbacks.Callback<Void> cb);

    /**
     * binder info
     */
    void updateDescription(String description);

    /**
     * Both this and retrieveMembers take an excludeBots flag and deliver the same
     * List<BinderMember> result type; only the names tell them apart.
     */
    void subscribeMembers(boolean excludeBots, AsyncCallbacks.Callback<List<BinderMember>> cb);

    void retrieveMembers(boolean excludeBots, AsyncCallbacks.Callback<List<BinderMember>> cb);
    /**
     * member management
     */
    void loadMemberList(AsyncCallbacks.Callback<List<BinderMember>> cb);

    /**
     * The permission is a raw int; no range or named constants are declared here.
     */
    void setMemberPermission(BinderMember member, int permission, AsyncCallbacks.Callback<Void> cb);

    /**
     * Expels the member from the binder.
     */
    void removeMember(BinderMember member, AsyncCallbacks.Callback<Void> cb);

    void duplicateBinder(String newName, AsyncCallbacks.Callback<Userboard> cb);

    /**
     * Renames the binder.
     */
    void renameBinder(String name, AsyncCallbacks.Callback<Void> cb);

    /**
     * Both load and subscribe the binder and report a SyncState. This one takes a Userboard and
     * loadBinderById takes a binder id.
     */
    void loadBinder(Userboard userBinder, AsyncCallbacks.Callback<SyncStatuses.SyncState> cb);

    /**
     * Reports the same SyncState type as loadBinder, so callers can share one callback for either
     * entry point.
     */
    void loadBinderById(String binderId, AsyncCallbacks.Callback<SyncStatuses.SyncState> cb);

    void setMemberAsDelegate(BinderMember member, boolean isDelegate, AsyncCallbacks.Callback<Void> cb);

    Userboard getUserBinder();

    void emailPublicViewUrl(Resource resource, List<String> emails, String message, AsyncCallbacks.Callback<Void> cb);
    /**
     * invite members
     */
    void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds,
                      List<String> teamIds, List<Map<String,Object>> orgIds,
                      int accessType, String notifyText, boolean silent,
                      boolean notify, AsyncCallbacks.Callback<Void> cb);

    /**
     * The recipients come bundled in one InviteesVO here, unlike sendInvite; the two variants
     * differ only in their flags, workflow here against group and notify in
     * inviteMembersWithNotify.
     */
    void inviteMembers(InviteesVO rcpts, int permission, String note,
                       boolean workflow, AsyncCallbacks.Callback<Void> cb);

    void inviteMembersWithNotify(InviteesVO rcpts, int permission, String note,
                                 boolean group, boolean notify, AsyncCallbacks.Callback<Void> cb);

    /**
     * Deletes this binder. uploadBinderCover uploads the image at the given path as its cover.
     */
    void deleteBinder(AsyncCallbacks.Callback<Void> cb);

    void subscribeTags();

    void reorderSignees(List<Signee> signees, BinderFile file, AsyncCallbacks.Callback<Void> cb);

    void finalizeSignatureFile(BinderFile file, AsyncCallbacks.Callback<Void> cb);

    void uploadBinderCover(String path, AsyncCallbacks.Callback<Void> cb);

    /**
     * Each load and up-to-date event has a failure twin that carries an error code and message,
     * and every member event carries a whole batch of members rather than one.
     */
    interface BinderListener {
        /**
         * The reload flag lets a listener tell a repeated load apart from the first one.
         */
        void onBinderLoadSuccess(boolean reload);

        void onBinderLoadFailed(int errCode, String errMsg);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errCode, String errMsg);

        void onBinderDeleted();

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        /**
         * The stamp is a long and goes with the member who is typing.
         */
        void onBinderMemberTyping(BinderMember member, long stamp);
    }

    /**
     * Tag changes arrive as KeyValue batches, while fetchBots returns Bot objects.
     */
    interface BinderTagListener {
        void onBinderTagsCreated(List<KeyValue> properties);

        void onBinderTagsDeleted(List<KeyValue> properties);

        void onBinderTagsUpdated(List<KeyValue> properties);
    }

    void setBinderOff(boolean off);

    boolean isAutoRecording();

    void fetchBots(AsyncCallbacks.Callback<List<Bot>> cb);

    /**
     * The withAnnotation flag is the only option; the new SignatureFile comes back through the
     * callback.
     */
    void createSignatureFile(BinderFile file, boolean withAnnotation, AsyncCallbacks.Callback<SignatureFile> cb);

    void deleteSignatureFile(BinderFile file, AsyncCallbacks.Callback<Void> cb);

    /**
     * Only decline takes a reason string; delete, submit and finalize take just the file.
     */
    void declineSignatureFile(BinderFile file, String reason, AsyncCallbacks.Callback<Void> cb);

    void submitSignatureFile(BinderFile file, AsyncCallbacks.Callback<Void> cb);
}
