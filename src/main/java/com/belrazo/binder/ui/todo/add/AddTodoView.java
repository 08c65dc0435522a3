package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Declares nothing of its own; the add screen uses only BaseView.
 */
public interface AddTodoView extends BaseView {

}
