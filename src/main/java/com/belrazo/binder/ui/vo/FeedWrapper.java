/*
 * Wraps a Feed with a view type code and flags that a list reads when drawing it. The constructor
 * calls resolveViewType once, which picks the code from the feed type, its first page and its
 * resource, and may also set showingDetail. isPendingPage, and through it isPlayable and
 * isShowable, read that flag, so they reflect the decision made at construction. ofType replaces
 * the code afterwards but keeps the flag as resolved. Read state and resource status codes then
 * decide isShowable.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
/**
 * 包装 Feed 对象
 */
public class FeedWrapper {
    private Feed feed;
    /**
     * Stays -1 when the feed is null or its type matches no case and it is not a file feed.
     */
    private int viewType;
    /**
     * Set only from outside through setState; nothing here derives it.
     */
    private FeedState state;

    private boolean showing;
    private boolean showingDetail;
    private int pageNumber = -1;

    private Object payload = null;

    public FeedWrapper(Feed feed) {
        showing = false;
        this.showingDetail = false;
        this.feed = feed;
        resolveViewType();
    }

    public Feed getFeed() {
        return this.feed;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isPinned() {
        return (feed != null && feed.isPinned());
    }

    public boolean isMine() {
        return (feed != null && feed.isSelfActor());
    }

    /**
     * A comment without media.
     */
    public boolean isTextOnly() {
        ChatMessage msg = feed != null ? feed.getComment() : null;
        return msg != null && !msg.hasMediaFile();
    }

    /**
     * Resets viewType to -1 first so an unmatched type never keeps an older value; only the
     * 200/201/240 branch touches showingDetail.
     */
    private void resolveViewType() {
        viewType = -1;
        if (feed != null) {
            int type = feed.getType();
            switch (type) {
                case 100: {
                    // The flag is read only here at construction, so toggling it later does not
                    // change wrappers that already exist.
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                        viewType = 14;
                    } else {
                        viewType = 18;
                    }
                    break;
                }

                case 260: {
                    if (hasMediaComment()) {
                        viewType = 15;
                    } else {
                        viewType = 2;
                    }
                    break;
                }

                case 101:
                case 250:
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                case 701:
                case 703: {
                    viewType = 3;
                    break;
                }

                case 270: {
                    viewType = 4;
                    break;
                }

                case 200:
                case 201:
                case 240: {
                    // Only 200 and 201 look at the subtype; subtype 6 gives view type 3 and
                    // returns at once, skipping the page checks so showingDetail stays false.
                    if (type == 200 || type == 201) {
                        int subtype = FeedTextUtils.getFeedSubtype(feed);
                        switch (subtype) {
                            case 6:
                                viewType = 3;
                                return;
                        }
                    }

                    // Checks run in priority order: visual page content, then an unsupported
                    // non-image resource, then a link page (60) or note page (20), and otherwise
                    // 8; a type 201 feed never matches 60 or 20 because getFirstPageType only
                    // reads pages for 200 and 240.
                    final Page2 page = feed.getFirstPage();
                    if (page != null && page.hasVisualContent()) {
                        viewType = 5;
                        showingDetail = true;
                    } else if (isUnsupportedFile() && !isImage()) {
                        viewType = 4;
                        showingDetail = true;
                    } else if (isLinkPageFeed(feed)) {
                        viewType = 7;
                    } else if (isNotePageFeed(feed)) {
                        viewType = 12;
                    } else {
                        viewType = 8;
                        // Page types 10 or 50, or any attached resource, mark the row as detail;
                        // otherwise showingDetail stays false and isPendingPage can never be true.
                        if (page != null && (page.getPageType() == 10 || page.getPageType() == 50)) {
                            showingDetail = true;
                        } else if (feed.getResource() != null) {
                            showingDetail = true;
                        }
                        break;
                    }
                    break;
                }

                case 230: {
                    viewType = 6;
                    break;
                }

                case 102: {
                    // A comment with a media file gives 0, anything else gives 1, which
                    // isPendingComment then reports as pending.
                    if (isCommentCompleted()) {
                        viewType = 0;
                    } else {
                        viewType = 1;
                    }
                    break;
                }

                case 600:
                case 601:
                case 602:
                case 603:
                case 604:
                case 605:
                case 606:
                case 607:
                case 608:
                case 609:
                case 610: {
                    viewType = 11;
                    break;
                }
                case 1100: {
                    viewType = 20;
                    break;
                }

                case 1110: {
                    viewType = 21;
                    break;
                }

                case 1200:
                case 1201:
                case 1202: {
                    viewType = 22;
                    break;
                }

                case 1210:
                case 1211: {
                    viewType = 23;
                    break;
                }

                case 900: {
                    viewType = 17;
                    break;
                }

                case 300: {
                    viewType = 10;
                    break;
                }

                case 271:
                case 272:
                case 700:
                case 702:
                    viewType = 18;
                    break;

                case 1000:
                case 1010: {
                    viewType = 19;
                    break;
                }

                default: {
                    // Unlisted types become 9 only for file feeds; all others keep -1.
                    if (feed.isFileFeed()) {
                        viewType = 9;
                    }
                    break;
                }
            }
        }
    }

    private boolean isLinkPageFeed(Feed feed) {
        if (getFirstPageType(feed) == 60) {
            return true;
        }
        return false;
    }

    private boolean isNotePageFeed(Feed feed) {
        if (getFirstPageType(feed) == 20) {
            return true;
        }
        return false;
    }

