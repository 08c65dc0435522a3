/*
 * Pages a chat's feeds into a list adapter. The backing list is treated as oldest first: a rebuild
 * shows its last 30 entries, and loadMore or isTodoAddOrDelete insert earlier entries above the
 * shown ones. processedCount tracks how many backing entries have been walked, which tells
 * loadMore whether any remain. Each pass drops hidden feeds and feeds past the history limit,
 * reports the limit to the UI settings callback and the chat session listener, and may then pin a
 * type 100 feed on top and stop paging. A shared placeholder feed can sit in the backing list as a
 * time-cutoff marker and is found again by identity.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.FeedState;
import com.belrazo.binder.ui.vo.FeedWrapper;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends ChatFeedAdapter {
    /**
     * A single instance shared by every adapter and compared by reference. decorateFeed gives it
     * its own wrapper type.
     */
    public static Feed placeholderFeed = new Feed();

    /**
     * Counts the backing entries already walked, hidden and limited ones included. Once it reaches
     * the backing size, loadMore stops paging.
     */
    private long processedCount = 0;
    /**
     * Read only by rebuildItems, because loadMore and isTodoAddOrDelete declare a local with the
     * same name. Nothing resets it, so after one rebuild has notified, later rebuilds skip the
     * notification.
     */
    private boolean limitNotified = false;

    /**
     * After setFeeds this field is the caller's own list, so the placeholder insert, add and
     * remove also change that list.
     */
    private List<Feed> feeds = new ArrayList<Feed>();

    public FeedAdapter(Context context, FeedDataSource dataProvider) {
        super(context, dataProvider);
    }

    /**
     * A null list is ignored and the current content is kept. Otherwise the old list is emptied
     * before the new one is adopted, the placeholder may be inserted for oldestPinTime, and the
     * first page is rebuilt.
     */
    public void setFeeds(List<Feed> newFeeds, long oldestPinTime) {
        if (newFeeds == null) {
            return;
        }

        clearFeeds();

        this.feeds = newFeeds;

        if (oldestPinTime > 0) {
            calcSmallAudioWidth(oldestPinTime);
        }

        rebuildItems();
    }

    public void addFeeds(List<Feed> newFeeds) {
        if (newFeeds == null)
            return;

        // Appends only the feeds that are not in the list yet.
        for (final Feed feed : newFeeds) {
            if (containsFeed(feed)) {
                continue;
            }

            // Goes through the overridden add, which also appends the feed to the backing list.
            // Because of that, a duplicate later in the same batch is skipped as well.
            FeedWrapper df = FeedWrapper.of(feed);
            add(df);
            processedCount++;
        }
    }

    /**
     * Removes the feed by equals and rebuilds, which drops any pages loaded with loadMore and
     * shows only the last 30 entries again.
     */
    public void removeFeed(Feed pi) {
        if (pi != null) {
            feeds.remove(pi);
            rebuildItems();
        }
    }

    public void clearFeeds() {
        processedCount = 0;
        if (feeds != null) {
            feeds.clear();
        }
        super.clear();
        super.updateTimeVisibility();
    }

    public boolean containsFeed(Feed feed) {
        return feeds != null ? feeds.contains(feed) : false;
    }

    /**
     * Returns the 1-based position counted from the end, so the newest entry gives 1. In a list of
     * 100, index 55 gives 45. The scan stops at the first null entry, and -1 means the item was
     * not found.
     */
    public int findFeedPosition(String itemId) {
        if (feeds != null) {
            for (int i = 0; i < feeds.size(); i++) {
                final Feed feed = feeds.get(i);
                if (feed == null) {
                    break;
                }
                if (feed != null && TextUtils.equals(feed.getItemId(), itemId)) {
                    return feeds.size() - i;
                }
            }
        }
        return -1;
    }

    public int findPlaceholderIndex() {
        int index = -1;

        for (int i = 0; i < getCount(); i++) {
            final FeedWrapper df = getItem(i);
            if (df.getFeed() == placeholderFeed) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Finds the placeholder in the backing list, taking the last match because the loop has no
     * break, then runs enough 30-entry pages to reach it. With 100 entries, 30 shown and the
     * placeholder at index 10, that is ceil(60 / 30) = 2 loadMore calls. The adapter position is
     * then looked up again and may still be -1.
     */
    public int ensureFeedVisible() {
        int index = findPlaceholderIndex();
        if (index == -1) {
            // place holder is not visible, make it visible first
            int total = feeds.size();
            for (int i = 0; i < total; ++i) {
                Feed feed = feeds.get(i);
                if (feed == placeholderFeed) {
                    index = i;
                }
            }

            int curShowingCount = super.getCount();
            int showMoreCount = (int) Math.ceil((double) (total - curShowingCount - index) / 30.0);
            while (showMoreCount-- > 0) {
                loadMore();
            }

            notifyDataSetChanged();

            index = findPlaceholderIndex();
        }

        return index;
    }

    /**
     * Inserts the next older entries above the shown ones, keeping backing order and starting at
     * adapter position 0.
     */
    public void loadMore() {
        int curShowingCount = super.getCount();
        int total = feeds.size();

        long limitedTime = UsageLimits.getHistoryLimitTime();

        boolean limitNotified = false;
        int insertPos = 0;

        // When every entry has been walked, the method only checks whether the oldest entry is
        // past the history limit. If it is, the limit is reported again on each call. A
        // single-entry list is not checked.
        if (total <= processedCount) {
            boolean sholdShowTip = false;
            if (total > 1) {
                Feed lastFeed = feeds.get(0);
                sholdShowTip = isExpired(lastFeed, limitedTime);
            }
            long boardHistoryMax = UsageLimits.getBoardHistoryMax();
            if (sholdShowTip) {
                if (MeetUiSettings.getUserActionExceededCallback() != null) {
                    MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                }

                ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
                if (chatSession != null && chatSession.getEventListener() != null) {
                    chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                            (int) (boardHistoryMax / 86400));
                }
            }
            return;
        } else if (total < curShowingCount + 30) { // the rest part is less than 30
            for (int i = 0; i < total - curShowingCount; ++i) {
                processedCount++;
                Feed feed = feeds.get(i);
                if (isHidden(feed)) {
                    continue;
                } else if (isLimited(feed, limitedTime)) {
                    if (!limitNotified) {
                        long boardHistoryMax = UsageLimits.getBoardHistoryMax();
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                            limitNotified = true;
                        }

                        ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                                .getChatSession();
                        if (chatSession != null && chatSession.getEventListener() != null) {
                            chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                                    (int) (boardHistoryMax / 86400));
                            limitNotified = true;
                        }
                    }
                    continue;
                }

                FeedWrapper df = decorateFeed(feed);
                super.insert(df, insertPos++);
            }
        } else {
            for (int i = 0; i < 30; ++i) {
                processedCount++;
                // A full page is the 30 entries just before the shown ones. With 100 entries and
                // 30 shown, that is indices 40 to 69.
                Feed feed = feeds.get(total - curShowingCount - 30 + i);
                if (isHidden(feed)) {
                    continue;
                } else if (isLimited(feed, limitedTime)) {
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();

                    // The local flag limits the report to once per call. It becomes true only when
                    // a callback or a session listener actually received the report.
                    if (!limitNotified) {
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                            limitNotified = true;
                        }

                        ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                                .getChatSession();
                        if (chatSession != null && chatSession.getEventListener() != null) {
                            chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                                    (int) (boardHistoryMax / 86400));
                            limitNotified = true;
                        }
                    }

                    continue;
                }

                FeedWrapper df = decorateFeed(feed);
                super.insert(df, insertPos++);
            }
        }

        // After a report with entries still unwalked, the oldest entry goes on top only if it is
        // type 100, and this insert skips the isHidden check. processedCount then jumps to the
        // backing size, so further calls take the first branch.
        if (limitNotified && processedCount < total) {
            Feed feed = feeds.get(0);
            if (feed.getType() == 100) {
                FeedWrapper df = decorateFeed(feed);
                super.insert(df, 0);
            }

            processedCount = feeds.size();
        }

        super.updateTimeVisibility();
    }

    /**
     * The placeholder is wrapped through ofType with type 16, and every other feed uses the
     * default wrapper.
     */
    private FeedWrapper decorateFeed(Feed feed) {
        FeedWrapper df;
        if (feed == placeholderFeed) {
            df = FeedWrapper.ofType(placeholderFeed, 16);
        } else {
            df = FeedWrapper.of(feed);
        }
        return df;
    }

    /**
     * Loads the entries between the shown ones and the entry at ofPosition, counted from the end
     * as findFeedPosition counts. With 100 entries, 30 shown and ofPosition 45, it loads 15
     * entries, indices 55 to 69. Nothing happens when ofPosition is at most the shown count.
     * Filtering, reporting and the type 100 rule match loadMore.
     */
    public void isTodoAddOrDelete(int ofPosition) {
        if (ofPosition != -1) {
            int curShowingCount = super.getCount();
            int total = feeds.size();

            boolean limitNotified = false;
            long limitedTime = UsageLimits.getHistoryLimitTime();
            int loadMoreCount = ofPosition - curShowingCount;
            int insertPos = 0;
            for (int i = 0; i < loadMoreCount; ++i) {
                processedCount++;
                FeedWrapper df = decorateFeed(feeds.get(total - curShowingCount - loadMoreCount + i));
                if (isHidden(df.getFeed())) {
                    continue;
                } else if (isLimited(df.getFeed(), limitedTime)) {
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();

                    if (!limitNotified) {
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                            limitNotified = true;
                        }

                        ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                                .getChatSession();
                        if (chatSession != null && chatSession.getEventListener() != null) {
                            chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                                    (int) (boardHistoryMax / 86400));
                            limitNotified = true;
                        }
                    }

                    continue;
                }

                super.insert(df, insertPos++);
            }
            if (limitNotified && processedCount < total) {
                Feed feed = feeds.get(0);
                if (feed.getType() == 100) {
                    FeedWrapper df = decorateFeed(feed);
                    super.insert(df, 0);
                }

                processedCount = feeds.size();
            }
            super.updateTimeVisibility();
        }
    }

    /**
     * Rebuilds from scratch: it shows every entry when there are 1 to 30, the last 30 when there
     * are more, and nothing when the list is empty. Resetting processedCount to zero means
     * loadMore later continues just before this window.
     */
    private void rebuildItems() {
        super.clear();
        processedCount = 0;
        super.updateTimeVisibility();
        int total = feeds.size();
        long limitedTime = UsageLimits.getHistoryLimitTime();
        boolean limitHit = false;
        if (total > 0 && total < 31) { // less than 30
            for (final Feed feed : feeds) {
                processedCount++;

                if (isHidden(feed)) {
                    continue;
                } else if (isLimited(feed, limitedTime)) {
                    // Records that this rebuild met a limited feed, even when the notification was
                    // skipped because the field was already set.
                    limitHit = true;
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();
                    if (!limitNotified) {
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                            limitNotified = true;
                        }

                        ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                                .getChatSession();
                        if (chatSession != null && chatSession.getEventListener() != null) {
                            chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                                    (int) (boardHistoryMax / 86400));
                            limitNotified = true;
                        }
                    }
                    continue;
                }

                super.add(decorateFeed(feed));
            }
        } else if (total > 30) {
            for (int i = total - 30; i < total; ++i) {
                processedCount++;
                Feed feed = feeds.get(i);
                if (isHidden(feed)) {
                    continue;
                } else if (isLimited(feed, limitedTime)) {
                    limitHit = true;
                    long boardHistoryMax = UsageLimits.getBoardHistoryMax();

                    if (!limitNotified) {
                        if (MeetUiSettings.getUserActionExceededCallback() != null) {
                            MeetUiSettings.getUserActionExceededCallback().onHistoryLimitExceeded(boardHistoryMax);
                            limitNotified = true;
                        }

                        ChatSessionImpl chatSession = ChatClientImpl.getInstance()
                                .getChatSession();
                        if (chatSession != null && chatSession.getEventListener() != null) {
                            chatSession.getEventListener().onMessageHistoryBeyondPermission(chatSession,
                                    (int) (boardHistoryMax / 86400));
                            limitNotified = true;
                        }
                    }

                    continue;
                }
                super.add(decorateFeed(feed));
            }

        }

        // Same top-feed rule as loadMore, but driven by a limited feed in this rebuild and the
        // limitNotified field.
        if (limitHit && limitNotified && processedCount < total) {
            final Feed feed = feeds.get(0);
            if (feed.getType() == 100) {
                super.insert(decorateFeed(feed), 0);
            }
            processedCount = feeds.size();
        }

        super.updateTimeVisibility();
    }

    /**
     * The customized UI config is read on every call, and type 100 feeds are hidden only while
     * creation feeds are disabled there.
     */
    private boolean isHidden(Feed feed) {
        boolean enableCreation = MeetUiSettings.getCustomizeUIConfig().getChatOptions().binderCreationFeedEnabled;
        if (!enableCreation && feed.getType() == 100)
            return true;
        else
            return false;
    }

    /**
     * Null, the placeholder and any timestamp of zero or below never count as expired.
     */
    private boolean isExpired(Feed feed, long limitedTime) {
        return feed != null && feed != placeholderFeed && feed.getTimestamp() > 0 && feed.getTimestamp() < limitedTime;
    }

    /**
     * Type 100 feeds are never limited, even when expired.
     */
    private boolean isLimited(Feed feed, long limitedTime) {
        return isExpired(feed, limitedTime) && feed.getType() != 100;
    }

    /**
     * Also appends the feed to the backing list, so feeds added this way survive later rebuilds. A
     * null wrapper is still passed to the base adapter.
     */
    @Override
    public void add(FeedWrapper decoratedFeed) {
        if (decoratedFeed != null) {
            feeds.add(decoratedFeed.getFeed());
        }
        super.add(decoratedFeed);
        super.updateTimeVisibility();
    }

    /**
     * The cutoff is oldestPinTime, moved later to the history limit time when that is later. The
     * placeholder goes right after the newest entry older than the cutoff. With timestamps 10, 20,
     * 30, 40 and cutoff 25, the backward scan stops at 20 and the list becomes 10, 20,
     * placeholder, 30, 40. If the newest entry is older than the cutoff, nothing is inserted. If
     * no entry is older, the placeholder goes first.
     */
    private void calcSmallAudioWidth(long oldestPinTime) {
        if (oldestPinTime == 0) {
            return;
        }

        long expiredTime = UsageLimits.getHistoryLimitTime();
        if (expiredTime > oldestPinTime) {
            oldestPinTime = expiredTime;
        }

        int index = feeds.size() - 1;
        for (; index >= 0; --index) {
            Feed feed = feeds.get(index);
            if (feed == null || feed.getTimestamp() < oldestPinTime) {
                break;
            }
        }

        if (index < feeds.size() - 1) {
            feeds.add(index + 1, placeholderFeed);
        }
    }

    /**
     * In 10, 20, placeholder, 30, 40 the result is 2. It is -1 when the placeholder is absent.
     */
    public int getIndexFromEnd() {
        int index = feeds.indexOf(placeholderFeed);
        if (index >= 0) {
            index = feeds.size() - feeds.indexOf(placeholderFeed) - 1;
        }

        return index;
    }

    /**
     * Matches by reference and updates every shown wrapper of that feed, without notifying the
     * adapter.
     */
    public void updateFeedState(Feed feed, FeedState state) {
        int count = super.getCount();

        for (int i = 0; i < count; i++) {
            final FeedWrapper df = super.getItem(i);
            if (df != null && feed == df.getFeed()) {
                df.setState(state);
            }
        }
    }

    /**
     * Returns a separate list, and only the first placeholder occurrence is removed from it.
     */
    public List<Feed> getFeedsWithoutPlaceholder() {
        List<Feed> list = new ArrayList<Feed>();
        list.addAll(feeds);
        if (list.contains(placeholderFeed)) {
            list.remove(placeholderFeed);
        }

        return list;
    }

    /**
     * Removes the wrapper from the shown items only. The feed stays in the backing list and can
     * come back on a later rebuild.
     */
    public void removeItem(FeedWrapper df) {
        remove(df);
        notifyDataSetChanged();
    }

    public void refreshFeed(Feed editFeed) {

        int index = feeds.indexOf(editFeed);
        if (index >= 0) {
            // Assumes the shown items are the last entries of the backing list. With 100 entries,
            // 30 shown and index 95, the position is 95 - 69 = 26. A new wrapper is inserted
            // there, and no existing item is removed here.
            int position = index - (feeds.size() - (getCount() + 1));
            FeedWrapper df = decorateFeed(editFeed);
            super.insert(df, position);
            super.updateTimeVisibility();
        }

    }

}
