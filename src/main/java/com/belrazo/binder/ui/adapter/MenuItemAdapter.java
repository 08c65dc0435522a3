/*
 * Turns a list of MenuItem2 into rows whose layout follows each item's type. getItemViewType
 * returns that type, and newView builds the matching row through RowCellViews: 0 top, 1 cell, 3
 * header, 4 standalone, and any other value a menu row. bindView fills header rows with bindHeader
 * and all others with bindMenuItem, using the holder stored on the view.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;

public class MenuItemAdapter
		extends FilterableArrayAdapter<MenuItem2> {
	private boolean showDialogView = false;

	public MenuItemAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {

		// Only type 3 rows lack a RowCellHolder tag, so every other type can go through
		// bindMenuItem.
		switch (getItemViewType(position)) {
			case 3: { // header row
				RowCellViews.bindHeader(convertView,
						getItem(position));
				break;
			}
			default: {
				RowCellViews.bindMenuItem(convertView,
						(RowCellViews.RowCellHolder) convertView.getTag(),
						getItem(position), showDialogView);

				break;
			}
		}
	}

	protected View newStandaloneRow(Context context,
									@SuppressWarnings("unused") MenuItem2 row) {
		return RowCellViews.newStandaloneRow(context);
	}

	private View newTopRow(Context context,
			@SuppressWarnings("unused") MenuItem2 row) {
		return RowCellViews.newTopRow(context);
	}

	private View newCellRow(Context context,
			@SuppressWarnings("unused") MenuItem2 row) {
		return RowCellViews.newCellRow(context);
	}

	private View newMenuRow(Context context,
            MenuItem2 row) {
		// Enabled items get a row with side padding; disabled items get a borderless row with no
		// padding and no container background.
		if (row.isEnabled()) {
			return RowCellViews.newPlainRow(context);
		} else {
			return RowCellViews.newBorderlessRow(context);
		}
	}

	@Override
	protected View newView(Context context,
			int position,
			@SuppressWarnings("unused") ViewGroup parent,
			@SuppressWarnings("unused") int resource) {
		View view;

		switch (getItemViewType(position)) {
			case 0: { // top row
				view = newTopRow(context, getItem(position));
				break;
			}
			case 1: { // cell row
				view = newCellRow(context, getItem(position));
				break;
			}
			case 3: { // header row
				view = RowCellViews.newHeaderRow(context);
				break;
			}
			case 4: { // standalone cell row
				view = newStandaloneRow(context, getItem(position));
				break;
			}
			default: {
				view = newMenuRow(context, getItem(position));
				break;
			}
		}

		return view;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	/**
	 * Android requires getItemViewType to return a value from 0 to this count minus 1, so item
	 * types must stay within 0 to 4.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

}
