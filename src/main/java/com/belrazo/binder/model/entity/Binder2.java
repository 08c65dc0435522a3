/*
 * Models a binder as a view over its stored properties, which it reads through the inherited
 * getters, and builds related entities from the ids those properties hold. Several accessors keep
 * one cached child per field: owner, self member, self board user, user board and last feed. Each
 * cached child is rebuilt only when the stored id changes. The fetch methods send a RETRIEVE_LIST
 * request for one property through sdk and fill a local list inside the response handler, then
 * return that list once the send call returns. The owner, invite and unread checks all go through
 * getUserBoard, so they depend on the user_board property.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class Binder2 extends EntityBase{

    /**
     * Cached children. Each getter compares the cached item id with the stored property and
     * rebuilds on a mismatch, so the same instance comes back across calls while the id stays the
     * same.
     */
    private BinderMember owner;
    private BinderMember selfMember;
    private BinderMember selfBoardUser;
    private Userboard userBoard;
    private Feed lastFeed;

    public long getSequence() {
        return 0;
    }

    public Feed getLastFeed() {
        String lastFeedId = super.getString("last_feed");
        if(!StringUtils.isEmpty(lastFeedId)) {
            if(lastFeed == null || !StringUtils.equals(lastFeed.getItemId(), lastFeedId)) {
                lastFeed = new Feed();
                lastFeed.setItemId(lastFeedId);
                lastFeed.setObjectId(objectId);
            }
        } else {
            // With no last_feed id, a blank Feed is built on every call, so callers always get a
            // non-null object but never the same instance twice.
            lastFeed = new Feed();
        }

        return lastFeed;
    }

    public BinderMember getOwner() {
        String ownerId = super.getString("owner");
        if(!StringUtils.isEmpty(ownerId)) {
            if(owner == null || !StringUtils.equals(owner.getItemId(), ownerId)) {
                owner = new BinderMember();
                owner.setItemId(ownerId);
                owner.setObjectId(objectId);
            }
        } else {
            // Same rule as getLastFeed: an unset owner yields a fresh blank member, not null.
            owner = new BinderMember();
        }
        return owner;
    }

    /**
     * Members are added only inside the handler, and only on a SUCCESS result that carries a users
     * list; otherwise the returned list stays empty. Each entry holds just the id from the
     * response plus this binder's object id.
     */
    public List<BinderMember> fetchMembers(final boolean excludeBots) {
        final List<BinderMember> members = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(objectId);
        req.putData("property", "users");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    JsonData data = response.getData();
                    List<JsonData> usersData = data != null ? data.getDataList("users") : null;
                    if (usersData != null) {
                        for (JsonData userData : usersData) {
                            String memberId = userData.getString("id");
                            // findMember scans the list built so far, so a user id repeated in the
                            // response adds only one member. Each lookup is linear, which makes
                            // the whole loop quadratic in the number of users.
                            BinderMember member = findMember(members, memberId);
                            if (member == null) {
                                member = new BinderMember();
                                member.setItemId(memberId);
                                member.setObjectId(objectId);
                                // skip bot members when asked to
                                if (excludeBots && (member.getType() == 100)) {
                                    continue;
                                }
                                members.add(member);
                            }
                        }
                    }
                }
            }
        });
        // The list is returned straight after sendRequestWithHandler, so it holds whatever the
        // handler has added by the time the caller reads it.
        return members;
    }

    public List<BinderMember> getMembers() {
        return fetchMembers(false);
    }

    public boolean isConversation(){
        return super.getBoolean("isconversation");
    }

    public boolean isCall(){
        return super.getBoolean("iscall");
    }

    public BinderMember getSelfMember(){
        String selfMemberId = super.getString("self_member");
        if (!StringUtils.isEmpty(selfMemberId)) {
           if(selfMember == null || !StringUtils.equals(selfMember.getItemId(), selfMemberId)) {
               selfMember = new BinderMember();
               selfMember.setItemId(selfMemberId);
               selfMember.setObjectId(objectId);
           }
        } else {
            selfMember = new BinderMember();
        }
        return selfMember;
    }

    public BinderMember getSelfBoardUser(){

        String selfBoardUserId = super.getString("self_board_user");
        if (!StringUtils.isEmpty(selfBoardUserId)) {
            if(selfBoardUser == null || !StringUtils.equals(selfBoardUser.getItemId(), selfBoardUserId)) {
                selfBoardUser = new BinderMember();
                selfBoardUser.setItemId(selfBoardUserId);
                selfBoardUser.setObjectId(objectId);
            }

        } else {
            // Unlike getOwner and getSelfMember, an unset self_board_user yields null, so callers
            // must check for it.
            selfBoardUser = null;
        }

        return selfBoardUser;
    }

    public boolean isTemplate(){
        return false;
    }

    public String getEmail() {
        return super.getString("email_address");
    }

    public String getDescription() {
        return super.getString("description");
    }

    public int getAccessType() {
        return super.getInt("access_type");
    }

    public int getMembersCount() {
        // The cast keeps the low 32 bits, so a stored count above 2147483647 would come back
        // wrapped.
        return (int)super.getLong("members_count");
    }

    public boolean isOpenAccess() {
        // Example: access_type 200 or 250 gives true, and 199 gives false.
        return getAccessType() >= 200;
    }


    public int getAssignToMeTodoCount() {
        return (int)super.getLong("assign_to_me_todo_count");
    }

    public List<Todo2> fetchTodos() {
        final List<Todo2> todoList = new ArrayList<>();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.putData("property", "todos");
        req.addFilter("assign_to_me");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    String[] todoIds = response.getStringArray("data");
                    if(todoIds != null) {
                        for (String todoId : todoIds) {
                            Todo2 todo = new Todo2();
                            todo.setItemId(todoId);
                            todo.setObjectId(objectId);
                            todoList.add(todo);
                        }
                    }
                }
            }
        });

        return todoList;
    }

    public Userboard getUserBoard() {
        String userBoardId = super.getString("user_board");
        if(!StringUtils.isEmpty(userBoardId)) {
            if(userBoard == null || !StringUtils.equals(userBoard.getItemId(), userBoardId)) {
                userBoard = new Userboard();
                userBoard.setItemId(userBoardId);
                // The board takes the current user's id as its object id, not this binder's
                // objectId.
                userBoard.setObjectId(sdk.getUserId());
            }
        } else {
            // An unset user_board gives a blank Userboard, so isOwner, isInviteAllowed and
            // getUnreadCount below read from that blank board rather than failing on null.
            userBoard = new Userboard();
        }
        return userBoard;
    }

    public String getName() {
        return super.getString("name");
    }

    /**
     * Checks isSuccess instead of comparing the result type. Each tag gets only its id; its key
     * and value are read later through KeyValue's own getters.
     */
    public List<KeyValue> fetchTags(){
        final List<KeyValue> tags = new ArrayList<>();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.putData("property", "tags");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.isSuccess()){
                    JsonData data = response.getData();
                    if(data != null){
                        List<JsonData> dataTags = data.getDataList("tags");
                        if(dataTags != null){
                            for (JsonData item : dataTags){
                                KeyValue tag = new KeyValue();
                                tag.setItemId(item.getString("id"));
                                tag.setObjectId(objectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });

        return tags;
    }

    public int getPendingDelegateFeedCount() {
        return (int)super.getLong("pending_delegate_feed_count");
    }


    /**
     * Returns the first member whose item id equals itemId, where two nulls compare equal under
     * StringUtils.equals. Returns null for a null or empty list.
     */
    private BinderMember findMember(List<BinderMember> members, String itemId) {
        if(members != null && !members.isEmpty()) {
            for(BinderMember member : members) {
                if(StringUtils.equals(member.getItemId(), itemId)) {
                    return member;
                }
            }
        }
        return null;
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    // The owner flag and the unread count are kept on the user's board.

    public boolean isOwner() {
        return getUserBoard().isOwner();
    }

    public boolean isInviteAllowed() {
        return getUserBoard().hasFullAccess();
    }

    public int getUnreadCount() {
        return getUserBoard().getFeedUnreadCount();
    }
}
