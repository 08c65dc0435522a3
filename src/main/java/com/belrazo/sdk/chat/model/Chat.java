package com.belrazo.sdk.chat.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <h1>Chat</h1>
 * Represents a chat object, which may contain of member objects, feed, files, notes and other chat info.
 */
public class Chat implements Parcelable {
    private static final String TAG = Chat.class.getSimpleName();

    /**
     * Holds only the item id and object id set in the constructor. This object decides equality,
     * is the only state written to a Parcel, and is what every server call here acts on.
     */
    private final Userboard binder = new Userboard();

    private final String id;
    private final boolean individualChat;
    private final String topic;
    private final boolean owner;
    private final long lastFeedTimeStamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;
    private final List<User> latestUpdatedMembers;
    private final Category category;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final boolean favorite;
    private final boolean mute;
    private final boolean external;
    private final boolean accepted;

    /**
     * Constructor with arguments
     *
     * @param mxId Internal id of this chat
     * @param mxObjectId Internal object id of this chat
     * @param ID API Id of this chat
     * @param isIndividualChat Whether this chat is individual chat
     * @param topic Chat title
     * @param isOwner Whether current user is owner of this chat
     * @param lastFeedTimeStamp Timestamp of last feed in this chat
     * @param unreadFeedCount The number of feeds which unreaded in current user's device
     * @param lastFeedContent Content of last feed in this chat
     * @param lastFeedMember The user who posted last feed
     * @param latestUpdatedMembers List of users who had been updated recently
     * @param category The category of this chat
     * @param totalTodosCount Total todo count of this chat
     * @param openTodosCount Open todo count of this chat
     * @param assignToMeTodosCount AssignToMe todo count of current user in this chat
     * @param isFavorite Whether this chat had been marked as favorite
     * @param isMute Whether this chat is muted
     * @param isExternal Whether this chat contains external members (exclude current user)
     * @param isAccepted Whether current user had accepted the invitation for this chat
     */
    public Chat(String mxId, String mxObjectId, String ID, boolean isIndividualChat, String topic, boolean isOwner,
                long lastFeedTimeStamp, int unreadFeedCount, String lastFeedContent, User lastFeedMember,
                List<User> latestUpdatedMembers, Category category, int totalTodosCount, int openTodosCount,
                int assignToMeTodosCount, boolean isFavorite, boolean isMute, boolean isExternal, boolean isAccepted)
    {
        // These two ids are all the binder gets from this constructor. The other arguments are
        // kept as plain fields and are not pushed into the binder.
        binder.setItemId(mxId);
        binder.setObjectId(mxObjectId);

        this.id = ID;
        this.individualChat = isIndividualChat;
        this.topic = topic;
        this.owner = isOwner;
        this.lastFeedTimeStamp = lastFeedTimeStamp;
        this.unreadFeedCount = unreadFeedCount;
        this.lastFeedContent = lastFeedContent;
        this.lastFeedMember = lastFeedMember;
        this.latestUpdatedMembers = latestUpdatedMembers;
        this.category = category;
        this.totalTodosCount = totalTodosCount;
        this.openTodosCount = openTodosCount;
        this.assignToMeTodosCount = assignToMeTodosCount;
        this.favorite = isFavorite;
        this.mute = isMute;
        this.external = isExternal;
        this.accepted = isAccepted;
    }

    /**
     * Get the identifier of this chat.
     */
    public String getID() {
        return id;
    }

    /**
     * Get whether this chat is individual chat.
     */
    public boolean isIndividualChat() {
        return individualChat;
    }

    /**
     * Get the topic of this chat.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Check whether current user is owner of this chat
     * @return True if current user is the chat owner, false otherwise
     */
    public boolean isOwner() {
        return owner;
    }

    /**
     * Get the timestamp of last feed.
     */
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    /**
     * Get the number of feeds which are unread.
     */
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    /**
     * Get the content of last feed.
     */
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    /**
     * Get the user who posted last feed.
     */
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    /**
     * Get users who had been updated recently.
     *
     * @return list of user object.
     */
    public List<User> getLatestUpdatedMembers() {
        return latestUpdatedMembers;
    }

    /**
     * Get the category of this chat.
     */
    public Category getCategory() {
        return category;
    }

    /**
     * Get whether this chat had been marked as favorite.
     *
     * @return True if the chat is marked as favorite, false otherwise
     */
    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Get whether this chat had been muted.
     *
     * @return True if the chat is muted, false otherwise
     */
    public boolean isMute() {
        return mute;
    }

