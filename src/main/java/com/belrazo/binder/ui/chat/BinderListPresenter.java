/*
 * Contract for the presenter of a binder's chat screen, bound to a Userboard model and a
 * BinderListView. It covers loading and refreshing feeds, sending text and voice messages,
 * creating to-dos and URL files, joining or starting meets, sharing, downloading and deleting
 * content, loading members, and passing on share results, errors and member profiles.
 */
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
 * The type parameters fix BinderListView as the attached view and Userboard as the model passed
 * in.
 */
public interface BinderListPresenter extends Presenter<BinderListView, Userboard> {
    void setPendingFeed(Feed feed);

    void setPendingPages(List<Page2> pages);

    void refresh();

    void setBinderOff(boolean off);

    void createTodo(String title);

    void createUrlFile(String text, Folder2 folder, String url);

    void joinMeet(Userboard currentBoard);

    void startScheduledMeet(Userboard currentBoard);

    /**
     * Text and voice both go through this signature; clientMsgId is passed in by the caller.
     */
    void sendTextMessage(String remark, String audioFilePath, long length, String clientMsgId);

    void updateFeedMessage(Feed feed, String message);

    void shareResource(Feed feed, Resource res);

    void shareFeed(Feed feed);

    void downloadPages(String url, List<Page2> pages, boolean withOriginalFile);

    void setDescription(String des);

    void onStop();

    void setFeedFlag(Feed feed, boolean flagged);

    /**
     * Overload of createTodo(String) that also carries a comment.
     */
    void createTodo(String title, String comment);

    void startRecording(String path);

    void sendVoiceMessage(Feed feed, String audioFilePath, long length, String resId);

    void deleteFeed(Feed feed);

    /**
     * Overload of deleteFeed(Feed) that takes a containResource flag.
     */
    void deleteFeed(Feed feed, boolean containResource);

    void createTodoFromFeed(Feed feed, String msg);

    void downloadResource(String url, Resource resource);

    void openBinderEmail();

    void loadMembers();

    void setForwardTodo(Todo2 todo);

    boolean isAddFileHandledExternally();

    boolean isEnabled();

    /**
     * The forward methods return a boolean to the caller instead of void.
     */
    boolean forwardShareUrls(String shareUrl, String previewUrl, String webUrl);

    boolean forwardShareError(int errorCode, String errorMessage);

    boolean forwardMemberProfile(BinderMember user);

    void cancelUploading(Feed feed);

    void addBinderItem(Userboard openInBinder);

    void setRecordButtonHeld(boolean isHold);

    void openBotAccountLink(Feed feed);

    void sendBotPostback(Feed feed, String sKey, String realUrl, String clientId);
}
