/*
 * Receives a page's feed list and its later additions, updates and removals, notice that a voice
 * comment was sent, and the members offered for mentions.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface PageCommentView extends BaseView {
    void showFeeds(List<Feed> feeds);

    void showAddedFeeds(List<Feed> feeds);

    void showUpdatedFeeds(List<Feed> feeds);

    void showRemovedFeeds(List<Feed> feeds);

    void onVoiceCommentSent();

    void showMentionedPeople(List<BinderMember> people);
}
