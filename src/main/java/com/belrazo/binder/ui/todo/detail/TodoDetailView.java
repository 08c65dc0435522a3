package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface TodoDetailView extends BaseView {
    void showFeed(Feed activity, int total);

    void showTodo(Todo2 todo);

    void showActivities(List<TodoReference> activityList);

    void confirmDelete();
    void closeDetail();
    void pickTargetBinder();
    void showForwarded();
    void showMoved();
    void clearIds();
}
