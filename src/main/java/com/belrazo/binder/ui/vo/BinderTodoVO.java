package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Todo2;

public class BinderTodoVO
extends EntityVO {
    public void fromBinderTodo(Todo2 todo2) {
        this.setObjectId(todo2.getObjectId());
        this.setItemId(todo2.getItemId());
    }

    public Todo2 toBinderTodo() {
        Todo2 todo2 = new Todo2();
        todo2.setObjectId(this.getObjectId());
        todo2.setItemId(this.getItemId());
        return todo2;
    }
}
