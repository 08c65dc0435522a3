/*
 * Wraps the list view built by the parent fragment in a SwipeRefreshLayout, so a pull-down gesture
 * calls onRefresh, which subclasses override. The layout decides whether the gesture belongs to
 * the list by calling canChildScrollUp, which checks the fragment's list view through canScrollUp.
 * The swipeRefreshLayout field is set only in onCreateView, so setRefreshing works only after the
 * view exists.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.R;

public abstract class BaseSwipeListFragment<T> extends FileBrowserFragment<T> implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // The container must be non-null, because its context is used to build the wrapper.
        swipeRefreshLayout = new ListSwipeRefreshLayout(container.getContext());
        swipeRefreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The wrapper, not the parent's view, becomes the fragment's root view.
        return swipeRefreshLayout;
    }

    public void setRefreshing(boolean refreshing) {
        // Before onCreateView has run the field is still null, so a call here would throw.
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Does nothing here, so a pull on a subclass that doesn't override this leaves the spinner
     * running until setRefreshing(false) is called.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Return whether the list view can scroll up.
     */
    private static boolean canScrollUp(ListView listView) {
        // Direction -1 asks about scrolling upward. On older APIs the list counts as scrolled if
        // the first visible row is past 0, or if row 0's top lies above the top padding (top -5
        // with padding 0 gives true). An empty list gives false.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            return (listView.getChildCount() > 0)
                    && (listView.getFirstVisiblePosition() > 0
                    || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    private class ListSwipeRefreshLayout extends SwipeRefreshLayout {
        public ListSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            ListView listView = getListView();
            // A hidden list reports it can't scroll up, which leaves the layout free to start the
            // refresh gesture.
            if (listView.getVisibility() == View.VISIBLE) {
                return canScrollUp(listView);
            } else {
                return false;
            }
        }
    }
}
