package com.belrazo.binder.ui.todo.detail.activity;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommentPresenterImpl extends BasePresenter<CommentView, Todo2> implements
        BinderApi.BinderListener, CommentPresenter {
    private static final String TAG = CommentPresenterImpl.class.getSimpleName();

    private BinderApi model;
    private Todo2 todo;

    private List<Feed> feeds = new ArrayList<>();

    /**
     * Package-visible factory for the model, called from bindModel.
     */
    BinderApi createModel() {
        return new TodoManager();
    }

    Binder2 createMemberFilter() {
        Binder2 filterBinder = new Binder2();
        filterBinder.setObjectId(todo.getBinderId());
        return filterBinder;
    }

    @Override
    public void bindModel(Todo2 data) {
        todo = data;
        model = createModel();
        model.subscribeTodo(todo, this);
    }

    @Override
    public void attachView(CommentView view) {
        // The view is attached before the request starts so the completion callback can reach it,
        // and the progress shown here stays until either callback hides it.
        super.attachView(view);
        showProgress();
        model.retrieveFeeds(new AsyncCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (CommentPresenterImpl.this.view != null) {
                    // The list is created with the presenter, so the change listeners below use
                    // feeds without a null check.
                    if (CommentPresenterImpl.this.feeds == null) {
                        CommentPresenterImpl.this.feeds = new ArrayList<>();
                    }
                    // Replaces the whole list with the response, so a second attachView does not
                    // duplicate entries.
                    feeds.clear();
                    feeds.addAll(response);
                    refreshFeeds();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });

        // Runs without waiting for the feed request, so members reach the view independently of
        // when the feeds arrive.
        List<BinderMember> members = createMemberFilter().fetchMembers(false);
        if (this.view != null) {
            this.view.showMembers(members);
        }

    }

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        model.createComment(comment, createCallback(ChatMessage.class, TAG, false));
    }

    @Override
    public void updateComment(ChatMessage binderComment, String updatedTxet) {
        Log.i(TAG, "updateComment() called with: comment = [" + binderComment + "], text = [" + updatedTxet + "]");
        model.updateComment(binderComment, updatedTxet, createCallback(Void.class, TAG, false));
    }

    @Override
    public void deleteComment(final ChatMessage binderComment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + binderComment + "]");
        model.deleteComment(binderComment, createCallback(Void.class, TAG, false));
    }

    /**
     * Hands the full list, not just the change, to the view. While no view is attached nothing is
     * shown, but feeds is still updated.
     */
    private void refreshFeeds() {
        if (view != null) {
            view.showFeeds(feeds);
        }
    }

    @Override
    public void onFeedsAdded(List<Feed> newFeeds) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", newFeeds);
        feeds.addAll(newFeeds);
        refreshFeeds();
    }

    @Override
    public void onFeedsUpdated(List<Feed> updatedFeeds) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", updatedFeeds);
        // Removes entries equal to the updated ones and appends the new versions, so an updated
        // feed moves to the end of the list. Which entries get replaced depends on Feed.equals.
        feeds.removeAll(updatedFeeds);
        feeds.addAll(updatedFeeds);
        refreshFeeds();
    }

    @Override
    public void onFeedsDeleted(List<Feed> deletedFeeds) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", deletedFeeds);
        feeds.removeAll(deletedFeeds);
        refreshFeeds();
    }

    @Override
    public void onFilesAdded(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onFilesUpdated(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onFilesDeleted(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
    }

    @Override
    public void onTodoUpdated() {
    }

    @Override
    public void onTodoDeleted() {
    }

    @Override
    public void onReminderUpdated() {
    }
}
