/*
 * Adapts a list of Userboard items into rows for picking a binder. One shared sentinel item
 * becomes a view-all row instead. newView inflates either the view-all layout or the binder row
 * layout and stores a ViewHolder as the view's tag. bindView then fills the binder row's cover and
 * title from the item at that position. setBinders replaces the whole content.
 */
package com.belrazo.binder.ui.binderselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.common.ObjectListAdapter;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.util.List;

public class BinderListAdapter extends ObjectListAdapter<Userboard> {
    /**
     * A sentinel that is matched by reference. Only this exact instance gets the view-all row; any
     * other Userboard, even a blank one, is drawn as a binder.
     */
    public static final Userboard VIEW_ALL = new Userboard();

    private boolean removeFromContacts;

    public static class ViewHolder {
        public Userboard binder;
        public BinderCoverContainer coverView;
        public TextView titleView;
        public ImageView accessoryView;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        bindRow(view, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resId) {
        Userboard ub = getItem(position);
        View view;
        // The holder keeps the item it was created for, but bindRow reads the item again by
        // position rather than trusting holder.binder.
        ViewHolder holder = new ViewHolder();
        holder.binder = ub;

        // View-all rows get a holder whose coverView, titleView and accessoryView stay null;
        // bindRow depends on skipping them.
        if (ub == VIEW_ALL) { //view all binders
            view = LayoutInflater.from(context).inflate(R.layout.row_view_all_binders, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
            holder.coverView = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.accessoryView = (ImageView) view.findViewById(R.id.accessory);

            // Only binder rows are passed to ViewRecycler.trackView with this adapter; the
            // view-all row is not.
            ViewRecycler.trackView(this, view);
        }
        view.setTag(holder);

        return view;
    }

    public BinderListAdapter(Context context, boolean removeFromContactsVisible) {
        super(context);
        this.removeFromContacts = removeFromContactsVisible;
    }

    public void setBinders(List<Userboard> binders) {
        // Clearing first makes this a replace. A null list leaves the adapter empty. The view-all
        // row appears only if the caller puts VIEW_ALL in the list itself.
        super.clear();
        if (binders != null) super.addAll(binders);
    }

    private void bindRow(View view, int position) {
        Userboard binder = getItem(position);
        // This early return is required: a view-all row's holder has no cover or title view, so
        // going on would dereference null.
        if (binder == null || binder == VIEW_ALL) {
            return;
        }

        ViewHolder ui = (ViewHolder) view.getTag();
        ui.coverView.setBinder(binder);

        String binderName = BinderUiUtils.getUserBinderTitle(binder);
        ui.titleView.setText(binderName);
    }
}
