package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View callbacks for the binder chat list.
 */
public interface BinderListView extends BaseView {
    void showFeeds(List<Feed> feeds);

    void appendFeeds(List<Feed> feeds);

    void replaceFeeds(List<Feed> feeds);

    void removeFeeds(List<Feed> feeds);

    void showMembers(List<BinderMember> members);

    void showQuestions(List<Bot> bots);

    void showMemberTime(BinderMember member, long time);

    void setProgress(boolean hasWritePermission);

    void startRecording(Feed feed);

    void updateFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void showTitleFor(int errorCode, String errorMessage);

    void showFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void showStatus(int errorCode, String errorMessage);

    void showFeedFile(String downloadUrl, String subPath);

    void showCountTitle(int errorCode, String errorMessage);

    void showBinderEmail(String emailAddress);

    void onBinderJoinedInfo(Userboard binder, boolean isCurrentBinder);

    void onEmpty();

    void onResume2();

    void scrollToFeed(Feed feed);

    void showError3(String url);

    void openMeet(String meetSessionKey);

    void onShow();

    void onHide();

    void onRefresh();

    void onMembersChanged();

    void showPendingInvites(int number);

    void showPendingDocuments(int number);

    void openLiveMeet();

    void onPostbackFailed();
}
