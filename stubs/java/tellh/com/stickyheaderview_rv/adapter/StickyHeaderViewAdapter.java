// Stand-in for RecyclerStickyHeaderView (com.github.TellH, JitPack only, not served): a RecyclerView adapter whose rows are DataBeans bound by registered ViewBinders.
package tellh.com.stickyheaderview_rv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<? extends DataBean> displayList;
    private final List<ViewBinder> binders = new ArrayList<>();

    public StickyHeaderViewAdapter(List<? extends DataBean> displayList) {
        this.displayList = displayList != null ? displayList : new ArrayList<DataBean>();
    }

    public StickyHeaderViewAdapter registerItemType(ViewBinder binder) {
        binders.add(binder);
        return this;
    }

    /** Replaces the rows and redraws the list. */
    public void refresh(List<? extends DataBean> newList) {
        displayList = newList != null ? newList : new ArrayList<DataBean>();
        notifyDataSetChanged();
    }

    public List<? extends DataBean> getDisplayList() {
        return displayList;
    }

    private ViewBinder binderFor(int layoutId) {
        for (ViewBinder binder : binders) {
            if (binder.getItemLayoutId(this) == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("No ViewBinder registered for layout " + layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        return displayList.get(position).getItemLayoutId(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        binderFor(getItemViewType(position)).bindView(this, (ViewBinder.ViewHolder) holder, position, displayList.get(position));
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }
}
