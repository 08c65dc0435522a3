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
    /**
     * Receives the numeric error code and message of a failed request, unchanged.
     */
    public void onRequestFailed(int errorCode, String errorMsg);

    public void showFeeds(List<Feed> feedList);

    public void appendFeeds(List<Feed> feedList);

    public void refreshFeeds(List<Feed> feedList);

    public void removeFeeds(List<Feed> feedList);

    public void openFeedFile(Feed feed, String fileId, String title, String thumbUrl);

    public void openFeedLink(Feed feed, String fileId, String title, String url);

    public void openPage(String fileName, String pageId);

    public void updateMember(BinderMember member, long time);

    public void showLoading(boolean loading);

    public void updateFeed(Feed feed);

    public void onBinderCopied(int position, String copyBinderId);

    public void onBinderMoved(int position, String moveBinderId);

    public void openNote(String noteId);

    public void scrollToFeed(Feed feed);

    public void scrollToBottom();

    public void refreshHeader();

    public void showProgress();

    public void hideProgress();

    public void showMembers(List<BinderMember> members);

    public void showBots(List<Bot> bots);

    public void onBinderClosed();

    public void onBinderDeleted();

    /**
     * showToast and showAlert take string resource ids. showMessage and showSuccess take text that
     * is already resolved.
     */
    public void showToast(int stringResId);

    public void showAlert(int stringResId);

    public void onMemberLeft();

    public void showSuccess(String successMessage);

    public void showEmptyView();

    public void showMessage(String message);

    public void updateBinder(Userboard binder, boolean disableTool);
}
