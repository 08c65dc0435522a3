package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataMapper {
    private static final String TAG = DataMapper.class.getSimpleName();
    /**
     * False by default, so mapBinderIdToChat empties binderCache right after reading a freshly
     * fetched chat.
     */
    private static boolean isBinderCacheEnabled = false;
    /**
     * Keyed by binder ID. A key found here is returned without a new query, even while caching is
     * disabled.
     */
    private static Map<String, Chat> binderCache = new HashMap<>();

    public static Chat mapBinderIdToChat(final String binderId) {
        Chat chat = null;
        if (binderCache.containsKey(binderId)) {
            chat = binderCache.get(binderId);
        } else {
            // The result is read right after this call returns, so a Chat is found only if
            // onCompleted ran before queryBinder returned. Otherwise the method returns
            // null.
            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard response) {
                    binderCache.put(binderId, mapUserBinderToChat(response));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "mapBinderIdToChat: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
            if (binderCache.containsKey(binderId)) {
                chat = binderCache.get(binderId);
                // Fetched chats are kept only while the binder cache is enabled
                if (!isBinderCacheEnabled) {
                    // clear() removes every entry, including those left by earlier lookups, not
                    // only this binderId.
                    binderCache.clear();
                }
            }
        }
        return chat;
    }

    /**
     * Builds a Chat from an already loaded Userboard without any query; the title and last feed
     * text come from UI helpers, and the last-feed sender and member list come from the inner
     * binder.
     */
    public static Chat mapUserBinderToChat(Userboard userBinder) {
        // The argument order must match the Chat constructor. Item id comes before object id. The
        // last flag is true only when getStatus() is exactly 20 (joined).
        return new Chat(userBinder.getItemId(),
                userBinder.getObjectId(),
                userBinder.getBoardId(),
                userBinder.isConversation(),
                BinderUiUtils.getUserBinderTitle(userBinder),
                userBinder.isOwner(),
                userBinder.getLastFeedTimestamp(),
                userBinder.getFeedUnreadCount(),
                FeedTextUtils.getBinderLastFeedText(userBinder),
                getOwnerUser(userBinder),
                getBinderMemberUsers(userBinder),
                getBinderCategory(userBinder),
                userBinder.getTotalTodos(),
                userBinder.getTotalOpenTodos(),
                userBinder.getAssignToMeTodoCount(),
                userBinder.isFavorite(),
                userBinder.isNotificationOff(),
                userBinder.isExternal(),
                userBinder.getStatus() == 20);
    }

    public static Todo mapBinderTodoToTodo(Todo2 binderTodo) {
        User creator = new User(binderTodo.getCreator());
        User assignee = binderTodo.getAssignee() == null ? null : new User(binderTodo.getAssignee());
        // May be null, because mapBinderIdToChat finds a chat only when its query completes before
        // returning.
        Chat chat = mapBinderIdToChat(binderTodo.getBinderId());
        Todo todo = new Todo(binderTodo.getItemId(),
                binderTodo.getObjectId(),
                creator,
                assignee,
                binderTodo.getName(),
                binderTodo.getDueDate(),
                binderTodo.getCreatedTime(),
                chat,
                binderTodo.isMarked(),
                binderTodo.isCompleted());
        return todo;
    }

    public static List<Todo> mapBinderTodoListToTodoList(List<Todo2> binderTodos) {
        List<Todo> todos = new ArrayList(binderTodos.size());
        for (Todo2 todo : binderTodos) {
            todos.add(mapBinderTodoToTodo(todo));
        }
        return todos;
    }

    public static Meet mapUserBinderToMeet(Userboard userBinder) {
        // The meet ID is the session key, while the Userboard's object and item IDs become syncTag
        // and syncId below.
        String id = userBinder.getMeetSessionKey();
        String topic = userBinder.getName();
        // The host is the inner binder's owner, not the last feed sender that Chat gets.
        User host = new User(userBinder.getInnerBinder().getOwner());
        boolean isInProgress = userBinder.isMeetStarted();
        long startTime = userBinder.getMeetStartTime();
        long endTime = userBinder.getMeetEndTime();
        long scheduleStartTime = userBinder.getScheduledStartTime();
        long scheduleEndTime = userBinder.getScheduledEndTime();
        // Taken from the total member count rather than from the participants list, which skips
        // null members.
        int participantsCount = userBinder.getTotalMembers();
        List<User> participants = collectMemberUsers(userBinder);
        // Stays null when the meet has no recording resource.
        String meetRecordingUrl = null;
        Resource meetRecordResource = userBinder.getMeetRecord();
        if (meetRecordResource != null) {
            meetRecordingUrl = meetRecordResource.getUrl();
        }

        // Object ID becomes syncTag and item ID becomes syncId, and in the constructor call
        // syncTag comes before syncId.
        String syncTag = userBinder.getObjectId();
        String syncId = userBinder.getItemId();
        Meet meet = new Meet(id,
                topic,
                host,
                isInProgress,
                startTime,
                endTime,
                scheduleStartTime,
                scheduleEndTime,
                participantsCount,
                participants,
                meetRecordingUrl,
                syncTag,
                syncId);

        return meet;
    }

    public static MeetParticipant mapSessionRosterToMeetParticipant(Roster sessionRoster) {
        MeetParticipant participant = null;
        if (sessionRoster != null) {
            // Status is matched by position: an invite response with ordinal 1 becomes
            // MeetParticipant.Status.values()[1], so both enums must list their constants in the
            // same order, and Status needs at least as many constants. A null roster yields null.
            participant = new MeetParticipant(sessionRoster, sessionRoster.getUniqueId2(), sessionRoster.getGroupId(),
                    MeetParticipant.Status.values()[sessionRoster.getInviteResponse().ordinal()]);
        }
        return participant;
    }

    public static void loadBinder(String binderId, final AsyncCallbacks.Callback<Binder2> apiCallback) {
        final BinderController interactor = InteractorFactory.getInstance().makeBinderInteractor();
        // The listener is registered before loadBinderById starts the load, so the load result
        // reaches it.
        interactor.addBinderListener(new BinderController.BinderListener() {
            // Ensures apiCallback hears only the first of load success, up-to-date or load
            // failure; any later event from this listener is ignored.
            private boolean completed = false;

            @Override
            public void onBinderLoadSuccess(boolean isNewSequence) {
                if (!completed) {
                    completed = true;
                    apiCallback.onCompleted(interactor.getBinder());
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                if (!completed) {
                    completed = true;
                    apiCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onBinderUpToDate() {
                if (!completed) {
                    completed = true;
                    apiCallback.onCompleted(interactor.getBinder());
                }
            }

            // An up-to-date failure does not complete the callback; only onBinderLoadFailed
            // reports an error.
            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> createdMembers) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timeStamp) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
            }
        });
        interactor.loadBinderById(binderId, null);
    }

    public static Userboard mapBinderIdToUserBinder(final String binderId) {
        // A one-element array lets the anonymous callback write a result the method can read,
        // since captured locals must be effectively final.
        final Userboard[] userBinder = {null};
        UserBinderManager manager = new UserBinderManager();
        manager.queryBinder(binderId, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard response) {
                userBinder[0] = response;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "mapBinderIdToUserBinder: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });
        // Read right after queryBinder returns, so the result is non-null only if onCompleted
        // already ran with a response; an error or a later completion yields null.
        return userBinder[0];
    }

    public static void setIsEnableBinderCache(boolean isEnableBinderCache) {
        isBinderCacheEnabled = isEnableBinderCache;
        // Disabling empties the cache at once, while enabling keeps the entries already present.
        if (!isEnableBinderCache) {
            binderCache.clear();
        }
    }

    /**
     * The sender of the binder's last feed, which mapUserBinderToChat passes to Chat as its
     * lastFeedMember ("The user who posted last feed"), not the chat's owner.
     */
    private static User getOwnerUser(Userboard userBinder) {
        User ownerUser = null;
        InnerBinder binder = userBinder.getInnerBinder();
        // Returns null when the binder has no last feed or that feed has no actor.
        Feed firstFeed = binder.getLastFeed();
        if (firstFeed != null) {
            BinderMember firstFeedSender = firstFeed.getActor();
            if (firstFeedSender != null) {
                ownerUser = new User(firstFeedSender);
            }
        }
        return ownerUser;
    }

    private static List<User> getBinderMemberUsers(Userboard userBinder) {
        // Chat members and Meet participants are built by the same helper, so both follow the same
        // null-skipping rule.
        return collectMemberUsers(userBinder);
    }

    private static List<User> collectMemberUsers(Userboard userBinder) {
        List<User> users = new ArrayList();
        InnerBinder binder = userBinder.getInnerBinder();
        List<BinderMember> binderMembers = binder.getMembers();
        for (BinderMember binderMember : binderMembers) {
            // Null members are skipped, so the list can be shorter than getMembers().
            if (binderMember != null) {
                users.add(new User(binderMember));
            }
        }
        return users;
    }

    private static Category getBinderCategory(Userboard userBinder) {
        Category category = null;
        Category2 binderCategory = userBinder.getCategory();
        if (binderCategory != null) {
            // The category ID is the sequence number as text, for example sequence 7 becomes "7";
            // a binder with no category gives null.
            category = new Category(String.valueOf(binderCategory.getSequence()), binderCategory.getName());
        }
        return category;
    }

    public static ChatClient.FeedData mapBinderFeedToFeedData(Feed binderFeed) {
        String binderId = binderFeed.getBoardId();
        String feedId = binderFeed.getItemId();
        Chat chat = mapBinderIdToChat(binderId);
        // An unresolved chat gives null rather than a FeedData with a null chat.
        if (chat == null) {
            return null;
        } else {
            return new ChatClient.FeedData(chat, feedId);
        }
    }

    public static Category mapUserCategoryToCategory(Category2 userCategory) {
        return new Category(String.valueOf(userCategory.getSequence()), userCategory.getName());
    }

    public static File mapBinderFileToFile(BinderFile binderFile) {
        // The updated time is passed for both time arguments, the parent folder chain is mapped
        // recursively, and the BinderFile itself is kept on the File.
        return new File(binderFile.getName(),
                binderFile.getUpdatedTime(), binderFile.getUpdatedTime(),
                mapBinderFolderToFolder(binderFile.getParent()),
                binderFile);
    }

    public static Folder mapBinderFolderToFolder(Folder2 binderFolder) {
        // Recursion stops at a folder with no parent, so a chain of depth n builds n nested Folder
        // objects.
        if (binderFolder == null) {
            return null;
        } else {
            return new Folder(binderFolder.getName(),
                    binderFolder.getUpdatedTime(),
                    binderFolder.getCreatedTime(),
                    mapBinderFolderToFolder(binderFolder.getParent()),
                    binderFolder);
        }
    }
}
