package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import com.squareup.otto.Subscribe;

public class TodoDetailPresenterImpl extends BasePresenter<TodoDetailView, Todo2> implements BinderApi.BinderListener, TodoDetailPresenter {
    private static final String TAG = TodoDetailPresenterImpl.class.getSimpleName();

    private Todo2 todo;

    private String itemId;
    private String binderId;

    private boolean moving;

    /**
     * Events whose arguments carry arg_start_from_tag are ignored unless that value equals this
     * one, which defaults to 2; events without the key are always handled.
     */
    private int startFromTag = 2;

    private BinderApi todoInteractor;

    private BinderController binderLoader;

    /**
     * The current binder listener. Callbacks from any other listener instance compare themselves
     * to this field and return, so replacing it in loadBinder or nulling it in destroy cancels
     * stale loads.
     */
    private BinderLoadListener binderLoadListener;

    /**
     * Package-private factory methods, so a subclass in the same package can supply other
     * interactor and loader implementations.
     */
    BinderApi createTodoInteractor() {
        return new TodoManager();
    }

    BinderController createBinderLoader() {
        return new BoardManager();
    }

    TodoManager2 createTodoListInteractor() {
        return new TodoServiceImpl();
    }

    /**
     * Any earlier interactor is cleaned up before the new one is created and subscribed with this
     * presenter as its listener. This way repeated loadAll calls release the previous subscription
     * first.
     */
    private void initTodoInteractor() {
        if (null != todoInteractor) {
            todoInteractor.cleanup();
        }
        todoInteractor = createTodoInteractor();
        todoInteractor.subscribeTodo(todo, this);
    }

    private void updateTodoView() {
        if (null != view) {
            view.showTodo(todo);
        }
    }

