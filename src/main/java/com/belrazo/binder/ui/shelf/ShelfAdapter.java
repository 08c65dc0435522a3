package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.vo.ShelfItem;

import java.util.Comparator;
import java.util.List;

/**
 * The categories tab: one row per shelf, its title over a horizontal strip of the shelf's binders
 * drawn by BinderShelfAdapter. Tapping a binder opens it.
 */
public class ShelfAdapter extends ObjectListAdapter<ShelfItem> {

    /**
     * Favorites (type 4) and recent (5) first, then pinned (2), default (0), common (3) and
     * archived (1); categories of one type follow their sequence.
     */
    private static final Comparator<ShelfItem> SHELF_ORDER = new Comparator<ShelfItem>() {
        private final int[] rankOfType = {3, 5, 2, 4, 0, 1};

        @Override
        public int compare(ShelfItem lhs, ShelfItem rhs) {
            int l = rank(lhs), r = rank(rhs);
            if (l != r) {
                return l < r ? -1 : 1;
            }
            long ls = sequence(lhs), rs = sequence(rhs);
            return ls < rs ? -1 : (ls == rs ? 0 : 1);
        }

        private int rank(ShelfItem item) {
            int type = item.getType();
            return type >= 0 && type < rankOfType.length ? rankOfType[type] : rankOfType.length;
        }

        private long sequence(ShelfItem item) {
            Category2 category = item.getShelfObject();
            return category != null ? category.getSequence() : 0;
        }
    };

    private static class ShelfRowHolder {
        TextView titleView;
        LinearLayout bindersView;
        BinderShelfAdapter binders;
    }

    public ShelfAdapter(Context context) {
        super(context);
    }

    public void sortShelves() {
        super.sort(SHELF_ORDER);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ShelfRowHolder holder = new ShelfRowHolder();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);

        holder.titleView = new TextView(context);
        row.addView(holder.titleView);

        HorizontalScrollView strip = new HorizontalScrollView(context);
        holder.bindersView = new LinearLayout(context);
        holder.bindersView.setOrientation(LinearLayout.HORIZONTAL);
        strip.addView(holder.bindersView);
        row.addView(strip);

        holder.binders = new BinderShelfAdapter(context);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View view, final Context context, int position) {
        ShelfItem shelf = getItem(position);
        ShelfRowHolder holder = (ShelfRowHolder) view.getTag();

        String title = shelf.getTitle();
        List<Userboard> binders = shelf.getShelfList();
        int count = binders != null ? binders.size() : 0;
        holder.titleView.setText(String.format("%s (%d)", title != null ? title : "", count));

        holder.bindersView.removeAllViews();
        holder.binders.setNotifyOnChange(false);
        holder.binders.clear();
        if (binders != null) {
            holder.binders.addAll(binders);
        }
        for (int i = 0; i < holder.binders.getCount(); i++) {
            final Userboard binder = holder.binders.getItem(i);
            View cell = holder.binders.getView(i, null, holder.bindersView);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToUserBinder(context, binder);
                }
            });
            holder.bindersView.addView(cell);
        }
    }
}
