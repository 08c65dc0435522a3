/*
 * Callbacks the comment presenter uses to show the feed list and the mention candidates.
 */
package com.belrazo.binder.ui.todo.detail.activity;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface CommentView extends BaseView {
    void showFeeds(List<Feed> feeds);
    void showMembers(List<BinderMember> members);
}
