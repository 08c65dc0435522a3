// Plain stand-in for Play services Places (play-services-places, not served): there is no Places service here, so every query answers that the API is not connected.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public final class Places {
    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                      LatLngBounds bounds, AutocompleteFilter filter) {
            Status status = new Status(CommonStatusCodes.API_NOT_CONNECTED, "No Places service in this build");
            return PendingResults.immediatePendingResult(
                    new AutocompletePredictionBuffer(status, new ArrayList<AutocompletePrediction>()));
        }
    };

    private Places() {
    }
}