    /**
     * Loads the list of files for the binder.
     */
    private void loadAttachments() {
        // Does nothing when no view is attached. The view is checked again in the callback because
        // it can be detached while the request runs.
        if (view != null) {
            todoInteractor.retrieveBinderFiles(new AsyncCallbacks.Callback<List<TodoReference>>() {
                @Override
                public void onCompleted(List<TodoReference> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);

                    if (view != null) {
                        view.showActivities(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                    // Failures are reported to the user, unlike the silent logging in the binder
                    // reload path.
                    showError(message);
                }
            });
        }
    }

    /**
     * Loads the list of activities for the binder.
     */
    private void loadActivities() {
        if (!todo.isDeleted()
                && view != null) {
            todoInteractor.retrieveFeeds(new AsyncCallbacks.Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> response) {
                    Log.i(TAG, "subscribeActivities - onCompleted called with: response = {}", response);

                    if (response != null
                            && !response.isEmpty()
                            && view != null) {
                        // Only the newest entry and the total count reach the view. For example, a
                        // response of five feeds shows the fifth with a count of 5, and a null or
                        // empty response leaves the view unchanged.
                        view.showFeed(response.get(response.size() - 1), response.size());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);

                    showError(message);
                }
            });
        }
    }

    private void loadAll() {
        initTodoInteractor();
        updateTodoView();
        loadAttachments();
        loadActivities();
    }

    /**
     * The ids are kept here for the arguments built in onTodoDeleted.
     */
    private void loadBinder() {
        binderId = todo.getBinderId();
        itemId = todo.getItemId();

        // The old loader's listener is cleared before the loader is replaced. Together with the
        // identity check in BinderLoadListener, this stops an earlier load from calling loadAll.
        if (binderLoader != null) {
            binderLoader.addBinderListener(null);
        }
        binderLoader = createBinderLoader();
        binderLoadListener = new BinderLoadListener();
        binderLoader.addBinderListener(binderLoadListener);
        binderLoader.loadBinderById(binderId, null);
    }

    @Override
    public void bindModel(Todo2 todo) {
        this.todo = todo;
        if (this.todo != null) {
            loadBinder();
        }
        BusProvider.getBus().register(this);
    }

    @Override
    public void attachView(TodoDetailView view) {
        super.attachView(view);

        if (todo != null) {
            loadAll();
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Nulling the interactor means the action methods, which call it without a null check,
        // must not be used after destroy.
        if (null != todoInteractor) {
            todoInteractor.cleanup();
            todoInteractor = null;
        }
        if (binderLoader != null) {
            binderLoader.addBinderListener(null);
        }
        // A pending binder load whose callback arrives after this fails the identity check and
        // does nothing.
        binderLoadListener = null;
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: isCompleted = {}", isCompleted);

        // Like the other action methods, this assumes loadAll has already created the interactor.
        showProgress();
        todoInteractor.markCompleted(isCompleted, createCallback(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo called with: isFlag = {}", isFlag);

        showProgress();
        todoInteractor.markFlagged(isFlag, createCallback(Void.class, TAG));
    }

    @Override
    public void onDeleteClick() {
        Log.i(TAG, "onDeleteClick");

        if (view != null) {
            // Only asks the view to confirm; the deletion itself is done by deleteTodo.
            view.confirmDelete();
        }
    }

    @Override
    public void deleteTodo() {
        showProgress();
        todoInteractor.deleteTodo(createCallback(Void.class, TAG));
    }

    @Override
    public void setDueDate(long time) {
        Log.i(TAG, "setDueDate called with: time = {}", time);

        // An unchanged due date sends no request and shows no progress. The reminder time below is
        // handled the same way.
        if (time == todo.getDueDate()) { // no update
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        todoInteractor.setDueDate(time, createCallback(Void.class, TAG));
    }

    @Override
    public void setRemindMe(long time) {
        Log.i(TAG, "setRemindMe called with: time = {}", time);

        if (time == todo.getMyReminderTime()) { // no update
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        todoInteractor.setReminder(time, createCallback(Void.class, TAG));
    }

    @Override
    public void updateName(String name) {
        Log.i(TAG, "updateName called with: name = {}", name);

        showProgress();
        // Uses its own callback, which hides progress on both outcomes and shows the error message
        // only on failure.
        todoInteractor.renameTodo(name, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void setStartFromTag(int startFromTag) {
        this.startFromTag = startFromTag;
    }

    @Override
    public void setMoveMode(boolean moving) {
        // The moving flag decides whether event 110 also calls deleteTodo after copyTodo.
        this.moving = moving;

        // Only the flag is recorded here; the copy itself starts when a case 110 event reaches
        // processEvent.
        if (view != null) {
            view.pickTargetBinder();
        }
    }

    @Override
    public void moveTodo(TodoReference refs) {
        showProgress();
        todoInteractor.deleteReference(refs, createCallback(Void.class, TAG));
    }

    @Override
    public void onFeedsAdded(List<Feed> feeds) {
        Log.i(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        // The passed feeds are not used; the whole feed list is fetched again and only its last
        // entry is shown.
        loadActivities();
    }

    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        Log.i(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onFeedsDeleted(List<Feed> feeds) {
        Log.i(TAG, "onActivitiesDeleted called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onFilesAdded(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
        // The passed references are not used; the full attachment list is fetched again and handed
        // to the view.
        loadAttachments();
    }

    @Override
    public void onFilesUpdated(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
        loadAttachments();
    }

    @Override
    public void onFilesDeleted(List<TodoReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
        loadAttachments();
    }

    @Override
    public void onTodoUpdated() {
        Log.i(TAG, "onTodoUpdated");
        updateTodoView();
    }

    @Override
    public void onTodoDeleted() {
        Log.i(TAG, "onTodoDeleted");

        if (view != null) {
            view.closeDetail();
        }

        TaggedRequest action = new TaggedRequest(171);
        if (todo != null) {
            Bundle args = new Bundle();
            args.putString("ItemId", itemId);
            args.putString("BinderId", binderId);
            action.setArguments(args);
        }
        BusProvider.getBus().post(action);
    }

    @Override
    public void onReminderUpdated() {
        Log.i(TAG, "onTodoReminderUpdated");
        updateTodoView();
    }

    /**
     * Only onBinderLoadSuccess acts; every other binder callback is ignored.
     */
    private class BinderLoadListener implements BinderController.BinderListener {

        @Override
        public void onBinderUpToDate() {
            // Nothing to do here.
        }

        @Override
        public void onBinderUpToDateFailed(int code, String message) {
            // Nothing to do here.
        }

        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            // Drops callbacks from a listener that has since been replaced or cleared.
            if (this != binderLoadListener) {
                return;
            }
            Log.i(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate, todo.getBinderId());

            if (!todo.getObjectId().equals(todo.getBinderId())) {
                Log.i(TAG, "Get the real binder todo now.");

                TodoManager2 manager = createTodoListInteractor();
                Binder2 binder = new Binder2();
                binder.setObjectId(todo.getBinderId());
                // The list manager is initialised with a new Binder2 carrying only the binder id.
                manager.init(binder, null);
                manager.retrieveAllTodos(new AsyncCallbacks.Callback<List<Todo2>>() {
                    @Override
                    public void onCompleted(List<Todo2> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (BinderLoadListener.this != binderLoadListener) {
                            return;
                        }

                        boolean find = false;
                        for (Todo2 t : response) {
                            if (t.getSequence() == todo.getSequence()) {
                                todo = t;
                                find = true;
                                break;
                            }
                        }

                        if (find) {
                            loadAll();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Errors here are only logged; the view is not told.
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            } else {
                loadAll();
            }
        }

        @Override
        public void onBinderLoadFailed(int code, String message) {
            // Nothing to do here.
        }

        @Override
        public void onBinderMemberTyping(BinderMember user, long timestamp) {
            // Nothing to do here.
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {
            // Nothing to do here.
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {
            // Nothing to do here.
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {
            // Nothing to do here.
        }

        @Override
        public void onBinderThumbnailUpdated() {
            // Nothing to do here.
        }

        @Override
        public void onBinderUpdated() {
            // Nothing to do here.
        }

        @Override
        public void onBinderDeleted() {
            // Nothing to do here.
        }
    }

    /**
     * Event callback for {@link com.belrazo.binder.ui.event.TaggedRequest}
     *
     * @param action action for msg arrive
     */
    @Subscribe
    public void processEvent(final TaggedRequest action) {
        // Only events that carry a start tag different from startFromTag are filtered out here;
        // events without arguments pass.
        Bundle args = action.getArguments();
        if (args != null) {
            if (args.containsKey("arg_start_from_tag")) {
                int tag = args.getInt("arg_start_from_tag");
                if (tag != startFromTag)
                    return;
            }
        }

        switch (action.getId()) {
            case 108:
                todo = (Todo2) action.getTag();
                loadBinder();
                break;

            case 109:
                // Refresh todo binder
                if (null != binderLoader) {
                    // Releases the binder loader and clears the view's ids; nothing is reloaded
                    // here.
                    binderLoader.release();
                }

                if (view != null) {
                    view.clearIds();
                }

                break;

            case 110: {
                showProgress();

                // The event source must be a Userboard, the copy target.
                Userboard targetUserBinder = (Userboard) action.getSource();

                todoInteractor.copyTodo(targetUserBinder, new AsyncCallbacks.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);

                        // In move mode the copy is followed by deleteTodo. Otherwise the
                        // assignee is shown.
                        if (moving) {
                            // In move mode the original is deleted only after the copy succeeds.
                            // Progress stays shown until that deletion finishes, and on success
                            // the detail closes and the move is reported.
                            todoInteractor.deleteTodo(new AsyncCallbacks.Callback<Void>() {

                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "onCompleted called with: response = {}", response);

                                    hideProgress();

                                    // Refresh
                                    if (view != null) {
                                        view.closeDetail();
                                        view.showMoved();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            // Refresh
                            hideProgress();
                            if (view != null) {
                                view.showForwarded();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                        hideProgress();
                        showError(message);
                    }
                });
                break;
            }

            case 113:
                // Unchecked cast: the event source must be a List of FileSection.
                List<FileSection> moreFiles = (List<FileSection>) action.getSource();
                if (moreFiles != null && !moreFiles.isEmpty()) {
                    List<EntityBase> entities = new ArrayList<EntityBase>(moreFiles.size());
                    for (FileSection section : moreFiles) {
                        entities.add(section.getEntity());
                    }

                    // No progress indicator is shown for this request. Success is only logged, and
                    // a failure shows the error message.
                    todoInteractor.createReferences(entities, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                            showError(message);
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

}
