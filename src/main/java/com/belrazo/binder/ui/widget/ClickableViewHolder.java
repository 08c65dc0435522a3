package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that binds an item with the list's selected position and reports clicks on
 * its row with the row's adapter position.
 */
public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract void bindItem(Object item, int position, int selectPosition);

    public abstract void onItemClick(View view, int position);

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(v, position);
        }
    }
}
