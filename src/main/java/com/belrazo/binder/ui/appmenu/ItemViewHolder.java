/*
 * RecyclerView row holder with a title and an icon that forwards row clicks to an optional
 * FileImportAdapter.ItemClickListener.
 */
package com.belrazo.binder.ui.appmenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    TextView titleView;
    ImageView iconView;

    public ItemViewHolder(View view, final FileImportAdapter.ItemClickListener listener) {
        super(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it follows later adapter changes; it
                    // can be NO_POSITION while a layout is pending.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
        itemView = view;
        titleView = (TextView) view.findViewById(R.id.item_text);
        iconView = (ImageView) view.findViewById(R.id.item_icon);
    }
}
