// Stand-in for RecyclerStickyHeaderView (com.github.TellH, JitPack only, not served): one row of the list.
package tellh.com.stickyheaderview_rv.adapter;

public abstract class DataBean {
    /** The layout of this row; also its view type, which picks the ViewBinder. */
    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    /** True for rows that stay pinned at the top while the rows below them scroll. */
    public boolean shouldSticky() {
        return false;
    }
}