    /**
     * Get whether this chat contains external member.
     *
     * @return True if the chat contains external member, false otherwise.
     */
    public boolean isExternal() {
        return external;
    }

    /**
     * Get whether current user had accepted the invitation for this chat.
     *
     * @return True if current user had accepted the invitation, false otherwise.
     */
    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Get the total todo count of this chat.
     * The total todo count means all todo count for this chat.
     */
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    /**
     * Get the open todo count of this chat.
     */
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    /**
     * Get the assignTome todo count of current user in this chat.
     */
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    Userboard getBinder() {
        return binder;
    }

    private ChatDetail chatDetail;
    /**
     * Built on first call from the binder and reused afterwards, so later calls return the same
     * ChatDetail.
     */
    public ChatDetail getChatDetail() {
        if(chatDetail == null) {
            chatDetail = new ChatDetail(binder);
        }
        return chatDetail;
    }

    /**
     * Return the binder's cover image path stored on the local device.
     * if the current binder does not have a cover image, return default cover.
     * @param apiCallback The callback will notify client when local binder cover path fetched successfully, or some errors occurred.
     */
    public void fetchCover(AsyncCallbacks.Callback<String> apiCallback) {
        // Fallback order: the binder's own cover path, then the secondary config from
        // FeatureFlags, then the bundled default image. The first non-empty value wins. The
        // callback runs synchronously on the calling thread and never gets onError.
        Log.i(TAG, "fetchCover() called with: apiCallback = {}", apiCallback);
        String coverImagePath = getBinder().getCoverPath();
        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = FeatureFlags.getInstance().getCoverPath();
        }
        if (TextUtils.isEmpty(coverImagePath)) {
            coverImagePath = getDefaultCoverPath();
        }

