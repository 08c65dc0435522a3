/*
 * Shows Place rows for the picker list and marks one row with a select icon. newView inflates a
 * row, caches its child views in a PlaceViewHolder and sets that holder as the view's tag.
 * bindView reads the tag back, fetches the Place from the base list and lets the holder fill in
 * the texts and the icon.
 */
package com.belrazo.binder.ui.places;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ObjectListAdapter;

public class PlaceListAdapter extends ObjectListAdapter<Place>
{
    /**
     * Row whose select icon is shown; callers change it and then call notifyDataSetChanged so rows
     * are rebound.
     */
    public int selectedIndex = 0;
    public class PlaceViewHolder
    {
        public TextView titleText;
        public TextView addressText;
        public ImageView selectIcon;
        public Space spacer;
        public PlaceViewHolder(View itemView) {

            titleText = (TextView) itemView.findViewById(R.id.map_title);
            addressText = (TextView) itemView.findViewById(R.id.map_address);
            selectIcon = (ImageView) itemView.findViewById(R.id.map_select_iv);
            spacer = (Space)itemView.findViewById(R.id.map_space);
        }

        public void bindPlace(Context context, Place place, int position)
        {
            String title = place.getTitle();
            String address = place.getAddress();
            // With neither title nor address, the row shows only the bracketed Location string.
            if(TextUtils.isEmpty(title) && TextUtils.isEmpty(address)) {
                titleText.setText("[" + context.getString(R.string.Location) + "]");
                spacer.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(address)) {
                titleText.setText(address);
                spacer.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);
            } else {
                titleText.setText(title);
                addressText.setText(address);
                spacer.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE, so the icon keeps its space in the row layout whether or
            // not the row is selected.
            if (position == selectedIndex) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }


    public PlaceListAdapter(Context context) {
        super(context);
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resourceId) {
        View view = LayoutInflater.from(context).inflate(R.layout.map_place_list_item, null);
        PlaceViewHolder holder = new PlaceViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The tag must be the holder that newView stored; a view not made by newView would fail
        // this cast.
        PlaceViewHolder holder = (PlaceViewHolder) view.getTag();
        Place place = super.getItem(position);
        holder.bindPlace(context, place, position);
    }
}
