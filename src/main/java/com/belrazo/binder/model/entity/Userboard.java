package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * User's view of a board. Related objects are rebuilt only when their ids change. The board ids
 * are cached once fetched.
 */
public class Userboard extends EntityBase {
    private Resource meetRecord;
    private Category2 category;
    private InnerBinder innerBinder;
    private AtomicReference<String> boardId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();

    /**
     * Only a non-null id stays cached; a null fetch is retried next call. Get-then-set is not
     * atomic, so concurrent first calls may each fetch, and the last write wins.
     */
    public String getBoardId() {
        String value = boardId.get();
        if (value == null) {
            boardId.set(super.getString("board_id"));
        }
        return boardId.get();
    }

    public String getName() {
        return super.getString("name");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public int getTotalTodos() {
        // The (int) cast keeps the low 32 bits, so counts above 2,147,483,647 wrap to negative.
        return (int) super.getLong("total_todos");
    }

    public int getTotalOpenTodos() {
        return (int) super.getLong("total_open_todos");
    }

    public int getAssignToMeTodoCount() {
        InnerBinder binder = getInnerBinder();
        return binder != null ? binder.getAssignToMeTodoCount() : 0;
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public long getLastFeedTimestamp() {
        return super.getLong("last_feed_timestamp");
    }

    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    public int getFeedUnreadCount() {
        return (int) super.getLong("feed_unread_count");
    }

    public boolean isNotificationOff() {
        return super.getBoolean("is_notification_off");
    }

    public boolean isMeet() {
        return super.getBoolean("is_meet");
    }

    public boolean isRecurringMeet() {
        return super.getBoolean("is_recurring_meet");
    }

    public String getRrule() {
        return super.getString("rrule");
    }

    public boolean isMeetStarted() {
        return super.getBoolean("is_meet_started");
    }

    public boolean isMeetEnded() {
        return super.getBoolean("is_meet_ended");
    }

    public long getMeetStartTime() {
        return super.getLong("meet_start_time");
    }

    public long getMeetEndTime() {
        return super.getLong("meet_end_time");
    }

    public long getScheduledStartTime() {
        return super.getLong("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return super.getLong("scheduled_end_time");
    }

    public String getMeetSessionKey() {
        return super.getString("meet_session_key");
    }

    public String getMeetAgenda() {
        return super.getString("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getString("meet_url");
    }

    /**
     * Reads the resource id from the inner board with an empty item id. The Resource is kept while
     * that id is unchanged and dropped when it is empty.
     */
    public Resource getMeetRecord() {
        String id = getInnerBoardId();
        String resourceId = sdk.getString(id, "", "meet_record_resource");
        if (!StringUtils.isEmpty(resourceId)) {
            if (meetRecord == null || !StringUtils.equals(meetRecord.getItemId(), resourceId)) {
                meetRecord = new Resource();
                meetRecord.setItemId(resourceId);
                meetRecord.setObjectId(id);
            }
        } else {
            meetRecord = null;
        }

        return meetRecord;
    }

    public boolean isOwner() {
        return super.getBoolean("is_owner");
    }

    public BinderMember getInnerBinderOwner() {
        // getInnerBinder never returns null, so this needs no null check.
        return getInnerBinder().getOwner();
    }

    public boolean isBusinessLibrary() {
        return super.getBoolean("is_business_library");
    }

    public boolean isConversation() {
        return super.getBoolean("isconversation");
    }

    public String getCoverPath() {
        return super.getString("cover_path");
    }

    public long getAccessedTime() {
        return super.getLong("accessed_time");
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }

    public int getTotalMembers() {
        return (int) super.getLong("total_members");
    }

    public boolean isJbhMeet() {
        return super.getBoolean("is_jbh_meet");
    }

    /**
     * With an empty inner board id, every call builds a fresh InnerBinder with no object id, so
     * callers get a new instance each time.
     */
    public InnerBinder getInnerBinder() {
        String id = getInnerBoardId();
        if (StringUtils.isNotEmpty(id)) {
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), id)) {
                innerBinder = new InnerBinder();
                innerBinder.setObjectId(id);
            }
        } else {
            // no inner board id: fall back to a binder without an object id
            innerBinder = new InnerBinder();
        }
        return innerBinder;
    }

    public boolean hasFullAccess() {
        // Access types 200 and above count as full access; 199 does not.
        return this.getAccessType() >= 200;
    }

    /**
     * Category object is reused while its id is unchanged and dropped when the id is empty.
     */
    public Category2 getCategory() {
        String id = super.getString("category");
        if (!StringUtils.isEmpty(id)) {
            if (category == null || !StringUtils.equals(category.getItemId(), id)) {
                category = new Category2();
                category.setItemId(id);
                category.setObjectId(objectId);
            }
        } else {
            category = null;
        }

        return category;
    }

    /**
     * The callback is optional; without one, the result is discarded.
     */
    public void clearUnreadBadge(AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.putData("userboard_id", itemId);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * True only if a tag keyed API_MXCallFlag has the value "true". hasApiCallFlag ignores the
     * value.
     */
    public boolean isApiCallEnabled() {
        List<KeyValue> list = getTags();
        if (list != null) {
            for (KeyValue kv : list) {
                if (kv != null
                        && "API_MXCallFlag".equals(kv.getKey())
                        && Boolean.TRUE.toString().equals(kv.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasApiCallFlag() {
        List<KeyValue> list = getTags();
        if (list != null) {
            for (KeyValue kv : list) {
                if (kv != null && "API_MXCallFlag".equals(kv.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list that the reply handler fills later. Each tag gets its item id and the
     * inner board id as object id.
     */
    public List<KeyValue> getTags() {

        final List<KeyValue> tags = new ArrayList<>();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        final String objectId = getInnerBoardId();
        req.setObjectId(objectId);
        req.putData("property", "tags");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    JsonData data = response.getData();
                    if (data != null) {
                        List<JsonData> list = data.getDataList("tags");
                        if (list != null) {
                            for (JsonData tag : list) {
                                KeyValue kv = new KeyValue();
                                kv.setItemId(tag.getString("id"));
                                kv.setObjectId(objectId);

                                tags.add(kv);
                            }

                        }
                    }
                }
            }
        });

        return tags;
    }

    public boolean isRestricted() {
        return super.getBoolean("is_restricted");
    }

    /**
     * True only for members whose profile reports isOrgMember and whose board is flagged is_external.
     */
    public boolean isExternal() {
        boolean isOrgMember = MyProfileInteractorImpl.getInstance().isOrgMember();
        return isOrgMember && super.getBoolean("is_external");
    }

    private String getInnerBoardId() {
        String value = innerBoardId.get();
        if (value == null) {
            innerBoardId.set(super.getString("inner_board_id"));
        }
        return innerBoardId.get();
    }

    /**
     * The copy keeps this object id, and its item id comes from original_recurrent_meet_userboard.
     */
    public Userboard createRecurrentInstance() {
        Userboard userboard = new Userboard();
        userboard.setObjectId(this.getObjectId());
        userboard.setItemId(super.getString("original_recurrent_meet_userboard"));
        return userboard;
    }

    /**
     * An ad hoc meet is started without a schedule.
     */
    public boolean isAdhoc() {
        return isMeet() && getScheduledStartTime() == 0;
    }

    public boolean isScheduled() {
        return getScheduledStartTime() > 0;
    }

    public boolean isInProgress() {
        return isMeetStarted() && !isMeetEnded();
    }

    public boolean isActive() {
        return !isMeetEnded();
    }

    /**
     * Status 10 marks a pending invitation to the board, 20 a joined one.
     */
    public boolean isPending() {
        return getStatus() == 10;
    }

    public boolean isJoined() {
        return getStatus() == 20;
    }

    public int getSubType() {
        return super.getInt("sub_type");
    }

    public boolean isUserBinder() {
        return !isConversation() && !isMeet();
    }

    public boolean isRecurrenceInstance() {
        return !StringUtils.isEmpty(super.getString("original_recurrent_meet_userboard"));
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(getBoardId());
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    private ChangeListener listener;
}
