/*
 * Turns typed text into place suggestions by querying the Google Places autocomplete API through a
 * connected GoogleApiClient. The constructor fixes the client and filter, and setBounds may
 * replace the search area between queries. findSuggestions blocks on the request, then copies each
 * prediction's place ID and full text into a PlaceSuggestion list for the base adapter.
 */
package com.belrazo.autocomplete;

import android.content.Context;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belrazo.binder.ui.places.PlaceAutoCompleteAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class AutocompleteAdapter extends PlaceAutoCompleteAdapter implements Filterable {
    private static final String TAG = PlaceAutoCompleteAdapter.class.getSimpleName();

    private GoogleApiClient apiClient;
    /**
     * Area passed with every query; setBounds replaces it, so a change only affects queries
     * started afterwards.
     */
    private LatLngBounds bounds;
    private AutocompleteFilter filter;

    public AutocompleteAdapter(Context context, int resId, GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resId);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns null when the client is not connected or the API reports failure; otherwise it
     * returns a list that may be empty. The call blocks the calling thread for up to 60 seconds
     * while it waits for predictions.
     */
    @Override
    public ArrayList<PlaceSuggestion> findSuggestions(CharSequence constraint) {
        ArrayList<PlaceSuggestion> resultList = null;
        if(apiClient.isConnected()) {
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            Log.i(TAG, "Starting autocomplete query for: " + constraint);
            // constraint is dereferenced here, so a null constraint throws NullPointerException
            // once the client is connected.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(), bounds, filter);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
            Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released on this early return as well, so its data is not held
                // after a failed query.
                autocompletePredictions.release();
                return null;
            }
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");

            // Sized to the prediction count so adding every prediction needs no regrowth; for
            // example, 5 predictions give capacity 5 and end with 5 entries.
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // A null style means getFullText returns the text without any highlight span.
                PlaceSuggestion placeSuggestion = new PlaceSuggestion(prediction.getPlaceId(), prediction.getFullText(null));
                resultList.add(placeSuggestion);
            }
            // Release the prediction buffer.
            autocompletePredictions.release();
        } else {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
        }
        return resultList;
    }
}
