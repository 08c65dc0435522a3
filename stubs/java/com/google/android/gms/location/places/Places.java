// Plain stand-in for Play services Places (play-services-places, not served): there is no Places service here, so every query answers that the API is not connected.
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public final class Places {
    /** The API a GoogleApiClient adds for GeoDataApi; its client binds to the Places service of Play services. */
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<Api.ApiOptions.NoOptions>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<PlacesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlacesClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new PlacesClient(context, looper, settings, callbacks, failed);
                }
            }, new Api.ClientKey<PlacesClient>());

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

    static final class PlacesClient extends GmsClient<IInterface> {
        PlacesClient(Context context, Looper looper, ClientSettings settings, GoogleApiClient.ConnectionCallbacks callbacks,
                     GoogleApiClient.OnConnectionFailedListener failed) {
            super(context, looper, 65, settings, callbacks, failed);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.location.places.GeoDataApi";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.location.places.internal.IGooglePlacesService";
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
