/*
 * Each call is passed to the attached view when one is set and dropped otherwise, so calls made
 * before attachView have no effect. No model state is kept: bindModel does nothing, and the only
 * state is the view field that the forwarding methods read.
 */
package com.belrazo.binder.ui.places;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BasePresenter;

import java.util.ArrayList;

/**
 * Presenter for the place picker map; forwards calls to the attached view.
 */
public class PlaceMapPresenterImpl extends BasePresenter<PlaceMapView, Userboard> implements PlaceMapPresenter{

    private static final String TAG = PlaceMapPresenterImpl.class.getSimpleName();

    /**
     * Ignores its argument, so passing null, as the fragment does, has no effect.
     */
    @Override
    public void bindModel(Userboard data) {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void attachView(PlaceMapView view) {
        // After the base class handles attachment, the view is also assigned to the view field
        // that each forwarding method below checks.
        super.attachView(view);
        this.view = view;
    }

    @Override
    public void setListVisible(boolean show)
    {
        if (view != null) {
            view.setListVisible(show);
        }
    }

    /**
     * The flags pass through unchanged; the fragment uses the second one only when the first is
     * true.
     */
    @Override
    public void updateSelectedPlace(Place place, boolean isUpdateUI, boolean isCurrent)
    {
        if (view != null) {
            view.updateSelectedPlace(place, isUpdateUI, isCurrent);
        }
    }

    @Override
    public void showNearbyPlaces(ArrayList<Place> places) {
        if (view != null) {
            view.showNearbyPlaces(places);
        }
    }

    @Override
    public void showProgress()
    {
        if (view != null) {
            view.showProgress();
        }
    }

    @Override
    public void hideProgress()
    {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void setImagePaths(String originalPath, String thumbnailPath)
    {
        if (view != null) {
            view.setImagePaths(originalPath, thumbnailPath);
        }
    }

    @Override
    public void returnSelectedPlace()
    {
        if (view != null) {
            view.returnSelectedPlace();
        }
    }

    @Override
    public void setSuggestionAdapter(PlaceAutoCompleteAdapter adapter)
    {
        if (view != null) {
            view.setSuggestionAdapter(adapter);
        }
    }

    @Override
    public void showSearchResults(ArrayList<Place> places)
    {
        if (view != null) {
            view.showSearchResults(places);
        }
    }

    @Override
    public void updateAddressText() {
        if (view != null) {
            view.updateAddressText();
        }
    }

    /**
     * The name differs from the view method it calls; clearNearbyPlaces also resets the marked row
     * to 0.
     */
    @Override
    public void resetNearbyPlaces() {
        if (view != null) {
            view.clearNearbyPlaces();
        }
    }

}
