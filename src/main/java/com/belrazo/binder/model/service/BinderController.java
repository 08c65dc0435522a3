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

/**
 * Operations on a binder, its settings, members, tags and pages. Results come back through the
 * callbacks passed in.
 */
public interface BinderController extends AsyncCallbacks {
    Binder2 getBinder();

    String getBinderId();

    Resource getSettings();

    /**
     * load binder
     */
    void addListeners(BinderListener listener, BinderTagListener tagLstener);

    /**
     * Registers only the binder listener. addListeners also registers a tag listener.
     */
    void addBinderListener(BinderListener listener);

    void syncBinder(AsyncCallbacks.Callback<Void> cb);

    void reload();

    /**
     * binder settings
     */
    boolean isUpToDate();

    void updateBinderSettings(Resource resource, StatusCallback cb);

    void updateBinderAttributes(Map<String, String> props, AsyncCallbacks.Callback<Void> cb);

    void updateBinderProperties(Map<String, String> props, AsyncCallbacks.Callback<Void> cb);

    void getBinderProperties(AsyncCallbacks.Callback<Map<String, Object>> cb);

    void setBinderOwner(Resource resource, Userboard userboard, AsyncCallbacks.Callback<Void> cb);

    /**
     * binder info
     */
    void setTitle(String title);

    void loadMembers(boolean async, AsyncCallbacks.Callback<List<BinderMember>> cb);

    void loadMembersPage(boolean reload, AsyncCallbacks.Callback<List<BinderMember>> cb);
    /**
     * member management
     */
    void loadMemberList(AsyncCallbacks.Callback<List<BinderMember>> cb);

    void setMemberPermission(BinderMember member, int permission, AsyncCallbacks.Callback<Void> cb);

    /**
     * Expels the member from the binder.
     */
    void removeMember(BinderMember member, AsyncCallbacks.Callback<Void> cb);

    void getMemberById(String userId, AsyncCallbacks.Callback<Userboard> cb);

    /**
     * Renames the binder.
     */
    void removeMemberById(String name, AsyncCallbacks.Callback<Void> cb);

    /**
     * Both load and subscribe the binder and report a SyncState. This one takes a Userboard and
     * fetchMemberInfo takes a binder id.
     */
    void getMemberInfo(Userboard member, AsyncCallbacks.Callback<SyncStatuses.SyncState> cb);

    void fetchMemberInfo(String userId, AsyncCallbacks.Callback<SyncStatuses.SyncState> cb);

    void setMemberMuted(BinderMember member, boolean muted, AsyncCallbacks.Callback<Void> cb);

    Userboard getCurrentMember();

    void inviteByEmails(Resource resource, List<String> rcpts, String note, AsyncCallbacks.Callback<Void> cb);
    /**
     * create binder
     */
    void createBinder(List<String> rcpts, List<String> contacts, List<String> teams,
                      List<String> roles, List<Map<String,Object>> reps,
                      int permission, String note, boolean workflow,
                      boolean notify, AsyncCallbacks.Callback<Void> cb);

    void inviteMembers(InviteesVO rcpts, int permission, String note,
                       boolean workflow, AsyncCallbacks.Callback<Void> cb);

    void inviteMembersWithNotify(InviteesVO rcpts, int permission, String note,
                                 boolean group, boolean notify, AsyncCallbacks.Callback<Void> cb);

    /**
     * Deletes this binder. deleteBinderById uploads the image at the given path as its cover.
     */
    void deleteBinder(AsyncCallbacks.Callback<Void> cb);

    void unsubscribe();

    void addPages(List<Signee> signees, BinderFile pdf, AsyncCallbacks.Callback<Void> cb);

    void deletePage(BinderFile page, AsyncCallbacks.Callback<Void> cb);

    void deleteBinderById(String binderId, AsyncCallbacks.Callback<Void> cb);

    /**
     * SignatureManager also declares a BinderListener, so refer to this one qualified where both
     * are visible.
     */
    interface BinderListener {
        void onBinderLoadSuccess(boolean reload);

        /**
         * Load failures and up-to-date failures each have their own callback with an error code
         * and message.
         */
        void onBinderLoadFailed(int errCode, String errMsg);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errCode, String errMsg);

        void onBinderDeleted();

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMemberTyping(BinderMember member, long stamp);
    }

    /**
     * Tag changes arrive as KeyValue batches, while loadBinderTags returns Bot objects.
     */
    interface BinderTagListener {
        void onBinderTagsCreated(List<KeyValue> properties);

        void onBinderTagsDeleted(List<KeyValue> properties);

        void onBinderTagsUpdated(List<KeyValue> properties);
    }

    void setLocked(boolean locked);

    boolean isLocked();

    void loadBinderTags(AsyncCallbacks.Callback<List<Bot>> cb);

    void createPageSignature(BinderFile page, boolean wait, AsyncCallbacks.Callback<SignatureFile> cb);

    void updatePage(BinderFile page, AsyncCallbacks.Callback<Void> cb);

    void renamePage(BinderFile page, String newName, AsyncCallbacks.Callback<Void> cb);

    void movePage(BinderFile page, AsyncCallbacks.Callback<Void> cb);
}
