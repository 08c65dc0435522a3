/*
 * Fragment-lifecycle contract, bound to PlaceMapPresenter and PlaceMapFragment. It shows or adds
 * contacts through a PlaceMapFragment, switches the empty and progress states, shows messages as
 * text or by resource id, and handles place selection, current-location requests, keyword search,
 * search-result picks and submission.
 */
package com.belrazo.binder.ui.contacts2;

import com.belrazo.binder.ui.base.FragmentLifecycle;
import com.belrazo.binder.ui.places.Place;
import com.belrazo.binder.ui.places.PlaceMapFragment;
import com.belrazo.binder.ui.places.PlaceMapPresenter;

public interface ContactsView extends FragmentLifecycle<PlaceMapPresenter, PlaceMapFragment> {

	public void showEmpty();

	public void showContacts(PlaceMapFragment placeMapFragment);

	public void showContact(Place place);

	public void showMessage(String message);

	public void hideProgress();

	public void showMessageRes(int resId);

	public void addContacts(PlaceMapFragment placeMapFragment);
	
	public void hideEmpty();

	public void selectPlace(Place place);

	public void requestCurrentLocation();

	public void searchPlaces(String keyword);

	public void submitSelection();

	public void selectSearchResult(int position);
}
