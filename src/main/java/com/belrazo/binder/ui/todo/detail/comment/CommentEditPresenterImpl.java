package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class CommentEditPresenterImpl extends BasePresenter<CommentEditView, Todo2> implements
        CommentEditPresenter {
    private static final String TAG = CommentEditPresenterImpl.class.getSimpleName();
    private Todo2 entity;
    private BinderApi updater;


    /**
     * Package-private factory, so a subclass in the same package can return a different BinderApi.
     */
    BinderApi createUpdater() {
        return new TodoManager();
    }

    @Override
    public void bindModel(Todo2 data) {
        this.entity = data;
        this.updater = createUpdater();
        updater.subscribeTodo(entity, null);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(updater!=null) {
            updater.cleanup();
            updater = null;
        }
    }

    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);

        showProgress();
        this.updater.updateDescription(note, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // The view may have been detached by the time the callback arrives, so it is
                // checked before closing.
                if (view != null) {
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
            }
        });
    }

}