    // 仅对 200 和 240 类型的 Feed 取首页的页面类型，其余返回 1
    private int getFirstPageType(Feed feed) {
        // The default 1 equals neither 60 nor 20, so a feed of another type, or one with no first
        // page, never counts as a link or note page.
        int pageType = 1;
        if (feed != null) {
            if (200 == feed.getType() || 240 == feed.getType()) {
                final Page2 firstPage = feed.getFirstPage();
                if (firstPage != null) {
                    pageType = firstPage.getPageType();
                }
            }
        }
        return pageType;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * Only view type 10 can be marked showing; any other type stores false whatever the argument.
     */
    public void setShowing(boolean isShowing) {
        if (viewType == 10) {
            this.showing = isShowing;
        } else {
            this.showing = false;
        }
    }

    /**
     * Assumes a non-null feed. No resource means false; a resource with an empty name has no
     * extension and counts as unsupported. The extension is lower-cased before the lookup, so
     * "Doc.PDF" is checked as "pdf".
     */
    public boolean isUnsupportedFile() {
        Resource res = feed.getResource();
        if (res != null) {
            String ext = null;
            String resName = res.getName();
            if (!TextUtils.isEmpty(resName)) {
                ext = FileUtils.getExtension(resName).toLowerCase();
            }
            if (ext == null || !FileUtils.isSupportedFileType(ext)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCommentCompleted() {
        boolean result = false;
        if (feed != null) {
            ChatMessage msg = feed.getComment();
            if (msg != null && msg.hasMediaFile()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same test as isCommentCompleted; the 260 branch uses this private copy while the 102 branch
     * uses the public one.
     */
    private boolean hasMediaComment() {
        boolean result = false;
        if (feed != null) {
            ChatMessage msg = feed.getComment();
            if (msg != null && msg.hasMediaFile()) {
                result = true;
            }
        }
        return result;
    }

    public boolean isPendingComment() {
        return viewType == 1;
    }

    /**
     * True only when resolveViewType set showingDetail and the feed is unread, so feeds outside
     * the 200/201/240 branch are never pending pages.
     */
    public boolean isPendingPage() {
        return (showingDetail && isUnread());
    }

    private boolean isUnread() {
        return (feed != null && !feed.isRead());
    }

    public int getFeedType() {
        if (null == feed) {
            return 0;
        }
        return feed.getType();
    }

    /**
     * A null feed counts as deleted, as does type 603.
     */
    public boolean isDeleted() {
        return (feed == null || feed.getType() == 603);
    }

    public FeedState getState() {
        return state;
    }

    public void setState(FeedState state) {
        this.state = state;
    }

    public static FeedWrapper of(Feed feed) {
        return new FeedWrapper(feed);
    }

    /**
     * The constructor resolves first, so showingDetail keeps the resolved result while viewType
     * becomes the given code; setShowing and isPendingComment then follow the new code.
     */
    public static FeedWrapper ofType(Feed feed, int type) {
        FeedWrapper decoratedFeed = new FeedWrapper(feed);
        decoratedFeed.viewType = type;
        return decoratedFeed;
    }

    /**
     * A null list gives an empty list; a null element gives a wrapper whose view type is -1.
     */
    public static List<FeedWrapper> ofList(List<Feed> feeds) {
        List<FeedWrapper> decoratedFeeds = new ArrayList<FeedWrapper>();
        if (null != feeds) {
            for (Feed feed : feeds) {
                decoratedFeeds.add(of(feed));
            }
        }
        return decoratedFeeds;
    }

    /**
     * 判断该 Feed 是否带有 itemId 非空的资源
     */
    public boolean hasResource() {
        Resource resource = getFeed().getResource();
        // A resource whose itemId is null or empty is treated the same as no resource at all.
        if (resource == null || (resource != null && StringUtils.isEmpty(resource.getItemId()))) {
            return false;
        }
        return true;
    }

    /**
     * Called only from isShowable after hasResource is true, so there the three checks reduce to
     * status 40, status 30, or a zip name or status 50.
     */
    private boolean needsDownload() {
        return isDocumentFile() || isImage() || isArchive();
    }


    private boolean isDocumentFile() {
        return (hasResource() && getFeed().getResource().getStatus() == 40);
    }

    private boolean isImage() {
        // Also true when there is no usable resource, not just for status 30.
        return (!hasResource() || getFeed().getResource().getStatus() == 30);
    }

    private boolean isArchive() {
        // Starts true, so a feed without a usable resource counts as an archive. With a resource
        // it turns false only when the name has no ".zip" anywhere (case-insensitive) and the
        // status is not 50: "x.ZIP" stays true, "a.pdf" with status 40 becomes false.
        boolean archive = true;
        if (hasResource()) {
            String resName = getFeed().getResource().getName();
            if ((resName == null || resName.toLowerCase().indexOf(".zip") == -1) && getFeed().getResource().getStatus() != 50) {
                archive = false;
            }
        }

        return archive;
    }


    /**
     * 判断该 Feed 是否可以展示
     */
    public boolean isShowable() {
        // A read feed is always showable. With a resource the result is needsDownload, so "a.pdf"
        // with status 20 is not showable. Without one it falls to isPlayable.
        if (getFeed().isRead()) {
            return true;
        }

        if (hasResource()) {
            return needsDownload();
        }

        return isPlayable();
    }

    /**
     * 根据资源状态判断是否可以播放
     */
    private boolean isPlayable() {
        // Without a resource the only blocker is a pending page. The status branch accepts 10, 20,
        // 30 and 40, but isShowable never reaches it because it calls this only when hasResource
        // is false.
        boolean playable = true;
        if (!hasResource()) {
            if (isPendingPage()) {
                playable = false;
            }
        } else {
            int status = getFeed().getResource().getStatus();
            playable = status == 10 || status == 20
                    || status == 30 || status == 40;
        }

        return playable;
    }
}
