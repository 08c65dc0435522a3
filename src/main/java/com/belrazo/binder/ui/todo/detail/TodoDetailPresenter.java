package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.base.Presenter;

public interface TodoDetailPresenter extends Presenter<TodoDetailView, Todo2> {

    /**
     * Events carrying a different start-from tag are ignored by the implementation.
     */
    void setStartFromTag(int startFromTag);

    void setDueDate(long dueDate);

    void moveTodo(TodoReference refs);

    void updateName(String newName);

    void completeTodo(boolean isCompleted);

    void setRemindMe(long reminderInterval);

    void flagTodo(boolean isFlagged);

    void setMoveMode(boolean moving);

    void onDeleteClick();

    void deleteTodo();

}
