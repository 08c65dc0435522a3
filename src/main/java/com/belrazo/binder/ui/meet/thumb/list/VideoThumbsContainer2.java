/*
 * Holds the video thumbnail area in one of three modes: a single CollapsedVideoView, a
 * VideoThumbsContainer whose ThumbsListView holds every roster, or a restore button alone. It
 * keeps its own roster list and presenter, updates them through addRoster, updateRoster and
 * removeRoster, and forwards each change to whichever child exists. The switchTo methods tear down
 * the other children before building the new one. viewMode remembers the mode, so setVisibility
 * can rebuild it after the children are dropped on hide. Shown and hidden events from the list and
 * the collapsed view, plus roster clicks, are passed on to one ContainerItemListener.
 */
package com.belrazo.binder.ui.meet.thumb.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.thumb.item.CollapsedVideoView;
import com.belrazo.binder.ui.meet.thumb.item.VideoThumbItem;
import com.belrazo.binder.ui.meet.video.VideoRoster;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;

import java.util.ArrayList;
import java.util.List;

public class VideoThumbsContainer2 extends FrameLayout implements AdapterView.OnItemClickListener, CollapsedVideoView.CollapsedClickListener, ThumbsListView.ThumbsListItemListener {
    private static final String TAG = VideoThumbsContainer2.class.getSimpleName();

    public enum ViewMode {
        EXPAND_MODE(0),
        COLLAPSED_MODE(1),
        MINIMIZED_MODE(2); // minimize mode

        private int value;
        ViewMode(int value) {
            this.value = value;
        }
    };

    /**
     * The restore icon width, shared by every instance; 0 means it is not loaded yet (see
     * getRestoreIconSize).
     */
    private static int restoreIconSize;

    /**
     * Null until setVideoWindowMode is called; null counts as neither normal nor presenting in the
     * checks below.
     */
    private VideoWindowMode windowMode;
    /**
     * Each show method sets this, so it names the last mode built; setVisibility rebuilds from it.
     */
    private ViewMode viewMode = ViewMode.COLLAPSED_MODE;

    private ImageView restoreButton;
    private CollapsedVideoView collapsedView;
    private VideoThumbsContainer expandedView;
    /**
     * The same list object is handed to the expanded ThumbsListView, so both hold one roster list.
     */
    private List<VideoRoster> rosters = new ArrayList<VideoRoster>();

    private VideoRoster presenterRoster;

    private ContainerItemListener itemChangedListener;

    public interface ContainerItemListener extends ThumbsListView.ThumbsListItemListener {
        void onRosterClicked(VideoRoster roster);
    }

    public void setOnItemChangedListener(ContainerItemListener listener) {
        this.itemChangedListener = listener;
    }

    /**
     * With no rosters yet, the single-roster check fails, so a collapsed view is always built here
     * and then hidden.
     */
    public VideoThumbsContainer2(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        // before return to collapsed Mode
        switchToCollapseMode();
        collapsedView.setVisibility(GONE);
    }


    private boolean isPresenterMode() {
        return windowMode == VideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * Builds a new container on each call, lays it out at this view's current size and fills its
     * list from rosters.
     */
    private void showExpandedView() {
        viewMode = ViewMode.EXPAND_MODE;
        expandedView = new VideoThumbsContainer(getContext());
        expandedView.setOnItemListener(this);
        expandedView.setOnItemClickListener(this);
        expandedView.setOnItemChangedListener(this);
        addView(expandedView);
        expandedView.layout(0, 0, this.getWidth(), this.getHeight());
        expandedView.getThumbsListView().setRosters(rosters);
    }

    private void showCollapsedView() {
        viewMode = ViewMode.COLLAPSED_MODE;
        collapsedView = new CollapsedVideoView(getContext());
        collapsedView.setOnVideoThumbItemListener(this);
        // The expand icon is hidden only when presenting with two or fewer rosters.
        if (windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                collapsedView.showExpandIcon();
            } else
                collapsedView.hideExpandIcon();
        } else {
            collapsedView.showExpandIcon();
        }
        collapsedView.setMinimizeIconVisible(true);
        // In presenting mode the presenter choice is shown; otherwise getCollapsedRoster is used,
        // which can be null.
        if (isPresenterMode()) {
            VideoRoster presenter = getPresenterModeItem();
            collapsedView.setRoster(presenter);
            Log.w(TAG, "is presenter Mode presenter=" + presenter);
        } else {
            collapsedView.setRoster(getCollapsedRoster());
        }
        collapsedView.layout(0, 0, this.getWidth(), this.getHeight());
        addView(collapsedView);
        // The collapsed view is reported with onItemShown once it is shown; removeCollapsedView
        // reports onItemHidden when it goes.
        if (itemChangedListener != null)
            itemChangedListener.onItemShown(collapsedView);

    }

