/*
 * Shows a horizontally scrolling strip of video thumbnails, one VideoThumbItem per roster, laid
 * out side by side without using an adapter. Rosters come in through setRosters, addRoster,
 * updateRoster and removeRoster, which keep a cache keyed by roster id, add or remove children in
 * layout and request a new layout. Touch events go only to a GestureDetector: a drag moves nextX,
 * a fling starts the Scroller and a down stops it. Each onLayout clamps nextX to 0..maxScrollX and
 * shifts every child by its difference from currentX. It reposts itself while the Scroller runs,
 * and once the Scroller is finished it tells listeners which items have their centre on screen.
 */
package com.belrazo.binder.ui.meet.thumb.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.thumb.item.VideoThumbItem;
import com.belrazo.binder.ui.meet.video.VideoRoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbsListView extends AdapterView<ListAdapter> {
    private static final String TAG = ThumbsListView.class.getSimpleName();

    /**
     * Only initView assigns this field, so a tap on the child at index i reports position i.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * The scroll position the children are currently laid out for; onLayout sets it to nextX after
     * shifting them.
     */
    protected int currentX;
    /**
     * The target scroll position: drags add to it, a running Scroller overwrites it, and onLayout
     * clamps it to 0..maxScrollX before use.
     */
    protected int nextX;
    /**
     * The total thumbnail width minus the view width, or 0 when everything fits, so a strip that
     * fits cannot scroll.
     */
    private int maxScrollX = 0;
    protected Scroller scroller;
    private GestureDetector gestureDetector;

    private OnItemClickListener itemClickListener;

    public void setOnItemChangedListener(ThumbsListItemListener itemListener) {
        this.itemListener = itemListener;
    }

    ThumbsListItemListener itemListener;

    /**
     * The left edge of the first child; each layout adds currentX minus nextX, so it falls as the
     * strip scrolls forward.
     */
    private int displayOffset = 0;
    /**
     * Holds one thumbnail view per roster id; addRoster checks it, so a second add with the same
     * id creates no extra child.
     */
    private Map<String,View> viewCache = new HashMap<String, View>();
    private List<VideoRoster> rosterList = new ArrayList<VideoRoster>();
    /**
     * The right edge from the previous onLayout, compared there to decide whether children must be
     * remeasured.
     */
    private int lastWidth = 0;
    /**
     * Set by the first drag event and cleared in onScrollEnded, so onScrollStarted fires once per
     * drag.
     */
    private boolean scrolling = false;
    private int selectedPosition = -1;

    public ThumbsListView(Context context) {
        super(context);
        initView();
    }


    public interface ThumbsScrollListener {
        void onScrollStarted();
        void onScrollFinished();
    }

    private ThumbsScrollListener scrollListener;

    public void setOnVideoListViewListener(ThumbsScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ThumbsListItemListener {
        public void onItemHidden(VideoThumbItem videoItem);
        public void onItemShown(VideoThumbItem videoItem);
    }

    /**
     * Replaces the whole strip: the given list object itself becomes rosterList, then each roster
     * goes through addRoster, which finds its child position with indexOf in that list.
     */
    public void setRosters(List<VideoRoster> videoRosters) {
        // Every current child is reported with onItemHidden before all of them are removed.
        if (rosterList.size() > 0) {
            viewCache.clear();
            for (int i = 0; i < this.getChildCount(); i++) {
                if (itemListener != null)
                    itemListener.onItemHidden((VideoThumbItem) this.getChildAt(i));
            }
            this.removeAllViewsInLayout();
        }
        // Passing null leaves an empty strip after the old children are hidden and removed.
        rosterList = videoRosters != null ? videoRosters : new ArrayList<VideoRoster>();
        if (rosterList != null)
            for (VideoRoster roster : rosterList) {
                addRoster(roster);
            }
    }

    /**
     * Assumes every thumbnail has the width of the first child: 4 rosters of 120 in a 300 wide
     * view give 4 × 120 − 300 = 180.
     */
    private void updateMaxScroll() {
        if (rosterList.size() > 0 && this.getChildCount() > 0) {
            int maxX = rosterList.size() * getChildAt(0).getMeasuredWidth();
            if (maxX > this.getWidth())
                maxScrollX = maxX - this.getWidth();
            else
                maxScrollX = 0;
        } else maxScrollX = 0;
    }

    /**
     * viewPos is only logged; each call builds a fresh VideoThumbItem with wrap_content size.
     */
    protected View createView(int viewPos) {
        Log.d(TAG, "newView position=" + viewPos);
        View convertView = new VideoThumbItem(getContext());
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(lps);
        return convertView;
    }

    public void addRoster(VideoRoster roster) {
        int increasedWidth = 0;
        View vFound = viewCache.get(roster.getRosterId());
        if (vFound == null) {
            // The child index is the roster's index in rosterList; attachView skips the view when
            // that index exceeds the current child count, though the view stays cached.
            int position = rosterList.indexOf(roster);
            VideoThumbItem child = (VideoThumbItem) createView(position);
            viewCache.put(roster.getRosterId(), child);
            // attachView measures the child before setRoster runs, so increasedWidth is the width
            // measured at that point.
            attachView(child, position);
            child.setRoster(roster);
            increasedWidth = child.getMeasuredWidth();
        } else {
            increasedWidth = vFound.getMeasuredWidth();
        }
        // A roster already cached uses the width of its cached view.
        // Otherwise 5 rosters of 100 in a 300 wide view give 200.
        maxScrollX = rosterList.size() * increasedWidth;
        if (maxScrollX > this.getWidth())
            maxScrollX = maxScrollX - this.getWidth();
        else
            maxScrollX = 0;
        refreshLayout();
    }

    /**
     * Rosters without a cached view are ignored; the lookup is by roster id, so the argument need
     * not be the stored object.
     */
    public void updateRoster(VideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        VideoThumbItem child = (VideoThumbItem) (viewCache.get(roster.getRosterId()));
        if (child != null) {
            child.setRoster(roster);
            refreshLayout();
        }
    }

    /**
     * Instead of being recomputed, the limit drops by this one thumbnail's width and is floored at
     * 0.
     */
    public void removeRoster(VideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }
        View child = viewCache.get(roster.getRosterId());
        if (child != null) {
            maxScrollX -= child.getMeasuredWidth();
            if (maxScrollX < 0) maxScrollX = 0;
            viewCache.remove(roster.getRosterId());
            // The item is reported with onItemHidden before it leaves the layout.
            if (itemListener != null)
                itemListener.onItemHidden((VideoThumbItem) child);
            removeViewInLayout(child);
            refreshLayout();
        }
    }


    /**
     * Posted from onLayout while the Scroller runs, so each frame takes the next fling offset.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    private void refreshLayout() {
        invalidate();
        requestLayout();
    }

    /**
     * Field initializers, gestureListener included, run before the constructor body, so the
     * listener exists when the detector is built here.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxScrollX = 0;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The adapter methods do nothing: content comes only through setRosters, addRoster,
     * updateRoster and removeRoster.
     */
    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {

    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Only records the position for getSelectedItemPosition; nothing is scrolled or redrawn.
     */
    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;

    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child sizes and the limit are recomputed whenever r changes, including the first layout.
        if (lastWidth != r) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.AT_MOST));
            }
            updateMaxScroll();
        }
        lastWidth = r;

        // computeScrollOffset advances a running fling; its current x replaces nextX and overrides
        // any drag distance.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            nextX = scrollx;
        }

        if (nextX < 0) {
            nextX = 0;
            stopScrolling();
        }

        // Example: with maxScrollX 200, a target of 230 becomes 200 and the fling stops.
        if (nextX > maxScrollX) {
            nextX = maxScrollX;
            stopScrolling();
        }

        // Example: currentX 50 and nextX 80 give dx −30, which moves every child 30 pixels left.
        int dx = currentX - nextX;
        Log.d(TAG, "onLayout currentX=" + currentX + " mNextX=" + nextX + " dx=" + dx);
        layoutChildren(dx);

        currentX = nextX;
        // The Scroller is also finished on a plain relayout, so onScrollEnded and its listener
        // calls run after drags, flings and roster changes alike.
        if (!scroller.isFinished()) {
            post(scrollRunnable);
        } else {
            Log.w(TAG, "onLayout scroll is finished");
            onScrollEnded();
        }
    }

    private void onScrollEnded() {
        Log.d(TAG, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex=" + rightViewIndex + " adapter=" + rosterList.size() + " viewCnt=" + getChildCount());
        scrolling = false;
        if (scrollListener != null) {
            scrollListener.onScrollFinished();
        }

        if (itemListener == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            VideoThumbItem item = (VideoThumbItem) this.getChildAt(i);
            int itemHalfWidth = item.getWidth() / 2;
            // An item counts as visible only when its centre lies strictly inside the view. With
            // width 300, a 100 wide item at left 250 has its centre at 300 and is reported
            // hidden. Visible items get onItemShown.
            if (item.getRight() - itemHalfWidth > 0 && item.getLeft() + itemHalfWidth < this.getWidth()) {
                itemListener.onItemShown(item);
            } else {
                itemListener.onItemHidden(item);
            }
        }
    }

    /**
     * Falls back to match_parent parameters when the view has none; children are measured with
     * this view's current size as the upper bound, which is 0 before the view is laid out.
     */
    private void attachView(View viewToAttach, int viewPos) {
        ViewGroup.LayoutParams params = viewToAttach.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (viewPos <= getChildCount()) {
            addViewInLayout(viewToAttach, viewPos, params, true);
            viewToAttach.measure(MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.AT_MOST));
        }
    }

    /**
     * Places children edge to edge from displayOffset at top 0, each at its measured size, so
     * order in the child list is order on screen.
     */
    private void layoutChildren(int dx) {
        if (getChildCount() > 0) {
            int left;
            displayOffset += dx;
            left = displayOffset;
            Log.d(TAG, "TAG mDisplayOffset=" + displayOffset);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * All touches go to the gesture detector and none reach the children, so taps are resolved by
     * hit-testing in onSingleTapConfirmed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * The velocity is negated because a finger moving left (negative velocity) must raise the
     * scroll position; the fling is bounded by 0 and maxScrollX.
     */
    protected boolean onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (ThumbsListView.this) {
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDownGesture(MotionEvent e) {
        stopScrolling();
        return true;
    }

    /**
     * Stops a fling at its current position; a relayout is requested only when a scroll listener
     * is set.
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
        if (scrollListener != null) {
            requestLayout();
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return ThumbsListView.this.onDownGesture(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return ThumbsListView.this.onFlingGesture(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which moves the content forward.
            synchronized (ThumbsListView.this) {
                nextX += (int) distanceX;
            }
            if (!scrolling) {
                scrolling = true;
                if (scrollListener != null) scrollListener.onScrollStarted();
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);

                // The first child whose bounds hold the tap wins; the tap is consumed even when no
                // listener is set or nothing is hit.
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (itemClickListener != null) {
                        int position = leftViewIndex + 1 + i;
                        itemClickListener.onItemClick(ThumbsListView.this, child, position, position);
                        selectedPosition = position;
                        requestLayout();
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only logs; the default result is returned.
            boolean bRet = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return bRet;
        }
    };
}
