package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * Implemented by AssigneeListFragment. Each showMembers call replaces the whole list.
 */
public interface AssigneeView extends BaseView {
    /**
     * Add assignee list to view
     *
     * @param members assignable members
     */
    void showMembers(List<Contact> members);
}
