/*
 * Adapter for a grid of RepeatFragment.DayItem cells, each drawn as a square label of the size
 * passed to the constructor. newView inflates a cell, stores a MonthViewHolder in its tag and
 * fixes the label's width and height. bindView reads that tag back to set the title and the
 * selection colors, so it relies on views built by newView.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;

public class MonthAdapter extends FilterableArrayAdapter<RepeatFragment.DayItem> {
    private int itemWidth = 0;
    private int itemHeight = 0;

    public MonthAdapter(Context context, int size) {
        super(context);
        itemWidth = size;
        itemHeight = itemWidth;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        RepeatFragment.DayItem item = getItem(position);

        MonthViewHolder viewHolder = (MonthViewHolder) convertView.getTag();

        viewHolder.labelView.setText(item.title);
        // Each branch sets both the background and the text color, so a cell's look depends only
        // on item.selected. Selected cells use the branding color with white text; the rest are
        // white with black text.
        if (item.selected) {
            viewHolder.labelView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.labelView.setBackgroundResource(R.color.white);
            viewHolder.labelView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        MonthViewHolder holder = new MonthViewHolder();
        View convertView = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.labelView = (TextView) convertView.findViewById(R.id.title);

        convertView.setTag(holder);

        holder.labelView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));

        return convertView;
    }


    public static class MonthViewHolder {
        public TextView labelView;
    }
}
