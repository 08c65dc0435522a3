/*
 * Adds load-more paging to a SwipeRefreshLayout that wraps a ListView. A footer with a text view
 * and a progress bar is inflated at construction and attached to the list by setChildView, which
 * must run before any touch or load call. A pull-up that ends with the list at the footer, or a
 * tap on the footer text, calls the OnLoadListener and shows the progress bar in place of the
 * text. The caller ends the load with setLoading(false), which swaps them back and allows the next
 * load.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class RefreshLayout extends SwipeRefreshLayout {


    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initFooter();
    }

    public RefreshLayout(Context context) {
        this(context, null);
    }

    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_refresh_listview_footer, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.text_more);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_progress_bar);
        // A tap starts a load directly and sets the loading flag, so loadListener must
        // already be set.
        loadMoreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadMoreText != null) {
                    loadMoreText.setVisibility(GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(VISIBLE);
                }
                loading = true;
                loadListener.onLoad();
            }
        });
    }

    /**
     * Only the reference changes. loadMoreText and progressBar still point into the footer built
     * by initFooter, and a footer already added by setChildView stays in the list.
     */
    public void setFooterView (View footerLayout) {
        this.footerView = footerLayout;
    }

    public void setIsTouchEnable(boolean isTouchEnable) {
        touchEnabled = isTouchEnable;
    }

    public void setChildView(ListView mListView) {
        this.listView = mListView;
        listView.addFooterView(footerView);
        footerAdded = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watching here sees each gesture before the list handles it, and the event is always
        // passed on.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                upY = ev.getRawY();
                if (canLoadMore() && touchEnabled) {
                    triggerLoad();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        return isListAtBottom() && !loading && isPullingUp() &&
               loadMoreEnabled;
    }

    private boolean isListAtBottom() {
        // The count and the last visible position include the footer, so with the footer attached
        // the list is at the bottom only when the footer row is the last one visible and its
        // bottom lies within the list's height.
        return listView.getCount() > 0 &&
               listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
               listView.getChildAt(listView.getChildCount() - 1)
                       .getBottom() <= listView.getHeight();
    }

    private boolean isPullingUp() {
        // Raw Y shrinks as the finger moves up: a down at 800 and an up at 770 with a slop of 24
        // gives 30, which counts as a pull.
        return (downY - upY) >= touchSlop;
    }

    private void triggerLoad() {
        // Without a listener nothing happens and the loading flag stays false.
        if (loadListener != null) {
            setLoading(true);
        }
    }

    public void setLoading(boolean loading) {
        if (listView == null) {
            return;
        }
        this.loading = loading;
        if (loading) {
            // Stops any running pull-to-refresh and scrolls to the last row, so the footer's
            // progress bar is on screen while loading.
            if (isRefreshing()) {
                setRefreshing(false);
            }

            listView.setSelection(listView.getAdapter().getCount() - 1);
            loadListener.onLoad();
            if (loadMoreText != null) {
                loadMoreText.setVisibility(GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
        } else {
            // With the recorded positions cleared, a later up event needs a new down before it
            // counts as a pull.
            downY = 0;
            upY = 0;
            if (loadMoreText != null) {
                loadMoreText.setVisibility(VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
        }
    }

    public void setLoadMoreEnable(boolean enabled) {
        // Repeating the current value does nothing, and footerAdded keeps the footer from being
        // added twice when it is enabled again. The list must already be set.
        if (enabled != loadMoreEnabled) {
            loadMoreEnabled = enabled;
            if (loadMoreEnabled) {
                footerView.setVisibility(VISIBLE);
                if (!footerAdded) {
                    listView.addFooterView(footerView);
                }

                footerAdded = true;
            } else {
                footerView.setVisibility(GONE);
                listView.removeFooterView(footerView);
                footerAdded = false;
            }
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private ListView listView;
    private Context context;
    private boolean touchEnabled = true;

    private boolean loading = false;
    private boolean footerAdded = false;

    private final int touchSlop;

    private float downY;
    private float upY;
    private boolean loadMoreEnabled = true;

    private TextView loadMoreText;
    private ProgressBar progressBar;
    private View footerView;
    private OnLoadListener loadListener;

    public interface OnLoadListener {
        void onLoad();
    }
}
