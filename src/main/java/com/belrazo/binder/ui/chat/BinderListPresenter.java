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

    void showTitle(String title);

    void showMember(String text, Folder2 folder, String url);

    void showBinderItem(Userboard currentBoard);

    void removeBinderItem(Userboard currentBoard);

    void showTimedItem(String remark, String audioFilePath, long length, String clientMsgId);

    void updateFeedMessage(Feed feed, String message);

    void showFeedDetail(Feed feed, Resource res);

    void onFeedOpened(Feed feed);

    void showGroupList(String url, List<Page2> pages, boolean withOriginalFile);

    void removeMember(String des);

    void onStop();

    void setFeedFlag(Feed feed, boolean flagged);

    void showNameValue(String time, String comment);

    void showNameValue(String path);

    void showFeedFile(Feed feed, String audioFilePath, long length, String resId);

    void onFeedSelected(Feed feed);

    void setFeedEnabled(Feed feed, boolean containResource);

    void showFeedMessage(Feed feed, String msg);

    void showMemberDetail(String url, Resource resource);

    void onStart();

    void onDestroy();

    void showBinder(Todo2 todo);

    boolean isEmpty();

    boolean isEnabled();

    boolean matchesFilter(String shareUrl, String previewUrl, String webUrl);

    boolean hasAction(int source, String childName);

    boolean canEdit(BinderMember user);

    void onFeedUpdated(Feed feed);

    void addBinderItem(Userboard openInBinder);

    void setEmptyState(boolean isHold);

    void onFeedShared(Feed feed);

    void showFeedLink(Feed feed, String sKey, String realUrl, String clientId);
}
