/*
 * Wraps one feed entry's stored properties through the EntityBase typed getters and builds
 * reference objects for comments, pages, resources, files, folders, to-dos, signature items,
 * members and meets. Each reference object carries an item id and, except for the meet, the feed's
 * object id. Most reference getters cache one object per field, rebuild it when the stored id
 * changes and clear it when the id is empty. A feed can be offline: created time, updated time,
 * type, comment and actor then come from local fields filled by setters. Those setters throw
 * UnsupportedOperationException while the feed is online. Pages, effected users and email
 * attachments are fetched with RETRIEVE_LIST requests through the SDK, while files come from a
 * stored id list.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class Feed extends EntityBase {

    private static final String TAG = Feed.class.getSimpleName();
    /**
     * Reused by getEmailAttachments and searched by findResource. The same list instance is handed
     * out on every call.
     */
    private List<Resource> resources;

    /**
     * Chooses where created time, updated time, type, comment and actor come from: local fields
     * when true, stored data when false.
     */
    private boolean offline;
    private long createdTime;       // created_time
    private long updatedTime;       // updated_time
    private int type;               // type

    private SignatureFile feedSignatureFile;            // feed_signature_file
    private SignatureFile originalSignatureFile;        // feed_original_signature_file
    private Signee signature;                           // feed_signature_signee
    private Todo2 todo;                                 // todo
    private Todo2 activityTodo;                         // activity_todo
    private Resource resource;
    private Resource originalResource;
    private BinderFile file;
    private Folder2 folder;
    private BinderMember actor;                         // in offline mode, must be explicitly set
    private ChatMessage todoComment;
    private ChatMessage comment;
    private ChatMessage pageComment;
    private Page2 firstPage;
    private Userboard meet;

    /**
     * The mode is fixed at construction but can be changed later with setOffline.
     */
    public Feed(boolean offline) {
        this.offline = offline;
    }

    public Feed() {
        this(false);
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
        }
    }

    public long getTimestamp() {
        return super.getLong("timestamp");
    }

    /**
     * Online, each call copies the stored value into the field. After a switch to offline, the
     * last online value stays until setCreatedTime replaces it.
     */
    public long getCreatedTime() {
        if (!offline) {
            createdTime = super.getLong("created_time");
        }
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        // The setters throw while online because the online getter would overwrite the field on
        // its next read.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        if (!offline) {
            updatedTime = super.getLong("updated_time");
        }
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

    public int getType() {
        if (!offline) {
            type = super.getInt("type");
        }
        return type;
    }

    public void setType(int type) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.type = type;
    }

    public String getBoardName() {
        return super.getString("board_name");
    }

    /**
     * Gets whether it is a server feed.
     *
     * @return if it is a server feed.
     */
    public boolean isServerFeed() {
        return super.getBoolean("is_server_feed");
    }

    /**
     * Gets whether it is a to-do feed.
     *
     * @return if it is a to-do feed.
     */
    public boolean isTodoFeed() {
        return super.getBoolean("is_todo_feed");
    }

    /**
     * Gets whether it is an binder feed.
     *
     * @return if it is a binder feed.
     */
    public boolean isBinderFeed() {
        // Offline this compares against the value given to setType, since getType follows the
        // offline rule.
        return getType() == 260;
    }

    public ChatMessage getComment() {
        // Online, the comment reference is rebuilt from the stored board_comment id. Offline, the
        // object given to setComment is returned unchanged, including null.
        if (!offline) {
            String itemId = super.getString("board_comment");
            if (!StringUtils.isEmpty(itemId)) {
                if (comment == null || !StringUtils.equals(comment.getItemId(), itemId)) {
                    comment = new ChatMessage();
                    comment.setItemId(itemId);
                    comment.setObjectId(objectId);
                }
            } else {
                comment = null;
            }
        }
        return comment;
    }

    public void setComment(ChatMessage comment) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.comment = comment;
    }

    public int getFilesCount() {
        // Read as a long and narrowed to int; getPagesCount reads its count directly as int.
        return (int) super.getLong("files_count");
    }

    public int getPagesCount() {
        return super.getInt("pages_count");
    }

    /**
     * Gets the first page of the feed;
     *
     * @return <code>null</code> if the feed has no page.
     */
    public Page2 getFirstPage() {
        String itemId = super.getString("first_page");
        if (!StringUtils.isEmpty(itemId)) {
            // The object is rebuilt only when the stored id differs from the cached one, and
            // cleared when the id is empty. Unchanged ids therefore return the same instance.
            if (firstPage == null || !StringUtils.equals(firstPage.getItemId(), itemId)) {
                firstPage = new Page2();
                firstPage.setItemId(itemId);
                firstPage.setObjectId(objectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public ChatMessage getPageComment() {
        String itemId = super.getString("page_comment");
        if (!StringUtils.isEmpty(itemId)) {
            if (pageComment == null || !StringUtils.equals(pageComment.getItemId(), itemId)) {
                pageComment = new ChatMessage();
                pageComment.setItemId(itemId);
                pageComment.setObjectId(objectId);
            }
        } else {
            pageComment = null;
        }
        return pageComment;
    }

    public Resource getResource() {
        String itemId = super.getString("resource");
        if (!StringUtils.isEmpty(itemId)) {
            if (resource == null || !StringUtils.equals(resource.getItemId(), itemId)) {
                resource = new Resource();
                resource.setItemId(itemId);
                resource.setObjectId(objectId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    public String getResourceName() {
        Resource res = getResource();
        // Null when the feed has no resource id; otherwise whatever name the resource reports.
        return res != null ? res.getName() : null;
    }

    public Resource getOriginalResource() {
        String itemId = super.getString("original_resource");
        if (!StringUtils.isEmpty(itemId)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getItemId(), itemId)) {
                originalResource = new Resource();
                originalResource.setItemId(itemId);
                originalResource.setObjectId(objectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    /**
     * Gets the page comments count.
     *
     * @return the page comments count.
     */
    public int getPageCommentsCount() {
        return (int) super.getLong("page_comments_count");
    }

    /**
     * Gets the file name of the feed.
     *
     * @return the name of the feed's file if there is one; otherwise the stored file name.
     */
    public String getFileName() {
        // A file reference takes priority, and the stored file_name is used only when no file id
        // is stored. The second getFile call returns the cached object.
        return getFile() != null ? getFile().getName() : super.getString("file_name");
    }

    /**
     * Gets whether the server feed has a new comment.
     *
     * @return <code>true</code> if the server feed has a new comment; otherwise
     * <code>false</code>.
     */
    public boolean hasNewComment() {
        boolean hasNewComment = false;
        // Only server feeds are checked. A comment counts as new when its updated time is strictly
        // later than the feed's created time: updated at 2000 on a feed created at 1500 is new,
        // while equal times are not.
        if (isServerFeed()) {
            ChatMessage comment = getComment();
            // Offline, both sides come from the offline rules: the comment set through setComment
            // and the time set through setCreatedTime.
            if (comment != null && comment.getUpdatedTime() > getCreatedTime()) {
                hasNewComment = true;
            }
        }
        return hasNewComment;
    }

    public String getEmailSubject() {
        return super.getString("email_subject");
    }

    public String getSenderEmail() {
        return super.getString("sender_email");
    }

    public String getNullString(){return null;}

    public List<Resource> getEmailAttachments() {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        // The list is cleared before each request, so a list returned by an earlier call is
        // emptied as well.
        this.resources.clear();
        // prepare a request
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "email_attachment_files");
        // send request and set handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    List<JsonData> attachments = response.getData().getDataList("email_attachment_files");
                    if (attachments != null) {
                        for (JsonData attachment : attachments) {
                            String id = attachment.getString("id");
                            // findResource skips ids already in the list, so an id repeated in the
                            // response yields one resource.
                            Resource resource = findResource(id);
                            if (resource == null) {
                                resource = new Resource();
                                resource.setObjectId(objectId);
                                resource.setItemId(id);
                                resources.add(resource);
                            }
                        }
                    }
                }
            }
        });
        // Returned right after sending; entries appear only after the handler has run with a
        // SUCCESS result and a non-null attachment list.
        return resources;
    }


    /**
     * Gets whether the feed is a favorite feed.
     *
     * @return <code>true</code> if the feed is a favorite feed; otherwise <code>false</code>.
     */
    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    /**
     * Gets the timestamp when the feed was added to favorite.
     *
     * @return the timestamp when the feed was added to favorite.
     */
    public long getFavoriteTimestamp() {
        return super.getLong("favorite_timestamp");
    }

    public boolean isMeetFeed() {
        return super.getBoolean("is_meet_feed");
    }

    public boolean isMeetDeleted() {
        return super.getBoolean("is_meet_deleted");
    }

    public String getMeetTopic() {
        return super.getString("meet_topic");
    }

    public String getMeetKey() {
        return super.getString("meet_key");
    }

    public int getMeetLastStatus() {
        return super.getInt("meet_last_status");
    }

    public long getMeetScheduleStartTime() {
        return super.getLong("meet_schedule_start_time");
    }

    public long getMeetScheduleEndTime() {
        return super.getLong("meet_schedule_end_time");
    }

    /**
     * Gets time when the meeting started.
     *
     * @return the time when the meeting started.
     */
    public long getMeetStartedTime() {
        return super.getLong("meet_started_time");
    }

    public long getMeetEndedTime() {
        return super.getLong("meet_ended_time");
    }

    public BinderMember getActor() {
        // special handle for signature feeds, get actor from feed signature file.
        if(getType() == 1200){
            SignatureFile feedSignatureFile = getFeedSignatureFile();
            if(feedSignatureFile != null &&
               feedSignatureFile.getStatus() == 30){
                return feedSignatureFile.getCreator();
            }
        }

        String id = null;
        // Offline, the stored actor id is not read at all, and the member given to setActor is
        // returned.
        if (!offline) {
            id = super.getString("actor");
            if (!StringUtils.isEmpty(id)) {
                if (actor == null || !StringUtils.equals(actor.getItemId(), id)) {
                    actor = new BinderMember();
                    actor.setItemId(id);
                    actor.setObjectId(objectId);
                }
            } else {
                // With no stored actor id while online, a blank member with no item id is
                // returned, so online this never yields null.
                actor = new BinderMember();
            }
        }
        // Reached with a null actor only offline when setActor was not called; the warnings record
        // the id, mode and type before null is returned.
        if (actor == null) {
            Log.w(TAG, "getActor(), id={}", id);
            Log.w(TAG, "getActor(), mIsOffline={}", offline);
            Log.w(TAG, "getActor(), feed type={}", getType());
        }
        return actor;
    }

    public void setActor(BinderMember actor) {
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.actor = actor;
    }

    /**
     * Each call sends a fresh request and returns a new list, filled by the handler only on
     * SUCCESS. Members take this feed's object id.
     */
    public List<BinderMember> getEffectedUsers(){
        final List<BinderMember> users = new ArrayList<>();
        // prepare a request
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(objectId);
        req.setItemId(itemId);
        req.putData("property", "effected_users");
        // send request and set handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    List<JsonData> dataUsers = response.getData().getDataList("effected_users");
                    if (dataUsers != null) {
                        for (JsonData user : dataUsers) {
                            BinderMember member = new BinderMember();
                            member.setItemId(user.getString("id"));
                            member.setObjectId(objectId);
                            users.add(member);
                        }
                    }
                }
            }
        });
        return users;
    }

    public BinderMember getFirstEffectedUser(){
        // Sends a new request through getEffectedUsers. Returns null if the list is still empty
        // when checked, including when the request did not succeed.
        List<BinderMember> users = getEffectedUsers();
        if(users != null && !users.isEmpty()){
            return users.get(0);
        }
        return null;
    }

    /**
     * Gets the to-do comment on the feed.
     *
     * @return the to-do comment feed, may be <code>null</code>.
     */
    public ChatMessage getTodoComment() {
        String itemId = super.getString("todo_comment");
        if (!StringUtils.isEmpty(itemId)) {
            if (todoComment == null || !StringUtils.equals(todoComment.getItemId(), itemId)) {
                todoComment = new ChatMessage();
                todoComment.setItemId(itemId);
                todoComment.setObjectId(objectId);
            }
        } else {
            todoComment = null;
        }
        return todoComment;
    }

    public String getFolderName() {
        Folder2 f = getFolder();
        return f != null ? f.getName() : super.getString("folder_name");
    }

    public int getPinnedContentType() {
        return super.getInt("pinned_content_type");
    }

    public List<BinderFile> getFiles() {
        List<BinderFile> files = new ArrayList<>();
        // Built from the stored id list without any request, with new objects on each call. A
        // missing list gives an empty result.
        ArrayList<String> ids = super.getStringList("files");
        if (ids != null) {
            for (String id : ids) {
                BinderFile file = new BinderFile();
                file.setItemId(id);
                file.setObjectId(objectId);
                files.add(file);
            }
        }
        return files;
    }

    public List<Page2> getPages(){
        final List<Page2> pages = new ArrayList<>();
        // prepare a request
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "pages");
        // send request and set handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    List<JsonData> dataPages = response.getData().getDataList("pages");
                    if (dataPages != null) {
                        for (JsonData pageData : dataPages) {
                            String id = pageData.getString("id");
                            Page2 page = new Page2();
                            page.setItemId(id);
                            page.setObjectId(objectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public Todo2 getTodo() {
        String itemId = super.getString("todo");
        if (!StringUtils.isEmpty(itemId)) {
            if (todo == null || !StringUtils.equals(todo.getItemId(), itemId)) {
                todo = new Todo2();
                todo.setItemId(itemId);
                todo.setObjectId(objectId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    public Todo2 getActivityTodo() {
        String itemId = super.getString("activity_todo");
        if (!StringUtils.isEmpty(itemId)) {
            if (activityTodo == null || !StringUtils.equals(activityTodo.getItemId(), itemId)) {
                activityTodo = new Todo2();
                activityTodo.setItemId(itemId);
                activityTodo.setObjectId(objectId);
            }
        } else {
            activityTodo = null;
        }
        return activityTodo;
    }

    public Folder2 getFolder() {
        String itemId = super.getString("folder");
        if (!StringUtils.isEmpty(itemId)) {
            if (folder == null || !StringUtils.equals(folder.getItemId(), itemId)) {
                folder = new Folder2();
                folder.setItemId(itemId);
                folder.setObjectId(objectId);
            }
        } else {
            folder = null;
        }
        return folder;
    }

    public BinderFile getFile() {
        String itemId = super.getString("file");
        if (!StringUtils.isEmpty(itemId)) {
            if (file == null || !StringUtils.equals(file.getItemId(), itemId)) {
                file = new BinderFile();
                file.setItemId(itemId);
                file.setObjectId(objectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public SignatureFile getFeedSignatureFile() {
        String itemId = super.getString("feed_signature_file");
        if (!StringUtils.isEmpty(itemId)) {
            if (feedSignatureFile == null || !StringUtils.equals(feedSignatureFile.getItemId(), itemId)) {
                feedSignatureFile = new SignatureFile();
                feedSignatureFile.setItemId(itemId);
                feedSignatureFile.setObjectId(objectId);
            }
        } else {
            feedSignatureFile = null;
        }
        return feedSignatureFile;
    }

    public SignatureFile getFeedOriginalSignatureFile() {
        String itemId = super.getString("feed_original_signature_file");
        if (!StringUtils.isEmpty(itemId)) {
            if (originalSignatureFile == null || !StringUtils.equals(originalSignatureFile.getItemId(), itemId)) {
                originalSignatureFile = new SignatureFile();
                originalSignatureFile.setItemId(itemId);
                originalSignatureFile.setObjectId(objectId);
            }
        } else {
            originalSignatureFile = null;
        }
        return originalSignatureFile;
    }

    public Signee getFeedSignatureSignee() {
        String itemId = super.getString("feed_signature_signee");
        if (!StringUtils.isEmpty(itemId)) {
            if (signature == null || !StringUtils.equals(signature.getItemId(), itemId)) {
                signature = new Signee();
                signature.setItemId(itemId);
                signature.setObjectId(objectId);
            }
        } else {
            signature = null;
        }
        return signature;
    }

    public Userboard getMeet(){
        String itemId = super.getString("meet");
        if (!StringUtils.isEmpty(itemId)) {
            if (meet == null || !StringUtils.equals(meet.getItemId(), itemId)) {
                meet = new Userboard();
                meet.setItemId(itemId);
                // Unlike the other references, the meet takes the current user's id from the SDK
                // as its object id, not the feed's object id.
                meet.setObjectId(sdk.getUserId());
            }
        } else {
            meet = null;
        }
        return meet;
    }

    private Resource findResource(String itemId) {
        // Linear search by item id. A null or empty list returns null, and null entries are
        // skipped.
        if(resources == null || resources.isEmpty()){
            return null;
        }
        for(Resource resource: resources) {
            if (resource != null && StringUtils.equals(resource.getItemId(), itemId)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Checks whether the actor of this feed is the current user.
     */
    public boolean isSelfActor(){
        // Online, getActor() never returns null, so the false branch is reached only offline with
        // no actor set.
        BinderMember actor = getActor();
        if(actor == null){
            return false;
        } else {
            return actor.isMyself();
        }
    }

    public boolean isLocked(){
        return false;
    }

    public String getBoardId(){
        return super.getString("board_id");
    }

    public Binder2 getBoard() {
        // The board is keyed by this feed's object id and is rebuilt when that id changes. An
        // empty id yields a new blank Binder2 on every call.
        String objId = getObjectId();
        if (!StringUtils.isEmpty(objId)) {
            if (board == null || !StringUtils.equals(objId, board.getObjectId())) {
                board = new Binder2();
                board.setObjectId(objId);
            }
        } else {
            board = new Binder2();
        }
        return board;
    }

    private Binder2 board;

    public String getActorId(){
        // Requires an actor. Offline, setActor() must have been called first, or getActor()
        // returns null and this throws NullPointerException.
        return getActor().getItemId();
    }

    /**
     * Local upload state, separate from the stored status read by getStatus. It drives
     * getProgressPercent, isSent and isUploaded.
     */
    private int status = 0;
    private float progress;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgressPercent() {
        float value = 0;
        // Status 10 with a progress of 0.5 gives 50, and status 30 gives 100. Any other local
        // status gives 0.
        switch (this.status) {
            case 10:
                value = progress * 100;
                break;
            case 30:
                value = 100;
                break;
            default:            // others, no progress
                value = 0;
                break;
        }
        return value;
    }

    public int getStatus() {
        // Reads the stored status field, not the local value given to setStatus.
        return super.getInt("status");
    }

    private BinderMember ownerDelegate;

    /**
     * The same rules as getActor(), but there is no setter. Offline, it returns whatever the last
     * online read left here, or null with warnings.
     */
    public BinderMember getOwnerDelegate() {
        String itemId = null;
        if (!offline) {
            itemId = super.getString("owner_delegate");
            if (!StringUtils.isEmpty(itemId)) {
                if (ownerDelegate == null || !StringUtils.equals(ownerDelegate.getItemId(), itemId)) {
                    ownerDelegate = new BinderMember();
                    ownerDelegate.setItemId(itemId);
                    ownerDelegate.setObjectId(objectId);
                }
            } else {
                // As with getActor, an empty stored id while online gives a blank member rather
                // than null.
                ownerDelegate = new BinderMember();
            }
        }
        if (ownerDelegate == null) {
            Log.w(TAG, "getDelegate(), id={}", itemId);
            Log.w(TAG, "getDelegate(), mIsOffline={}", offline);
            Log.w(TAG, "getDelegate(), feed type={}", getType());
        }
        return ownerDelegate;
    }

    public String getViewTokensToken() {
        return super.getString("view_tokens_token");
    }

    public long getFeedSequence() {
        return super.getLong("feed_sequence");
    }

    public String getCurrentUserId() {
        return super.getString("current_user_id");
    }

    public String getCurrentUserToken() {
        return super.getString("current_user_token");
    }

    public BinderMember getViewTokenActor() {
        // builds a member from the view token actor id
        String id = null;
        BinderMember actor = null;
        // A new member is built on each call from the stored id; an empty id returns null.
        id = super.getString("view_token_actor_file_as");
        if (!StringUtils.isEmpty(id) && actor == null) {
            actor = new BinderMember();
            actor.setItemId(id);
            actor.setObjectId(objectId);
        }
        return actor;
    }

    /**
     * Gets whether the feed is a self-sign feed
     *
     * @return <code>true</code> if the feed is a self-sign feed; otherwise <code>false</code>.
     */
    public boolean isFeedSelfSign() {
        return super.getBoolean("feed_is_self_sign");
    }

    /**
     * Gets whether the attached to-do of the feed has been deleted.
     *
     * @return <code>true</code> if the attached to-do has been deleted; otherwise <code>false</code>.
     */
    public boolean isTodoAttachmentDeleted() {
        return super.getBoolean("todo_attachment_is_deleted");
    }

    public boolean isPinned() {
        return super.getBoolean("is_pinned");
    }

    public boolean isRead() {
        return super.getBoolean("is_read");
    }

    public boolean isFileFeed() {
        // Either a single file reference or a positive stored files_count makes this a file feed.
        return getFile() != null || getFilesCount() > 0;
    }

    public boolean isComment() {
        return getComment() != null;
    }

    public boolean isTask() {
        return getTodoComment() != null;
    }

    public boolean isMeetEnded() {
        // Any positive ended time counts as ended; 0, which getLong gives for a missing value
        // here, means not ended.
        return getMeetEndedTime() > 0;
    }

    public boolean isRecurring() {
        Userboard meet = getMeet();
        // False when the feed has no meet id; otherwise the meet's own recurring flag decides.
        return meet != null && meet.isRecurringMeet();
    }

    public BinderMember getAssignee() {
        Todo2 todo = getTodo();
        // Null when the feed has no to-do; otherwise the to-do decides its assignee.
        return todo != null ? todo.getAssignee() : null;
    }

    /**
     * Uses the local upload status: a feed still uploading (status 10) is not sent yet.
     */
    public boolean isSent() {
        return status != 10;
    }

    public boolean isUploaded() {
        // Status 40 also counts as not uploaded, so a feed in status 40 reports isSent true but
        // isUploaded false.
        return status != 10 && status != 40;
    }

    public boolean isActorShown() {
        return super.getBoolean("is_actor_shown");
    }

    /**
     * While sorting, the stored values are cached so that the sort time stays the same for every
     * comparison.
     */
    public void setSorting(boolean sorting) {
        setCacheEnabled(sorting);
    }

    public long getSortTime() {
        // Sorting uses created time, so offline feeds sort by the value given to setCreatedTime.
        return getCreatedTime();
    }
}