        Log.i(TAG, "fetchCover() returned: " + coverImagePath);
        apiCallback.onCompleted(coverImagePath);
    }

    /**
     * Marks this chat as read.
     *
     * @param apiCallback The callback will notify client when unread count cleared successfully, or some errors occurred.
     */
    public void markAsRead(final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "markAsRead() called with: apiCallback = {}", apiCallback);
        // Success is reported as onCompleted(null). Any error code and message from the binder are
        // forwarded unchanged.
        getBinder().clearUnreadBadge(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "markAsRead: onError() called with: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Invites new members to this chat using generated uniqueID.
     *
     * @param orgID The identifier of member's organization
     * @param uniqueIDs List of member's public identifiers
     * @param apiCallback The callback will notify client when all members are invited successfully, or some errors occurred.
     */
    public void inviteMembers(String orgID, List<String> uniqueIDs, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "inviteMembers() called with: orgID = {}, uniqueIDs = {}, apiCallback = {}", orgID, uniqueIDs, apiCallback);
        // An individual chat cannot take more members. This call and an empty uniqueIDs list both
        // fail with onError(0, "") without contacting the server.
        if (isIndividualChat()) {
            Log.e(TAG, "inviteMembers: can't invite member for individual chat");
            apiCallback.onError(0, "");
            return;
        }

        if (uniqueIDs.isEmpty()) {
            Log.e(TAG, "inviteMembers: no uniqueId specified.");
            apiCallback.onError(0, "");
            return;
        }

        // Capabilities are fetched before the limit check runs. If the fetch fails, its error is
        // forwarded and nothing is invited.
        UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // The member limit is only checked when the current user owns the chat. For anyone
                // else the invite goes straight to the server.
                if (binder != null && binder.isOwner()) {
                    InnerBinder innerBinder = binder.getInnerBinder();
                    List<BinderMember> members = innerBinder.getMembers();
                    int size = 0;
                    for (BinderMember member : members) {
                        if (StringUtils.isEqual(orgID, member.getOrgId())) {
                            continue;
                        }

                        for (String uniqueId : uniqueIDs) {
                            if (StringUtils.isEqual(uniqueId, member.getUniqueId())) {
                                continue;
                            }
                            size++;
                        }
                    }
                    // A max of 0 or less means no limit. With max 5, the invite is refused once
                    // uniqueIDs.size() + size reaches 5 or more, with error 50201.
                    long max = UsageLimits.getBoardUsersMax();
                    if (max > 0 && (max - 1) < uniqueIDs.size() + size) {
                        Log.e(TAG, "inviteMembers: exceeded max user limit");
                        apiCallback.onError(50201, "Exceeded max user limit!");
                        return;
                    }
                }

                Map<String, List<String>> orgIdsMap = new HashMap<>();
                // All uniqueIDs are filed under a single organization. A null or empty orgID
                // becomes the key "".
                orgIdsMap.put(TextUtils.isEmpty(orgID) ? "" : orgID, uniqueIDs);
                InviteesVO inviteesVO = new InviteesVO();
                inviteesVO.setOrgIds(orgIdsMap);
                InteractorFactory.getInstance().makeUserBindersInteractor().inviteMembers(
                        binder, inviteesVO, 200, null, true, true, new AsyncCallbacks.Callback<Void>() {

                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteMembers success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "inviteMembers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });

    }

    /**
     * Invite members into this chat
     *
     * @param users List of member which will be added into the chat
     * @param apiCallback The callback will notify client when all members are invited successfully, or some errors occurred.
     */
    public void inviteMembers(final List<User> users, final AsyncCallbacks.Callback<Void> apiCallback) {
        // A null or empty user list fails at once with onError(0, ""), before capabilities are
        // fetched.
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}", users == null ? 0 : users.size(), apiCallback);
        if (users == null || users.size() == 0) {
            Log.e(TAG, "");
            apiCallback.onError(0, "");
            return;
        }

        UserCapabilityManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                // This is the same owner-only limit check as the orgID overload. A max of 0 or
                // less disables it, and exceeding it yields error 50201.
                if (binder != null && binder.isOwner()) {
                    InnerBinder innerBinder = binder.getInnerBinder();
                    List<BinderMember> members = innerBinder.getMembers();

                    int size = 0;
                    for (User user : users) {
                        for (BinderMember member : members) {
                            if (StringUtils.isEqual(user.getOrgID(), member.getOrgId()) || StringUtils.isEqual(user.getUniqueID(), member.getUniqueId()))
                                continue;

                            size++;
                        }
                    }
                    long max = UsageLimits.getBoardUsersMax();
                    if (max > 0 && (max - 1) < users.size() + size) {
                        Log.e(TAG, "inviteMembers: exceeded max user limit");
                        apiCallback.onError(50201, "Exceeded max user limit!");
                        return;
                    }
                }

                // Groups unique ids by organization. For example, users (A, org1), (B, org1), (C,
                // org2) give {org1: [A, B], org2: [C]}. A null orgId is an ordinary HashMap key,
                // so such users share one entry.
                Map<String, List<String>> orgIdsMap = new HashMap<>();
                for (User user : users) {
                    String orgId = user.getOrgID();
                    String uniqueId = user.getUniqueID();
                    Set<String> orgIdSet = orgIdsMap.keySet();
                    if (orgIdSet.contains(orgId)) {
                        orgIdsMap.get(orgId).add(uniqueId);
                    } else {
                        List<String> uniqueIds = new ArrayList<>();
                        uniqueIds.add(uniqueId);
                        orgIdsMap.put(orgId, uniqueIds);
                    }
                }
                InviteesVO inviteesVO = new InviteesVO();
                inviteesVO.setOrgIds(orgIdsMap);
                InteractorFactory.getInstance().makeUserBindersInteractor().inviteMembers(
                        binder, inviteesVO, 200, null, true, true, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteMembers success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "inviteMembers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, message);
                        apiCallback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteMembers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });

    }

    /**
     * Remove given member from this chat.
     *
     * @param uniqueID The member's public identifier
     * @param orgID The identifier of member's organization
     * @param apiCallback The callback will notify client when member deleted successfully, or some errors occurred.
     */
    public void removeMember(String uniqueID, String orgID, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "removeMember() called with: uniqueID = {}, orgID = {}, apiCallback = {}", uniqueID, orgID, apiCallback);

        // The controller is bound to this chat's inner binder, so members are read from and
        // removed on this chat.
        BinderController binderController = new BoardManager(binder.getInnerBinder());
        List<BinderMember> members = binderController.getBinder().getMembers();
        for (final BinderMember member : members) {
            // A member matches only when both the unique id and the org id are equal. Only the
            // first match is removed, and return stops the search, so the error below is reached
            // only when nothing matched.
            if (uniqueID.equals(member.getUniqueId()) && orgID.equals(member.getOrgId())) {
                binderController.removeMember(member, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "removeMember: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        apiCallback.onError(errorCode, message);
                    }
                });
                return;
            }
        }

        Log.e(TAG, "removeMember: Can't find the member with uniqueID = {} and orgID = {}", uniqueID, orgID);
        apiCallback.onError(0, "Can't find the member with uniqueID = " + uniqueID + ", orgID = " + orgID);
    }

    /**
     * Sets the user tags for this chat.
     *
     * @param tags Map of tags to set to this chat
     * @param apiCallback The callback will notify client when tags set successfully, or some errors occurred.
     */
    public void setTags(Map<String, String> tags, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);

        // Every key is sent with the prefix "API_". For example, {"color": "red"} is stored as
        // {"API_color": "red"}. getTags strips the prefix again, so the two round-trip.
        Map<String, String> tagsMap = new HashMap<>();
        for (String key : tags.keySet()) {
            String value = tags.get(key);
            tagsMap.put("API_" + key, value);
        }

        new BoardManager(binder.getInnerBinder()).createOrUpdateTags(tagsMap, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "setTags() createTags success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Returns the tags for the chat, or empty map if no tag for the chat.
     *
     * @return Map of tags for this chat.
     */
    public Map<String, String> getTags() {
        Log.i(TAG, "getTags() called.");
        Map<String, String> tagsMap = new HashMap<>();
        // The keys and values come from the locally held binder and are read without contacting
        // the server.
        List<KeyValue> binderTagList = binder.getTags();
        for (KeyValue tag : binderTagList) {
            try {
                String tagName = tag.getKey();
                // Only keys that start with "API_" lose the prefix. Here indexOf is always 0, so
                // this is substring(4), and "API_color" becomes "color". Keys without the prefix
                // pass through unchanged and may collide with stripped ones. In that case the
                // later entry wins.
                if (tagName != null && tagName.startsWith("API_")) {
                    tagName = tagName.substring(tagName.indexOf("API_") + 4);
                }

                String tagValue = tag.getValue();
                // Entries with a null key or value are dropped rather than stored. A
                // NullPointerException thrown while reading one tag is logged, and the loop moves
                // on to the next tag.
                if (tagName != null && tagValue != null) {
                    tagsMap.put(tagName, tagValue);
                }
            }catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }
        return tagsMap;
    }

    /**
     * Mark as favorite or not for the chat.
     *
     * @param isFavorite True to set as favorite, false otherwise
     * @param apiCallback The callback will notify client when favorite set successfully, or some errors occurred.
     */
    public void setFavorite(boolean isFavorite, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "setFavorite() called with favorite = {}, callback = {}.", isFavorite, apiCallback);
        // The favorite flag is changed on the server only. The favorite field of this object stays
        // as it was built.
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(binder, isFavorite, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "setFavorite() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setFavorite() success: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Mute or not the notification for the chat.
     *
     * @param isMute True to set as mute, false otherwise
     * @param apiCallback The callback will notify client when mute set successfully, or some errors occurred.
     */
    public void setMute(boolean isMute, final AsyncCallbacks.Callback<Void> apiCallback) {
        Log.i(TAG, "setMute() called with mute = {}, callback = {}.", isMute, apiCallback);
        // As with setFavorite, only the server state changes. This object's mute field is left as
        // constructed.
        InteractorFactory.getInstance().makeUserBindersInteractor().muteBinder(binder, isMute, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "setMute() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setMute() success: errorCode = {}, message = {}", errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Reads the two strings in the same order writeToParcel wrote them: item id, then object id.
     * The Chat is then rebuilt through DataMapper, so all fields other than these ids come from
     * that mapping and not from the Parcel.
     */
    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();

            Userboard userBinder = new Userboard();
            userBinder.setItemId(id);
            userBinder.setObjectId(objectId);

            return DataMapper.mapUserBinderToChat(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    /**
     * The default image is written once into the app cache directory and reused on later calls if
     * the file exists. The same path is returned whether or not the write succeeded.
     */
    private String getDefaultCoverPath() {
        Resources res = BinderAppDelegate.getAppContext().getResources();
        String realPath = BinderAppDelegate.getAppContext().getCacheDir().getPath() + "/default_binder_cover.png";
        File file = new File(realPath);
        if(file.exists()) {
            return realPath;
        }

        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                }
            }
        }
        return realPath;
    }

    @Override
    public boolean equals(Object o) {
        // Two chats are equal when their binders are equal. Topic, counts and flags take no part
        // in the comparison.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Chat chat = (Chat)o;
        return binder.equals(chat.binder);
    }

    @Override
    public int hashCode() {
        return binder.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mID='" + id + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + owner +
                ", mLastFeedTimeStamp=" + lastFeedTimeStamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two binder ids are written. The order must match createFromParcel, which reads
        // the item id first.
        dest.writeString(binder.getItemId());
        dest.writeString(binder.getObjectId());
    }
}
