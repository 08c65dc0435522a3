/*
 * Keeps a filterable list of Userboard items for the binder picker, grouped into two row types:
 * conversations and all others. The comparator puts the source binder first. It then orders items
 * newest first, using the last feed timestamp or, if that is zero, the updated time, and breaks
 * ties by title. BinderFilter takes one snapshot of the full list into allValues on its first run.
 * Later runs filter copies of that snapshot by the adapter's filterPrefix and replace objects in
 * publishResults. Row views come from subclasses that override newView and bindView, since the
 * versions here return null and do nothing.
 */
package com.belrazo.binder.ui.selectbinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BinderListAdapter extends FilterableArrayAdapter {
    private boolean scrolling = false;
    /**
     * Board id of the binder that the comparator pins to the top; when it is null or empty, no
     * binder is pinned.
     */
    private String sourceBinderId;

    public BinderListAdapter(Context context) {
        super(context);
    }

    public void setSourceBinderId(String sourceBinderId) {
        this.sourceBinderId = sourceBinderId;
    }

    /**
     * Call this after the items are added, as SelectBinderFragment.showBinders does, so the source
     * binder and the newest binders lead the list.
     */
    public void sortBinders() {
        super.sort(comparator);
    }

    private Comparator<Userboard> comparator = new Comparator() {

        @Override
        public int compare(Object object, Object object2) {
            return compareBinders((Userboard) object, (Userboard) object2);
        }

        // Returns a negative value when lhs belongs before rhs. The source binder checks come
        // first, so a pinned binder wins before any time is compared.
        public int compareBinders(Userboard lhs, Userboard rhs) {
            int ret = 0;

            if (isSourceBinder(lhs)) {
                // if it is source binder, show it at first.
                return -1;
            }

            if (isSourceBinder(rhs)) {
                // if it is source binder, show it at first.
                return 1;
            }

            // compare with last feed timestamp first
            long lat = lhs.getLastFeedTimestamp() > 0 ? lhs.getLastFeedTimestamp() : lhs.getUpdatedTime();
            long rat = rhs.getLastFeedTimestamp() > 0 ? rhs.getLastFeedTimestamp() : rhs.getUpdatedTime();

            // Larger times sort first. For example, lhs with feed time 0 and updated time 500
            // against rhs with feed time 300 gives 500 > 300, so the result is -1 and lhs comes
            // first.
            if (lat > rat) {
                return -1;
            }
            if (lat < rat) {
                return 1;
            }

            // reach here means the lhs and rhs has same last feed timestamp
            // compare with binder's name
            String ln = BinderUiUtils.getUserBinderTitle(lhs);
            String rn = BinderUiUtils.getUserBinderTitle(rhs);

            // When either title is missing the pair counts as equal, and the order between them is
            // left to the sort.
            if (ln == null || rn == null) {
                return ret;
            }

            return ln.compareToIgnoreCase(rn);
        }
    };

    @Override
    protected boolean matches(Object item) {
        // Matching uses the same title test as BinderFilter, so single-item checks and full
        // filtering agree.
        return matchesFilterPrefix((Userboard) item);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int view_type) {
        return null;
    }


    @Override
    protected void bindView(View view, Context context, int position) {
    }

    public class ViewHolder {
        public TextView titleView;
        public BinderCoverContainer coverView;
        public ImageView accessoryView;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so allValues stays tied to one filter
        // instance.
        if (filter == null) {
            filter = new BinderFilter();
        }
        return filter;
    }

    private class BinderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();
            // The first run copies the current objects into allValues as the full set. Without
            // this, later runs would filter an already filtered list and could never widen the
            // results again.
            if (allValues == null) {
                synchronized (lock) {
                    allValues = new ArrayList(objects);
                }
            }
            // The prefix argument only picks the branch; the match itself reads the adapter's
            // filterPrefix field through matchesFilterPrefix.
            if (prefix != null && prefix.length() != 0) {
                prefix.toString().toLowerCase();
                ArrayList allValues;
                int count;
                // The snapshot is copied under lock and then walked outside it, so the loop never
                // holds the lock.
                synchronized (lock) {
                    allValues = new ArrayList(BinderListAdapter.this.allValues);
                    count = allValues.size();
                }
                ArrayList newValues = new ArrayList();
                for (int i = 0; i < count; i++) {
                    Object value = allValues.get(i);
                    if (matchesFilterPrefix((Userboard) value)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                // An empty prefix restores a copy of the full snapshot.
                ArrayList values;
                synchronized (lock) {
                    values = new ArrayList(BinderListAdapter.this.allValues);
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list. An empty result invalidates the data set instead of just
            // signalling a change.
            objects = (List) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Matches a substring anywhere in the title, lower-cased with the English locale, not only a
     * prefix. For example, filter "pro" matches "My Project". An item with an empty title never
     * matches, even when the filter is empty.
     */
    protected boolean matchesFilterPrefix(Userboard item) {
        String value = BinderUiUtils.getUserBinderTitle(item);
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        if (!TextUtils.isEmpty(filterPrefix)
                && value.toLowerCase(Locale.ENGLISH).indexOf(
                filterPrefix.toString().toLowerCase(Locale.ENGLISH)) == -1) {
            return false;
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is for conversation items, and type 0 is for every other item, including a null
        // item.
        int type = 0;
        Userboard item = (Userboard) super.getItem(position);
        if (item != null && item.isConversation()) {
            type = 1;
        }
        return type;
    }

    private boolean isSourceBinder(Userboard binder) {
        // An empty sourceBinderId short-circuits to false, so no binder is treated as the source.
        return TextUtils.isEmpty(sourceBinderId) ? false : TextUtils.equals(sourceBinderId, binder.getBoardId());
    }
}
