/*
 * Callbacks a presenter uses to drive the binder chat screen: it can show, append, replace or
 * remove feeds, show members, bots and typing, report share, download and copy results, open URLs,
 * meets or the timeline, and toggle the syncing indicator.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface BinderListView extends BaseView {
    /**
     * showFeeds, appendFeeds, replaceFeeds and removeFeeds are the four separate ways a feed list
     * reaches the screen.
     */
    void showFeeds(List<Feed> feeds);

    void appendFeeds(List<Feed> feeds);

    void replaceFeeds(List<Feed> feeds);

    void removeFeeds(List<Feed> feeds);

    void showMembers(List<BinderMember> members);

    void showBots(List<Bot> bots);

    void showMemberTyping(BinderMember member, long time);

    void setWritePermission(boolean hasWritePermission);

    void startRecording(Feed feed);

    void updateFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void onResourceShareFailed(int errorCode, String errorMessage);

    void showFeedInfo(Feed feed, String viewUrl, String pictureUrl, String downloadUrl);

    void onPagesShareFailed(int errorCode, String errorMessage);

    void downloadFile(String downloadUrl, String subPath);

    void onDownloadFailed(int errorCode, String errorMessage);

    void showBinderEmail(String emailAddress);

    /**
     * isCurrentBinder tells the view whether the copy target is the binder already shown.
     */
    void onCopySucceeded(Userboard binder, boolean isCurrentBinder);

    void onCopyFailed();

    void onFileImportClosed();

    void scrollToFeed(Feed feed);

    void openUrl(String url);

    void openMeet(String meetSessionKey);

    void showSyncing();

    void hideSyncing();

    void onRefresh();

    void onMembersChanged();

    void showPendingInvites(int number);

    void showPendingDocuments(int number);

    void openTimeline();

    void onPostbackFailed();
}
