package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Presenter contract for the binder chat list. As with MemberRequestsPresenter, the second
 * Presenter type, here Userboard, is the argument type of start.
 */
public interface BinderListPresenter extends Presenter<BinderListView, Userboard> {
    void setPendingFeed(Feed feed);

    void setPendingPages(List<Page2> pages);

    void refresh();

    void setLoading(boolean loading);

    void createTodo(String title);

    void createUrlFile(String text, Folder2 folder, String url);

    void joinMeet(Userboard currentBoard);

    void startScheduledMeet(Userboard currentBoard);

    void sendTextMessage(String remark, String audioFilePath, long length, String clientMsgId);

    void updateFeedMessage(Feed feed, String message);

    void showFeedDetail(Feed feed, Resource res);

    void onFeedOpened(Feed feed);

    void showGroupList(String url, List<Page2> pages, boolean withOriginalFile);

    void setDescription(String des);

    void onStop();

    void setFeedFlag(Feed feed, boolean flagged);

    void createTodo(String title, String comment);

    void startRecording(String path);

    void sendVoiceMessage(Feed feed, String audioFilePath, long length, String resId);

    void deleteFeed(Feed feed);

    void deleteFeed(Feed feed, boolean containResource);

    void createTodoFromFeed(Feed feed, String msg);

    void showMemberDetail(String url, Resource resource);

    void openBinderEmail();

    void loadMembers();

    void setForwardTodo(Todo2 todo);

    boolean isEmpty();

    boolean isEnabled();

    boolean matchesFilter(String shareUrl, String previewUrl, String webUrl);

    boolean hasAction(int source, String childName);

    boolean canEdit(BinderMember user);

    void cancelUploading(Feed feed);

    void addBinderItem(Userboard openInBinder);

    void setEmptyState(boolean isHold);

    void onFeedShared(Feed feed);

    void showFeedLink(Feed feed, String sKey, String realUrl, String clientId);
}