    /**
     * Builds a new button on each call; its visibility is left to updateRestoreButton, which
     * switchToMinimizedMode calls next.
     */
    private void showRestoreButton() {
        viewMode = ViewMode.MINIMIZED_MODE;
        restoreButton = new ImageView(getContext());
        restoreButton.setId(R.id.iv_video_restore);
        restoreButton.setImageResource(R.drawable.video_thumbs_restore);

        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL; // place right
        addView(restoreButton);
        restoreButton.setLayoutParams(lps);
        restoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapseMode();
            }
        });
    }

    /**
     * Setting the same mode does nothing. Entering presenting mode always rebuilds the collapsed
     * view, replacing any expanded list or restore button; leaving it only refreshes the collapsed
     * view when that mode is current.
     */
    public void setVideoWindowMode(VideoWindowMode mode) {
        Log.w(TAG, "setVideoWindowMode mode=" + mode);
        if (windowMode != mode) {
            windowMode = mode;
            if (!isPresenterMode()) {
                if (ViewMode.COLLAPSED_MODE == viewMode)
                    updateCollapsedView();
            } else {
                if (collapsedView != null) {
                    removeCollapsedView();
                }
                switchToCollapseMode();
            }
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * The listener hears onItemHidden after the view leaves the layout, and the field is cleared
     * so later checks treat that view as gone.
     */
    private void removeCollapsedView() {
        if (collapsedView != null) {
            removeView(collapsedView);
            if (itemChangedListener != null)
                itemChangedListener.onItemHidden(collapsedView);
            collapsedView.setVisibility(GONE);
            collapsedView = null;
        }
    }

    private void removeRestoreButton() {
        if (restoreButton != null) {
            removeView(restoreButton);
            restoreButton.setImageBitmap(null);
            restoreButton = null;
        }
    }

    /**
     * The child check keeps a container that was never attached from being cleared or removed.
     */
    private void removeExpandedView() {
        if (expandedView != null && indexOfChild(expandedView) != -1) {
            // Clearing the list first makes it report onItemHidden for every thumbnail it still
            // holds before the view is dropped.
            expandedView.getThumbsListView().setRosters(null);
            removeView(expandedView);
            expandedView = null;
        }
    }

    /**
     * Acts only when there is not exactly one roster or the window is presenting; with one roster
     * in normal mode the current views stay, so a restore click then does nothing.
     */
    private void switchToCollapseMode() {
        Log.w(TAG, "switchToCollapseMode");
        if (ViewMode.MINIMIZED_MODE == viewMode) {

        }
        if (!isSingleRoster() || windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            removeExpandedView();
            removeRestoreButton();
            showCollapsedView();
            requestLayout();
        }
    }

    /**
     * The collapsed view and list are torn down first, so their items are reported hidden before
     * the button appears.
     */
    private void switchToMinimizedMode() {
        removeCollapsedView();
        removeExpandedView();
        showRestoreButton();
        updateRestoreButton();
        requestLayout();
    }

    /**
     * Tears down the collapsed view and button before building a fresh expanded list.
     */
    private void switchToExpandMode() {
        removeCollapsedView();
        removeRestoreButton();
        showExpandedView();
        requestLayout();
    }

    // Return the active roster, returns other if one-on-one, returns null if no roster
    public VideoRoster getActiveRoster() {
        // get the other one if we are in one-on-one
        if (isOneOnOne()) {
            for (VideoRoster r : rosters) {
                if (!r.isMyself()) {
                    return r;
                }
            }
        }

        // Also reached in one-on-one when every roster is me.
        return rosters.size() > 0 ? rosters.get(0) : null;
    }

    /**
     * Picks the roster shown in presenting mode: the presenter if there are three or more rosters
     * or the presenter is not me. Otherwise it takes the first roster that is not me, then the
     * first roster, and returns null when empty.
     */
    public VideoRoster getPresenterModeItem() {
        if (rosters.size() == 0)
            return null;
        // check the other people
        if (presenterRoster != null) {
            // if multi-participant, always return presenterRoster
            // if one-on-one, check if the roster is me
            if (rosters.size() >= 3 || !presenterRoster.isMyself())
                return presenterRoster;
        }

        // Example: rosters me and B, with me as presenter, give B; a list holding only me gives
        // me.
        for (int i = 0; i < rosters.size(); i++) {
            VideoRoster curRoster = rosters.get(i);
            if (!curRoster.isMyself()) {
                return rosters.get(i);
            }
        }

        // else return first one
        return rosters.get(0);

    }

    /**
     * The newest presenter replaces any earlier one. The roster is appended before the list is
     * told, so the shared list already holds it when ThumbsListView looks up its position.
     */
    public void addRoster(VideoRoster roster) {
        if (roster != null) {
            if (roster.isPresenter())
                presenterRoster = roster;
            rosters.add(roster);
            updateRestoreButton();
            updateCollapsedView();
            if (expandedView != null) {
                expandedView.getThumbsListView().addRoster(roster);
            }
        }
    }

    /**
     * Matching entries are updated in place with copyFrom; when none matches, nothing is stored
     * but the views are still refreshed.
     */
    public void updateRoster(VideoRoster roster) {
        if (roster != null) {
            VideoRoster found = null;
            for (int i = 0; i < rosters.size(); i++) {
                if (rosters.get(i).matchesRoster(roster)) {
                    found = rosters.get(i);
                    found.copyFrom(roster);
                    break;
                }
            }
            // presenterRoster takes the stored entry the argument was copied into.
            if (found != null) {
                if (roster.isPresenter())
                    presenterRoster = found;
                else if (presenterRoster == found)
                    presenterRoster = null;
            }
            updateRestoreButton();
            updateCollapsedView();
            if (expandedView != null) {
                // The list gets the argument, not the stored entry; it looks thumbnails up by
                // roster id.
                expandedView.getThumbsListView().updateRoster(roster);
            }
        }
    }

    /**
     * The presenter is cleared by the argument's own flag, before the matching entry is searched
     * for.
     */
    public void removeRoster(VideoRoster roster) {
        if (roster != null) {
            if (roster.isPresenter())
                presenterRoster = null;

            VideoRoster found = null;
            for (int i = 0; i < rosters.size(); i++) {
                if (rosters.get(i).matchesRoster(roster)) {
                    found = rosters.get(i);
                    rosters.remove(found);
                    break;
                }
            }
            if (expandedView != null) {
                // found is null when no roster matched; ThumbsListView.removeRoster then logs and
                // returns.
                expandedView.getThumbsListView().removeRoster(found);
            }
            updateCollapsedView();
            updateRestoreButton();
        }
    }

    public int getRosterCount() {
        return rosters.size();
    }

    /**
     * Only the collapsed view reacts, and only when it shows that roster.
     */
    public void setRosterSize(VideoRoster roster, int width, int height) {
        if (collapsedView != null && collapsedView.isSameRoster(roster)) {
            collapsedView.updateForSize(width, height);
        }
    }

    /**
     * Normal mode hides the button for exactly one roster, presenting mode for none; any other
     * mode leaves its visibility as it is.
     */
    private void updateRestoreButton() {
        if (restoreButton != null) {
            if (windowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
                if (isSingleRoster())
                    restoreButton.setVisibility(GONE);
                else
                    restoreButton.setVisibility(VISIBLE);
            } else if (windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                if (getRosterCount() > 0)
                    restoreButton.setVisibility(VISIBLE);
                else
                    restoreButton.setVisibility(GONE);

            }
        }
    }

    private void updateCollapsedView() {
        if (collapsedView != null) {
            // Example: two rosters in normal mode keep it visible and one roster hides it; with no
            // window mode set it stays visible whatever the count.
            if ((getRosterCount() <= 1 && windowMode == VideoWindowMode.kAVVideoWindowModeNormal) ||
                    getRosterCount() == 0 && windowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                collapsedView.setVisibility(GONE);
            } else {
                collapsedView.setVisibility(VISIBLE);
                if (isPresenterMode()) {
                    collapsedView.setRoster(getPresenterModeItem());
                    // Presenting with fewer than three rosters hides the expand icon, matching
                    // showCollapsedView's check of more than two.
                    if (rosters.size() < 3)
                        collapsedView.hideExpandIcon();
                    else
                        collapsedView.showExpandIcon();
                } else {
                    collapsedView.showExpandIcon();
                    VideoRoster curCollapsedRoster = collapsedView.getRoster();
                    Log.d(TAG, "updateCollapseView set to roster=" + getCollapsedRoster());
                    Log.d(TAG, "updateCollapseView current Collapsed roster=" + curCollapsedRoster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }

            // A started roster reports onItemShown, otherwise onItemHidden. A hidden view, or
            // one with no roster, reports nothing.
            if (this.itemChangedListener != null && collapsedView.getRoster() != null && collapsedView.getVisibility() == VISIBLE) {
                if (collapsedView.getRoster().isStarted()) {
                    this.itemChangedListener.onItemShown(collapsedView);
                } else {
                    this.itemChangedListener.onItemHidden(collapsedView);
                }
            }
        }
    }

    /**
     * Returns the first inactive roster when there are two or more; with one roster, or when all
     * are active, it returns null.
     */
    private VideoRoster getCollapsedRoster() {
        if (getRosterCount() > 1) {
            for (VideoRoster roster : rosters) {
                if (!roster.isActive()) {
                    return roster;
                }
            }
        }
        return null;
    }

    public boolean isSingleRoster() {
        return rosters.size() == 1;
    }

    /**
     * True only for exactly two rosters with at least one of them me.
     */
    public boolean isOneOnOne() {
        boolean hasMyself = false;
        for (VideoRoster roster : rosters) {
            if (roster.isMyself()) {
                hasMyself = true;
            }
        }
        return hasMyself && rosters.size() == 2;
    }

    /**
     * Example with items 100 wide and 350 suggested: 3 fit, so 2 rosters give 200 and 5 rosters
     * give the full 350. Without a list or a collapsed view, the restore icon width plus 30 is
     * used, as in onMeasure.
     */
    public int measureWidth(int suggestWidth) {
        int measuredWidth = 0;
        if (suggestWidth == 0) {
            measuredWidth = 0;
        } else if (expandedView != null) {
            int itemWidth = VideoThumbItem.getItemViewWidth();
            int visibleCount = suggestWidth / itemWidth;
            if (visibleCount >= rosters.size())
                measuredWidth = rosters.size() * itemWidth;
            else
                measuredWidth = suggestWidth;
        } else if (collapsedView != null) {
            measuredWidth = collapsedView.getExpectedWidth();
        } else {
            int extWidth = 30;
            measuredWidth = getRestoreIconSize() + extWidth;
        }
        return measuredWidth;
    }

    public int getExpectedHeight() {
        // Checked in the same order as onMeasure: restore button, then collapsed view, else one
        // thumbnail height.
        if (indexOfChild(restoreButton) != -1) { // minimize mode
            return getRestoreIconSize();
        } else if (indexOfChild(collapsedView) != -1) { // collapse model
            return collapsedView.getExpectedHeight();
        } else { // expand mode
            return VideoThumbItem.getItemViewHeight();
        }
    }

    /**
     * Shown and hidden events from the thumbnail list are passed on unchanged.
     */
    @Override
    public void onItemHidden(VideoThumbItem videoItem) {
        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden(videoItem);
        }
    }

    @Override
    public void onItemShown(VideoThumbItem videoItem) {
        if (itemChangedListener != null) {
            itemChangedListener.onItemShown(videoItem);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Restore mode is 30 wider than the icon, and collapsed mode takes the collapsed view's
        // expected size; only expanded mode lets FrameLayout measure.
        if (indexOfChild(restoreButton) != -1) {
            int size = getRestoreIconSize();
            setMeasuredDimension(size + 30, size);
        } else if (indexOfChild(collapsedView) != -1) {
            setMeasuredDimension(collapsedView.getExpectedWidth(), collapsedView.getExpectedHeight());
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in local coordinates, so sizes come from the edges, not from l and
        // t.
        int viewWidth = r - l;
        int viewHeight = b - t;
        if (indexOfChild(expandedView) != -1) {
            expandedView.layout(0, 0, viewWidth, viewHeight);
        }

        if (indexOfChild(collapsedView) != -1) {
            // The collapsed view is right-aligned: a width of 400 with an expected width of 150
            // puts it from 250 to 400.
            l = viewWidth - collapsedView.getExpectedWidth();
            collapsedView.layout(l, 0, viewWidth, viewHeight);
        }

        if (indexOfChild(restoreButton) != -1) {
            l = viewWidth - getRestoreIconSize();
            // Example: a height of 60 and an icon of 40 give a top of 10; the button's bottom edge
            // stays at the full height.
            t = (viewHeight - getRestoreIconSize()) / 2;
            restoreButton.layout(l, t, viewWidth, viewHeight);
        }

    }

    /**
     * Hiding removes every child, reporting the collapsed view and thumbnails hidden; showing
     * again rebuilds the mode stored in viewMode from scratch, removing any leftover view first so
     * none is added twice.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            // remove all
            removeCollapsedView();
            removeExpandedView();
            removeRestoreButton();
        } else { // Back to this VISIBLE
            if (viewMode  == ViewMode.COLLAPSED_MODE) {
                if (collapsedView != null)
                    removeCollapsedView();
                // In normal mode with one roster, switchToCollapseMode does nothing, so the view
                // reappears empty.
                switchToCollapseMode();
            } else if (viewMode == ViewMode.EXPAND_MODE){
                if (expandedView != null)
                    removeExpandedView();
                switchToExpandMode();
            } else {
                if (restoreButton != null)
                    removeRestoreButton();
                switchToMinimizedMode();
            }
        }

        super.setVisibility(visibility);
    }

    /**
     * Forwards the roster of a tapped thumbnail from the expanded list as a roster click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "position=" + position + " view=" + view);
        if (itemChangedListener != null) {
            VideoThumbItem item = (VideoThumbItem) view;
            if (item != null)
                itemChangedListener.onRosterClicked(item.getRoster());
        }
    }

    @Override
    public void onCollapseClick() {
        // --> collapse the videos
        switchToCollapseMode();
    }

    @Override
    public void onMinimizeClick() {
        // to minimize, hide all
        switchToMinimizedMode();
    }

    @Override
    public void onExpandClick() {
        // to expand model
        switchToExpandMode();
    }

    @Override
    public void onItemClicked(VideoThumbItem videoItem) {
        // For 1:1, when click collapsed video, display the other roster on big container
        Log.d(TAG, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + this.isOneOnOne());
        // Only one-on-one calls react: the click is reported, then the collapsed view is rebuilt
        // so it picks its roster again.
        if (isOneOnOne() && videoItem != null && itemChangedListener != null) {
            itemChangedListener.onRosterClicked(videoItem.getRoster());
            removeCollapsedView();
            switchToCollapseMode();
        }

    }

    private static int getRestoreIconSize() {
        if (restoreIconSize == 0) {
            // Reads the bitmap width once and keeps it in the static field; the drawable must be a
            // BitmapDrawable for the cast to succeed.
            restoreIconSize = ((BitmapDrawable) BinderAppDelegate.getDrawable(R.drawable.video_thumbs_restore)).getBitmap().getWidth();
        }
        return restoreIconSize;
    }

}
