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
    public boolean hasMoreFeeds();

    public void openBinder(Userboard binder);

    public void leaveBinder(Userboard binder);

    public void deleteBinder(Userboard binder);

    public void loadMoreFeeds();

    public void markAllRead();

    public void loadAllFeeds();

    public void jumpToFeed(String feedId);

    public void searchFeeds(String filter, String token);

    public boolean isMyself(BinderMember me);

    public boolean canInvokeApp(String appId, String namespace, String func);

    public void openFeedApp(Feed feed, String appId, String appPageId, String shareId);

    /**
     * The boolean setters take the target state. A call with true sets it and a call with false
     * clears it, so the view needs no separate undo methods.
     */
    public void setBookmarked(boolean bookmarked);

    public void setTyping(boolean typing);

    public void retryFeed(Feed feed);

    public void addTodo(Todo2 todo);

    public void sendInvitation(String email, Resource invitation);

    public boolean hasUnreadFeeds();

    public void attachResource(Feed feed, Resource resource);

    public void copyToFolder(String binder, Folder2 target, String binderId);

    public void setFeedResolved(Feed feed, boolean resolved);

    public void setFeedFlagged(Feed feed, boolean flagged);

    public void clearDraft();

    public boolean canAccessResource(int resourceType, String parentId);

    public void inviteByEmail(String email, String fullName, long orgId, String pageId);

    public void uploadFeedFile(Feed feed, String fileName, long fileSize, String pageId);

    /**
     * pages is the full set to share, with href as a single link for them.
     */
    public void sharePages(String href, List<Page2> pages, boolean finished);

    public void loadResource(String resourceId);

    public void updateFeedSubject(Feed feed, String subject);

    public void openFeedPage(Feed feed, String pageId);

    public void deletePages(List<Page2> pages);

    public void deleteFeed(String feedId);

    public void removeFeed(Feed feed);

    public void copyFeed(Feed feed);

    /**
     * Paired with unpinFeed. ActionPopupMenu labels its pin item from Feed.isPinned, so the caller
     * chooses which of these two to invoke.
     */
    public void pinFeed(Feed feed);

    public void unpinFeed(Feed feed);
}
