// Stand-in for RecyclerStickyHeaderView (com.github.TellH, JitPack only, not served): wraps a RecyclerView and pins the last sticky row above the list.
package tellh.com.stickyheaderview_rv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class StickyHeaderView extends FrameLayout {

    /** Told the adapter position of the first visible row each time it changes. */
    public interface OnHeaderSelectListener {
        void onHeaderSelect(int position);
    }

    private RecyclerView recyclerView;
    private final FrameLayout headerContainer;
    private RecyclerView.ViewHolder headerHolder;
    private int headerPosition = RecyclerView.NO_POSITION;
    private int firstVisible = RecyclerView.NO_POSITION;
    private OnHeaderSelectListener listener;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            update();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            headerPosition = RecyclerView.NO_POSITION;
            post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    };
    private RecyclerView.Adapter observedAdapter;

    public StickyHeaderView(Context context) {
        this(context, null);
    }

    public StickyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
    }

    public void setListener(OnHeaderSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                attach((RecyclerView) getChildAt(i));
                break;
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (recyclerView == null && child instanceof RecyclerView) {
            attach((RecyclerView) child);
        }
    }

    private void attach(RecyclerView rv) {
        recyclerView = rv;
        rv.addOnScrollListener(scrollListener);
        if (headerContainer.getParent() == null) {
            addView(headerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void update() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || !(recyclerView.getAdapter() instanceof StickyHeaderViewAdapter)) {
            return;
        }
        StickyHeaderViewAdapter adapter = (StickyHeaderViewAdapter) recyclerView.getAdapter();
        if (observedAdapter != adapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            observedAdapter = adapter;
            adapter.registerAdapterDataObserver(dataObserver);
        }
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (first != firstVisible) {
            firstVisible = first;
            if (listener != null && first != RecyclerView.NO_POSITION) {
                listener.onHeaderSelect(first);
            }
        }
        List<? extends DataBean> rows = adapter.getDisplayList();
        int sticky = RecyclerView.NO_POSITION;
        for (int i = Math.min(first, rows.size() - 1); i >= 0; i--) {
            if (rows.get(i).shouldSticky()) {
                sticky = i;
                break;
            }
        }
        if (sticky == RecyclerView.NO_POSITION) {
            headerContainer.removeAllViews();
            headerHolder = null;
            headerPosition = sticky;
            return;
        }
        if (sticky != headerPosition) {
            int viewType = adapter.getItemViewType(sticky);
            if (headerHolder == null || headerHolder.getItemViewType() != viewType) {
                headerHolder = adapter.createViewHolder(headerContainer, viewType);
                headerContainer.removeAllViews();
                headerContainer.addView(headerHolder.itemView);
            }
            adapter.bindViewHolder(headerHolder, sticky);
            headerPosition = sticky;
        }
        // The next sticky row pushes the pinned one up as it reaches the top.
        float offset = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int pos = recyclerView.getChildAdapterPosition(child);
            if (pos > sticky && pos < rows.size() && rows.get(pos).shouldSticky()) {
                int headerHeight = headerContainer.getHeight();
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                break;
            }
        }
        headerContainer.setTranslationY(offset);
    }
}
