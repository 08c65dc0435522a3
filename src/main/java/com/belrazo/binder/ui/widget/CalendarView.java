package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of day items with one selected item. The screen creates the item holders; the
 * strip binds them with the selected position, scrolls a chosen item to its start and reports
 * each new selection and each touch.
 */
public class CalendarView<T> extends RecyclerView {

    public interface OnItemSelectListener {
        void onItemSelect(int position);

        ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    public interface OnListTouchListener {
        void onListTouch(View v, MotionEvent event);
    }

    private final List<T> items = new ArrayList<T>();
    private final LinearLayoutManager layoutManager;
    private final ItemAdapter adapter = new ItemAdapter();
    private OnItemSelectListener viewHolderInterface;
    private OnListTouchListener touchListener;
    private int selectPosition = -1;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setViewHolderInterface(OnItemSelectListener viewHolderInterface) {
        this.viewHolderInterface = viewHolderInterface;
    }

    public void setListener(OnListTouchListener listener) {
        this.touchListener = listener;
    }

    public void setDatas(List<T> datas) {
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    public int getFirstItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public void scrollToItem(int position) {
        select(position);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void smoothScrollToItem(int position) {
        select(position);
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    /**
     * Only a change of selection is reported, so a listener that scrolls the strip back to the
     * same item does not loop.
     */
    private void select(int position) {
        if (position < 0 || position >= items.size() || position == selectPosition) {
            return;
        }
        selectPosition = position;
        adapter.notifyDataSetChanged();
        if (viewHolderInterface != null) {
            viewHolderInterface.onItemSelect(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onListTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ClickableViewHolder> {

        @Override
        public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewHolderInterface.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder holder, int position) {
            holder.bindItem(items.get(position), position, selectPosition);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
