/*
 * Feeds place suggestions to an auto-complete text field. The Filter from getFilter asks
 * findSuggestions for matches to the typed text, and publishResults stores that list in
 * suggestions. getCount and getItem then read this list rather than the base ArrayAdapter's own
 * items. Subclasses override findSuggestions; the base version finds nothing.
 */
package com.belrazo.binder.ui.places;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class PlaceAutoCompleteAdapter extends ArrayAdapter implements Filterable {

    private static final String TAG = PlaceAutoCompleteAdapter.class.getSimpleName();
    public String              query       = "";
    /**
     * Replaced as a whole on each publish with a non-null constraint; while it is null, getCount
     * reports 0.
     */
    public ArrayList<PlaceSuggestion> suggestions = null;

    public class PlaceSuggestion {
        public CharSequence placeId;
        public CharSequence description;

        public PlaceSuggestion(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    public PlaceAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {

        // Counts the list last stored by publishResults, not the items held by the base
        // ArrayAdapter.
        return suggestions == null ? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int position) {

        return getSuggestion(position);
    }

    /**
     * Indexes suggestions directly, so callers must keep position below getCount.
     */
    public PlaceSuggestion getSuggestion(int position) {

        return suggestions.get(position);
    }

    @Override
    public android.widget.Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // old list and invalidates the view.
                if (constraint != null) {
                    ArrayList<PlaceSuggestion> found = findSuggestions(constraint);
                    results.values = found;
                    if (found != null) {
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && constraint != null) {
                    suggestions = (ArrayList<PlaceSuggestion>) results.values;
                }
                // A stored but empty list (count 0) is also reported through
                // notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    // Subclasses supply the suggestions for the typed text.
    public ArrayList<PlaceSuggestion> findSuggestions(CharSequence constraint) {
        // Returning null leaves count at 0, so publishResults stores null and getCount returns 0.
        return null;
    }
}
