/*
 * Declares operations on a user and their organization. Profile, org, SIP and signature state are
 * read synchronously, while profile fields, pictures, signature, initials, invitations and the
 * session are changed asynchronously. Asynchronous results come back through
 * AsyncCallbacks.Callback, with Void where no value is returned. Downloads and archiving report
 * through listeners instead, and release ends use of the service.
 */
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
     * Receives the course of a long-running operation: its start, changes, stop, and each
     * PropertyEntry added along the way; addDownloadListener and archive both take it.
     */
    public interface BinderListener {
        public void onStarted();

        public void onChanged();

        public void onStopped();

        public void onItemAdded(PropertyEntry entry);
    }

    public void addDownloadListener(BinderListener listener);

    /**
     * The details arrive as an org.json JSONObject rather than the SDK's JsonData.
     */
    public void fetchDetails(Callback<JSONObject> callback);

    public boolean isSipRegistered();

    public Contact getOwner();

    public String getOrgName();

    public String getName();

    public void updateUserSignature(String filePath, Callback<Void> callback);

    void readAppResource(String url, Callback<String> callback);

    public void fetchAllBots(Callback<List<CheckableMember>> callback);

    public String getTitle();

    public void acceptOrgInvitation(String orgId, Callback<Void> callback);

    void updateUserInitials(String filePath, Callback<Void> callback);

    String getInitials();

    void declineOrgInvitation(String groupId, Callback<Void> callback);

    void refresh(Callback<Void> callback);

    void resendEmailConfirmation(Callback<Void> callback);

    void clearUserProfilePicture(Callback<Void> callback);

    boolean hasInitials();

    void subscribe();

    void archive(BinderListener listener);

    /**
     * Unlike the other asynchronous calls, logout also returns an int at once, besides reporting
     * through the callback.
     */
    int logout(Callback<Void> callback);

    void clearUserInitials(Callback<Void> callback);

    boolean orgHasBoardOwnerDelegate();

    boolean isMuted();

    boolean hasSignature();

    boolean isSipConfigured();

    boolean isOrgMember();

    boolean orgHasSip();

    String getSipConfiguration();

    String getSignature();

    void release();

    public void clearUserSignature(Callback<Void> listener);

    /**
     * Creates an organization with the given name and plan code.
     */
    void addMemberWithRole(String name,
                           String planCode,
                           Callback<Void> listener);

    void updateUserProfilePicture(String thumbnailPath,
                              String thumbnail2xPath,
                              String thumbnail4xPath,
                              Callback<Void> listener);

    void updateUserInfo(String firstName,
                      String lastName,
                      String phone,
                      Callback<Void> listener);

    void updateJobTitle(String title, Callback<Void> listener);

    void sendFeedback(String subject, String message, Callback<Void> listener);

    void updateUserEmail(String email, Callback<Void> listener);

    /**
     * The invitees come as one InviteesVO value object, and completion is reported with no result.
     */
    void invite(InviteesVO invitees, Callback<Void> callback);

    /**
     * Both downloads report through the listener, and only after getOwner() has built the user.
     */
    void downloadUserSignature(EntityBase.ChangeListener listener);

    void downloadUserInitials(EntityBase.ChangeListener listener);
}
