/*
 * Lists RepeatFragment.DayItem rows for weekly repeat selection. newView inflates layout_weekly
 * and caches the title and select views in a holder stored as the tag, and bindView reuses them to
 * show each day's title and its selection mark.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class WeeklyAdapter extends FilterableArrayAdapter<RepeatFragment.DayItem> {

    public static class WeeklyViewHolder {
        public TextView titleView;
        public ImageView selectView;
    }

    public WeeklyAdapter(Context context) {
        super(context);
    }


    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.DayItem item = getItem(position);

        WeeklyViewHolder holder = (WeeklyViewHolder) view.getTag();
        holder.titleView.setText(item.title);
        // Visibility is set in both directions because views are reused; otherwise a row recycled
        // from a selected day would keep its mark.
        holder.selectView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layoutId) {
        WeeklyViewHolder holder = new WeeklyViewHolder();
        View view = View.inflate(parent.getContext(),
                R.layout.layout_weekly, null);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.selectView = (ImageView) view.findViewById(R.id.select_iv);
        view.setTag(holder);
        return view;
    }

}
