/*
 * Declares the calls made on the place picker's presenter, which the fragment hands to
 * mapController in onCreate. The implementation passes each one to the attached view, with
 * resetNearbyPlaces going to the view's clearNearbyPlaces.
 */
package com.belrazo.binder.ui.places;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.ArrayList;

public interface PlaceMapPresenter extends Presenter<PlaceMapView, Userboard> {

    /**
     * The two flags arrive in PlaceMapFragment.updateSelectedPlace as gotAddress and
     * bPlacePickerSelect.
     */
    public void updateSelectedPlace(Place place, boolean isUpdateUI, boolean isCurrent);
    public void setListVisible(boolean show);
    public void showSearchResults(ArrayList<Place> places);
    public void showNearbyPlaces(ArrayList<Place> places);
    public void resetNearbyPlaces();
    /**
     * Both pass on to the view's showProgress and hideProgress.
     */
    public void showProgress();
    public void hideProgress();
    public void setImagePaths(String originalPath, String thumbnailPath);
    public void returnSelectedPlace();
    public void setSuggestionAdapter(PlaceAutoCompleteAdapter adapter);
    public void updateAddressText();

}
