package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationCallbacks extends TodoDetailFragment.TodoLoadListener {

    void setBinderObject(Binder2 binder);

    void setBinder(Userboard binder);

    void requestPermissions(String[] permissions, int requestCode);

    void onTodoUpdated(Todo2 todo);
}
