package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.List;

import org.json.JSONObject;

public interface BinderService {


    /**
     * Lifecycle events for a binder, plus one call for each property entry added.
     */
    public interface BinderListener {
        public void onStarted();

        public void onChanged();

        public void onStopped();

        public void onItemAdded(PropertyEntry entry);
    }

    public void addDownloadListener(BinderListener binderListener2);

    /**
     * Details arrive as a raw JSONObject.
     */
    public void fetchDetails(Callback<JSONObject> callback);

    public boolean isOwner();

    public Contact getOwner();

    public String getId();

    public String getName();

    public void setName(String name, Callback<Void> callback);

    void getLink(String type, Callback<String> callback);

    public void retrieveMembers(Callback<List<CheckableMember>> callback);

    public String getTitle();

    public void setTitle(String title, Callback<Void> callback);

    void setNote(String note, Callback<Void> callback);

    String getDescription();

    void setDescription(String description, Callback<Void> callback);

    void refresh(Callback<Void> callback);

    void open(Callback<Void> callback);

    void delete(Callback<Void> callback);

    boolean isReadOnly();

    void close();

    void archive(BinderListener listener);

    /**
     * Returns an int as well as reporting through the callback.
     */
    int markAllRead(Callback<Void> callback);

    void markRead(Callback<Void> callback);

    boolean isPinned();

    boolean isMuted();

    boolean isDeleted();

    boolean isSynced();

    boolean isLocked();

    boolean isFavorite();

    String getCreatedBy();

    String getThumbnailUrl();

    void reload();

    public void leave(Callback<Void> listener);

    /**
     * Adds a member by role and external id alone, while removeMemberWithRole and updateMember
     * also take a user id.
     */
    void addMemberWithRole(String role,
                           String exID,
                           Callback<Void> listener);

    void removeMemberWithRole(String role,
                              String UserId,
                              String exId,
                              Callback<Void> listener);

    void updateMember(String role,
                      String UserId,
                      String exId,
                      Callback<Void> listener);

    void addMember(String userId, Callback<Void> listener);

    void changeRole(String userId, String memberRole, Callback<Void> listener);

    void removeMember(String userId, Callback<Void> listener);

    void invite(InviteesVO invitees, Callback<Void> callback);

    /**
     * A listener is removed by passing the same instance that was added.
     */
    void addChangeListener(EntityBase.ChangeListener listener);

    void removeChangeListener(EntityBase.ChangeListener listener);
}
