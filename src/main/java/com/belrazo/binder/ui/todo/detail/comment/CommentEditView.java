/*
 * View contract for the note editor, adding a call that closes the screen.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.ui.base.BaseView;

public interface CommentEditView extends BaseView {

    void close();
}
