/*
 * Lists the screen updates the presenter may push to the place picker. PlaceMapFragment implements
 * them, and PlaceMapPresenterImpl forwards a call to each one.
 */
package com.belrazo.binder.ui.places;

import com.belrazo.binder.ui.base.BaseView;

import java.util.ArrayList;

/**
 * The view of {@link PlaceMapPresenter}.
 */
public interface PlaceMapView extends BaseView {

    public void updateSelectedPlace(Place place, boolean isUpdateUI, boolean isCurrent);
    public void setImagePaths(String originalPath, String thumbnailPath);
    public void showNearbyPlaces(ArrayList<Place> places);
    public void clearNearbyPlaces();
    public void showSearchResults(ArrayList<Place> places);
    public void setListVisible(boolean show);
    public void updateAddressText();
    /**
     * In PlaceMapFragment this ends the screen and returns the current selection in the result
     * Intent.
     */
    public void returnSelectedPlace();
    public void setSuggestionAdapter(PlaceAutoCompleteAdapter adapter);

}
