/*
 * Adds text filtering to the menu adapter. Each filter pass searches the full item list saved in
 * allValues on the first pass and keeps items whose label, detail or subtitle contains the typed
 * text, ignoring case. publishResults then replaces the shown objects with the matches. allValues,
 * objects and lock are inherited fields.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class SearchableMenuAdapter
		extends MenuItemAdapter
		implements
			Filterable {
	/**
	 * Decides whether an empty search shows every item (true) or none.
	 */
	private boolean showAllWhenEmpty = true;

	public SearchableMenuAdapter(Context activity) {
		super(activity);
	}

	private class MenuItemFilter
			extends Filter {
		/**
		 * Matches anywhere in the text, not only at the start: "set" matches the label "Reset
		 * Password" because its lower-cased form contains "set".
		 */
		protected boolean matches(MenuItem2 item, String prefix) {
			boolean result = true;

			if (prefix != null) {
				if (prefix.length() == 0) {
					result = showAllWhenEmpty;
				} else if (!(((item.label != null) && (item.label.toString().toLowerCase().indexOf(prefix) != -1))
						|| ((item.detail != null) && (item.detail.toString().toLowerCase().indexOf(prefix) != -1))
						|| ((item.subtitle != null) && (item.subtitle.toString().toLowerCase().indexOf(prefix) != -1)))) {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The list is saved only once, so later searches run against the items present at the
			// first filter rather than the last filtered result.
			if (SearchableMenuAdapter.this.allValues == null) {
				synchronized (SearchableMenuAdapter.this.lock) {
					SearchableMenuAdapter.this.allValues = new ArrayList<MenuItem2>(
							SearchableMenuAdapter.this.objects);
				}
			}

			String prefixString = prefix.toString().toLowerCase();

			ArrayList<MenuItem2> savedValues;

			synchronized (SearchableMenuAdapter.this.lock) {
				savedValues = new ArrayList<MenuItem2>(SearchableMenuAdapter.this.allValues);
			}

			int count = savedValues.size();
			ArrayList<MenuItem2> newValues = new ArrayList<MenuItem2>();

			for (int i = 0; i < count; i++) {
				MenuItem2 value = savedValues.get(i);

				if (matches(value, prefixString)) {
					newValues.add(value);
				}
			}
			// Assign the data to the FilterResults
			results.values = newValues;
			results.count = newValues.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			SearchableMenuAdapter.this.objects = (List<MenuItem2>) results.values;

			// An empty result invalidates the data set instead of reporting a change.
			if (results.count > 0) {
				SearchableMenuAdapter.this.notifyDataSetChanged();
			} else {
				SearchableMenuAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public Filter getFilter() {
		return new MenuItemFilter();
	}
}
