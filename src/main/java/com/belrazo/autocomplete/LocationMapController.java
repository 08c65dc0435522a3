package com.belrazo.autocomplete;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.contacts2.ContactsView;
import com.belrazo.binder.ui.places.Place;
import com.belrazo.binder.ui.places.PlaceMapFragment;
import com.belrazo.binder.ui.places.PlaceMapPresenter;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The place picker's map and location part: the map in the picker's map area, the device's location
 * from LocationManager, its address and the searches from the Geocoder, and the picked place drawn
 * to an image for the conversation.
 */
public class LocationMapController implements ContactsView {
    private static final String TAG = LocationMapController.class.getSimpleName();

    private static final int MAX_RESULTS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaceMapPresenter presenter;
    private LocationManager locationManager;
    private Geocoder geocoder;
    private GoogleApiClient apiClient;
    private AutocompleteAdapter suggestionAdapter;
    private View map;
    /** Counts the user's picks, so a lookup begun before one does not replace it. */
    private int picks;

    /** Places found by the geocoder, handed over on the main thread. */
    private interface Answer {
        void onAnswer(ArrayList<Place> places);
    }

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void attachPresenter(PlaceMapPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreated(PlaceMapFragment fragment, Bundle savedInstanceState) {
        Context context = fragment.getActivity().getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
        apiClient = new GoogleApiClient.Builder(context).addApi(Places.GEO_DATA_API).build();
    }

    @Override
    public void onAttached(PlaceMapFragment fragment) {
        apiClient.connect();
    }

    @Override
    public void onViewCreated(PlaceMapFragment fragment, View view, Bundle savedInstanceState) {
        map = new MapPlaceholderView(fragment.getActivity());
        int height = (int) (200 * view.getResources().getDisplayMetrics().density);
        ((ViewGroup) view.findViewById(R.id.rl_map_view_layout)).addView(map, ViewGroup.LayoutParams.MATCH_PARENT, height);
        suggestionAdapter = new AutocompleteAdapter(fragment.getActivity(), android.R.layout.simple_dropdown_item_1line, apiClient, null, null);
        // The fragment attaches its views to the presenter after this returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                presenter.setSuggestionAdapter(suggestionAdapter);
                requestCurrentLocation();
            }
        });
    }

    @Override
    public void onActivityResult(PlaceMapFragment fragment, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDetached(PlaceMapFragment fragment) {
        locationManager.removeUpdates(fixListener);
        apiClient.disconnect();
    }

    /**
     * The latest fix the device has, else the next one of its best enabled provider.
     */
    @Override
    public void requestCurrentLocation() {
        presenter.showProgress();
        locationManager.removeUpdates(fixListener);
        Location fix = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                fix = last;
            }
        }
        if (fix != null) {
            showLocation(fix);
            return;
        }
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            presenter.hideProgress();
            return;
        }
        locationManager.requestSingleUpdate(provider, fixListener, Looper.getMainLooper());
    }

    /** The fix becomes the selected place, named by its first address; all its addresses are listed nearby. */
    private void showLocation(Location fix) {
        final Place here = new Place();
        here.setLatitude(fix.getLatitude());
        here.setLongitude(fix.getLongitude());
        final int picksAtFix = picks;
        geocode(null, fix.getLatitude(), fix.getLongitude(), new Answer() {
            @Override
            public void onAnswer(ArrayList<Place> places) {
                if (!places.isEmpty()) {
                    here.setAddress(places.get(0).getAddress());
                }
                if (picksAtFix == picks) {
                    presenter.updateSelectedPlace(here, true, true);
                    if (!places.isEmpty()) {
                        presenter.updateAddressText();
                    }
                }
                presenter.showNearbyPlaces(places);
                presenter.setListVisible(true);
                presenter.hideProgress();
            }
        });
    }

    @Override
    public void searchPlaces(String keyword) {
        presenter.showProgress();
        geocode(keyword, 0, 0, new Answer() {
            @Override
            public void onAnswer(ArrayList<Place> places) {
                presenter.showSearchResults(places);
                presenter.hideProgress();
            }
        });
    }

    /** The user's pick wins over a fix still on its way. */
    @Override
    public void selectPlace(Place place) {
        picks++;
        locationManager.removeUpdates(fixListener);
    }

    /** A suggestion of the search field becomes the selected place at its first address. */
    @Override
    public void selectSearchResult(int position) {
        picks++;
        locationManager.removeUpdates(fixListener);
        geocode(suggestionAdapter.getSuggestion(position).description.toString(), 0, 0, new Answer() {
            @Override
            public void onAnswer(ArrayList<Place> places) {
                if (!places.isEmpty()) {
                    presenter.updateSelectedPlace(places.get(0), false, false);
                    presenter.updateAddressText();
                }
            }
        });
    }

    /** The map with its pin becomes the place's image and thumbnail, and the place is returned. */
    @Override
    public void submitSelection() {
        Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        String name = "location_" + System.currentTimeMillis();
        String original = BitmapUtils.compressToFile(picture, false, Bitmap.CompressFormat.JPEG, ImageUtils.createImageFile(name));
        String thumbnail = BitmapUtils.saveThumbnail(picture, 2, ImageUtils.createImageFile(name + "_thumb"));
        presenter.setImagePaths(original, thumbnail);
        presenter.returnSelectedPlace();
    }

    /**
     * Asks the geocoder for the places of a name, or of a location when the name is null. Android
     * 13 and later answer through a listener; earlier versions block, so they are asked on a thread
     * of their own.
     */
    private void geocode(final String name, final double latitude, final double longitude, final Answer answer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(addresses, answer);
                }

                @Override
                public void onError(String message) {
                    Log.w(TAG, "geocoder: " + message);
                    deliver(null, answer);
                }
            };
            if (name != null) {
                geocoder.getFromLocationName(name, MAX_RESULTS, listener);
            } else {
                geocoder.getFromLocation(latitude, longitude, MAX_RESULTS, listener);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = name != null ? geocoder.getFromLocationName(name, MAX_RESULTS)
                            : geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
                } catch (IOException e) {
                    Log.w(TAG, "geocoder", e);
                }
                deliver(addresses, answer);
            }
        }).start();
    }

    private void deliver(List<Address> addresses, final Answer answer) {
        final ArrayList<Place> places = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                }
                Place place = new Place();
                place.setAddress(lines.toString());
                place.setLatitude(address.getLatitude());
                place.setLongitude(address.getLongitude());
                places.add(place);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(places);
            }
        });
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showContacts(PlaceMapFragment placeMapFragment) {
    }

    @Override
    public void showContact(Place place) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showMessageRes(int resId) {
    }

    @Override
    public void addContacts(PlaceMapFragment placeMapFragment) {
    }

    @Override
    public void hideEmpty() {
    }
}
