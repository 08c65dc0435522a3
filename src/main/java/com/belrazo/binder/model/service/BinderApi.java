package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

/**
 * Interface declaration of Binder related API
 */
public interface BinderApi extends AsyncCallbacks {
    void cleanup();

    /**
     * Listener passed to subscribeTodo. Feed and file callbacks each take a list, so one call
     * can report several items.
     */
    public interface BinderListener {
        /**
         * Whole-to-do changes carry no arguments, so the listener learns only that a change
         * happened, not what the new values are.
         */
        void onTodoUpdated();
        void onFeedsAdded(List<Feed> feeds);

        void onTodoDeleted();
        void onFeedsUpdated(List<Feed> feeds);
        void onReminderUpdated();

        void onFeedsDeleted(List<Feed> feeds);

        void onFilesAdded(List<TodoReference> bFiles);
        void onFilesUpdated(List<TodoReference> files);
        void onFilesDeleted(List<TodoReference> files);
    }

    /**
     * The due time is a long, like the reminder time of setReminder.
     */
    void setDueDate(long dueTime, AsyncCallbacks.Callback<Void> callback);
    void deleteTodo(AsyncCallbacks.Callback<Void> callback);
    void deleteComment(ChatMessage comment, AsyncCallbacks.Callback<Void> callback);
    void updateComment(ChatMessage comment, String text, AsyncCallbacks.Callback<Void> callback);
    void assignTo(Contact assignee, AsyncCallbacks.Callback<Void> callback);
    void deleteReference(TodoReference reference, AsyncCallbacks.Callback<Void> callback);
    /**
     * The BinderListener given here receives the pushed changes; the per-call callbacks of the
     * other methods receive only their own results.
     */
    void subscribeTodo(Todo2 todo, BinderListener listener);
    void copyTodo(Userboard destBinder, AsyncCallbacks.Callback<Void> callback);
    /**
     * Pages and files share the EntityBase type, so one call can attach both kinds.
     */
    void createReferences(List<EntityBase> pagesOrFiles, AsyncCallbacks.Callback<Void> callback);
    void renameTodo(String name, AsyncCallbacks.Callback<Void> callback);
    void updateDescription(String description, AsyncCallbacks.Callback<Void> callback);
    /**
     * The only mutation here whose callback receives a value: the ChatMessage for the new comment.
     */
    void createComment(String text, AsyncCallbacks.Callback<ChatMessage> callback);

    void markFlagged(boolean flagged, AsyncCallbacks.Callback<Void> callback);
    void markCompleted(boolean completed, AsyncCallbacks.Callback<Void> callback);
    /**
     * The reminder time is a long, matching setDueDate.
     */
    void setReminder(long reminderTime, AsyncCallbacks.Callback<Void> callback);

    /**
     * Both retrieve methods return a list through their callback, unlike the BinderListener
     * methods, which report additions, updates and deletions.
     */
    void retrieveFeeds(AsyncCallbacks.Callback<List<Feed>> callback);
    void retrieveBinderFiles(AsyncCallbacks.Callback<List<TodoReference>> callback);
}
