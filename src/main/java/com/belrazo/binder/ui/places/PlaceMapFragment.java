/*
 * Runs the place picker screen: a map area, a search box with suggestions, a list of nearby places
 * or search results, and a label for the chosen place. Map, location and search work is handed to
 * mapController, which reaches back through the presenter; the presenter forwards to this
 * fragment's PlaceMapView methods such as showNearbyPlaces and updateSelectedPlace. Taps on list
 * rows and search entries update selectedPlace and the label. returnSelectedPlace then puts
 * selectedPlace into the result Intent. setSearchMode swaps the one list between nearbyAdapter and
 * searchAdapter and hides or shows the map and action bar to match.
 */
package com.belrazo.binder.ui.places;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.StyleProvider;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity.BackPressHandler;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.contacts2.ContactsView;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class PlaceMapFragment extends PresenterFragment<PlaceMapPresenter> implements View.OnClickListener, BackPressHandler, ActionBarProvider, PlaceMapView {
    private static final String TAG = PlaceMapFragment.class.getSimpleName();

    /**
     * Shared by both modes: it holds nearbyAdapter normally and searchAdapter while searching.
     */
    private ListView                   resultsList;
    private RelativeLayout             mapViewLayout;

    /**
     * Set only when attachActionBar runs. The row click listener reads its visibility to tell
     * normal mode from search mode.
     */
    private ActionBarView              actionBar;

    public TextView                   addressText;
    private ImageButton                myLocationButton;

    public AutoCompleteTextView suggestionInput;
    /**
     * Filled by showSearchResults and emptied when search mode ends.
     */
    public PlaceListAdapter searchAdapter;
    /**
     * Filled by showNearbyPlaces; onViewCreated puts it on resultsList.
     */
    private PlaceListAdapter nearbyAdapter;
    public ProgressBar progressBar;

    public Drawable pinDrawable;
    private Drawable currentLocationDrawable;
    /**
     * Starts as an empty Place, so updateAddressText shows the this_location string until a place
     * is chosen. Row taps and updateSelectedPlace replace it.
     */
    public Place selectedPlace = new Place();
    // Map and location handling supplied by the app factory; may be absent.
    private ContactsView mapController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PlaceMapPresenterImpl();
        // PlaceMapPresenterImpl.bindModel ignores its argument, so passing null has no effect.
        presenter.bindModel(null);
        // Map, location and search work all go through mapController. Without a factory, every such
        // call in this class does nothing.
        StyleProvider factory = BinderAppDelegate.getInstance().getAppFactory();
        if(factory != null) {
            mapController = factory.getViewStyles();
            // Until onViewCreated attaches this view, the presenter drops any call mapController
            // makes, because the presenter's view is still null.
            mapController.attachPresenter(presenter);
            mapController.onCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onResume(){
        if(mapController != null) {
            mapController.onAttached(this);
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        if(mapController != null) {
            mapController.onAttached(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if(mapController != null) {
            mapController.onDetached(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(mapController != null) {
            mapController.onDetached(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs before this method looks up widgets and before presenter.attachView, so
        // presenter calls that mapController makes here are dropped.
        if(mapController != null) {
            mapController.onViewCreated(this, view, savedInstanceState);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so both drawables get
        // bounds at their minimum size here.
        currentLocationDrawable = getResources().getDrawable(R.drawable.location_current_position);
        currentLocationDrawable.setBounds(0, 0, currentLocationDrawable.getMinimumWidth(), currentLocationDrawable.getMinimumHeight());
        pinDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        pinDrawable.setBounds(0, 0, pinDrawable.getMinimumWidth(), pinDrawable.getMinimumHeight());
        addressText = (TextView)view.findViewById(R.id.tv_map_select_address);
        // Initial label, shown before any location or selection is reported.
        addressText.setText(getString(R.string.current_location));
        mapViewLayout = (RelativeLayout)view.findViewById(R.id.rl_map_view_layout);

        suggestionInput = (AutoCompleteTextView)view.findViewById(R.id.et_map_search);
        suggestionInput.setOnClickListener(this);
        suggestionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is consumed; other editor actions return false so their
                // default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = suggestionInput.getText().toString();
                    // An empty query starts no search and only hides the spinner.
                    if(!TextUtils.isEmpty(keyWord)) {
                        searchPlaces(keyWord);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    result = true;
                }
                return result;
            }
        });
        suggestionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides the spinner but does not leave search mode.
                if(s.toString().length() == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Taps on dropdown suggestions go to selectSearchResult, separately from taps on
        // resultsList rows below.
        suggestionInput.setOnItemClickListener(searchItemClickListener);
        // Created here but shown only when setSearchMode(true) puts it on resultsList.
        searchAdapter = new PlaceListAdapter(getActivity());

        resultsList = (ListView)view.findViewById(R.id.map_poi_list);
        progressBar = (ProgressBar)view.findViewById(R.id.map_progress_loading);

        nearbyAdapter = new PlaceListAdapter(getActivity());
        resultsList.setAdapter(nearbyAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick position:" + position);

                if(mapController != null) {
                    mapController.showEmpty();
                }
                // A shown action bar means normal mode with nearbyAdapter in the list. A hidden
                // one means search mode, where the same position indexes searchAdapter.
                if (actionBar.isShown()) {
                    // Moves the select icon to the tapped row and redraws the list.
                    nearbyAdapter.selectedIndex = position;
                    nearbyAdapter.notifyDataSetChanged();
                    selectedPlace = nearbyAdapter.getItem(position);
                    selectPlace(selectedPlace);
                    updateAddressText();
                }
                else {
                    selectedPlace = searchAdapter.getItem(position);
                    selectedPlace.setAddress(selectedPlace.getAddress().trim());
                    selectPlace(selectedPlace);
                    updateAddressText();
                    // Leaving search mode swaps the list back to nearbyAdapter, empties
                    // searchAdapter and hides the keyboard.
                    setSearchMode(false);
                }
            }
        });

        myLocationButton = (ImageButton)view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and icon switch right away, before mapController reports a location.
                addressText.setText(getString(R.string.current_location));
                addressText.setCompoundDrawables(currentLocationDrawable, null, null, null);
                requestCurrentLocation();
            }
        });
        // Attached last, after every widget field is set, so view calls forwarded by the presenter
        // find those widgets.
        if(presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mapController != null) {
            mapController.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the search box enters search mode; onViewCreated registers this fragment as its
        // click listener.
        if (id == R.id.et_map_search) {
            setSearchMode(true);
        }
    }

    /**
     * The list and the my-location button are shown or hidden together.
     */
    @Override
    public void setListVisible(boolean show) {
        if (show) {
            resultsList.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        }
        else {
            resultsList.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRootView) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBar) {
                PlaceMapFragment.this.actionBar = actionBar;
                String title = null;
                // title is always null at this point, so the Location string is always the title.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Location);
                }

                actionBar.setRightTextBold(R.string.Send);
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setTitle(title);
                actionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Left cancels with no result; right hands the selection to mapController.
                        if (id == R.id.btn_left_text) {
                            UiUtils2.finishWithTransition(getActivity());
                        } else if (id == R.id.btn_right_text) {
                            onDoneClicked();
                        }
                    }
                });
            }

        };
    }

    @Override
    public void showNearbyPlaces(ArrayList<Place> places) {
        if (nearbyAdapter != null) {
            // Marks the first entry again before replacing the contents, so the icon never points
            // at a row from the old list.
            nearbyAdapter.selectedIndex = 0;
            nearbyAdapter.clear();
            nearbyAdapter.addAll(places);
        }
    }

    @Override
    public void clearNearbyPlaces() {
        if (nearbyAdapter != null) {
            nearbyAdapter.selectedIndex = 0;
            nearbyAdapter.clear();
        }
    }

    public void selectPlace(Place mxPlace) {
        if(mapController != null) {
            mapController.selectPlace(mxPlace);
        }
    }

    public void requestCurrentLocation() {
        if(mapController != null) {
            mapController.requestCurrentLocation();
        }
    }

    public void searchPlaces(String keyword) {
        if(mapController != null) {
            mapController.searchPlaces(keyword);
        }
    }

    private void onDoneClicked() {
        submitSelection();
    }

    public void submitSelection() {
        if(mapController != null) {
            mapController.submitSelection();
        }
    }

    /**
     * Packs the Place under the key place as a Serializable extra and finishes the activity with
     * RESULT_OK.
     */
    public void returnPlace(Place place) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", place);
        intent.putExtras(bundle);

        UiUtils2.setResultAndFinishNoTransition(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public boolean handleBackPress() {
        boolean isHandled = false;
        // A hidden map layout means search mode is on, so back leaves search mode instead of
        // closing the screen. Otherwise false lets the activity handle the press.
        if (!mapViewLayout.isShown()) {
            setSearchMode(false);
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Search mode hides the action bar and map and shows searchAdapter in the list. Leaving it
     * restores both, swaps nearbyAdapter back, clears the typed text and hides the keyboard. The
     * spinner is hidden in both directions.
     */
    public void setSearchMode(boolean start) {
        if (start) {
            if(actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }
            if(mapViewLayout != null) {
                mapViewLayout.setVisibility(View.GONE);
            }
            resultsList.setAdapter(searchAdapter);
            progressBar.setVisibility(View.GONE);
        }
        else {
            if(actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }
            if(mapViewLayout != null) {
                mapViewLayout.setVisibility(View.VISIBLE);
            }
            resultsList.setAdapter(nearbyAdapter);
            // Clearing the text also fires afterTextChanged, which hides the spinner as well.
            suggestionInput.setText("");
            UiUtils.hideKeyboard(getActivity(), suggestionInput);
            searchAdapter.clear();
            progressBar.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectSearchResult(position);
        }
    };

    public void selectSearchResult(int position)
    {
        if(mapController != null) {
            mapController.selectSearchResult(position);
        }
        // The label is refreshed from selectedPlace after mapController has handled the chosen
        // position.
        updateAddressText();
        setSearchMode(false);
    }

    /**
     * Stores the place even when gotAddress is false, and then leaves the label unchanged. With an
     * address, a true picker flag shows the current_location label and icon; a false one shows
     * this_location with the pin.
     */
    @Override
    public void updateSelectedPlace(Place place, boolean gotAddress, boolean bPlacePickerSelect) {
        selectedPlace = place;

        if(gotAddress) {
            if (bPlacePickerSelect) {
                showCurrentLocationLabel();
            } else {
                showThisLocationLabel();
            }
        }
    }

    /**
     * Falls back from title to address to the this_location string, skipping values that are null,
     * empty or only spaces. For example, a title of three spaces with address set shows the
     * address. The pin icon is set in every case.
     */
    @Override
    public void updateAddressText() {
        addressText.setCompoundDrawables(pinDrawable, null, null, null);
        if (!TextUtils.isEmpty(selectedPlace.getTitle()) && !TextUtils.isEmpty(selectedPlace.getTitle().trim()))
            addressText.setText(selectedPlace.getTitle());
        else if (!TextUtils.isEmpty(selectedPlace.getAddress()) && !TextUtils.isEmpty(selectedPlace.getAddress().trim()))
            addressText.setText(selectedPlace.getAddress());
        else
            addressText.setText(getString(R.string.this_location));
    }

    public void showCurrentLocationLabel() {
        // addressText is null before onViewCreated, so an earlier call does nothing.
        if(addressText != null) {
            addressText.setText(getString(R.string.current_location));
            addressText.setCompoundDrawables(currentLocationDrawable, null, null, null);
        }
    }

    public void showThisLocationLabel() {
        if(addressText != null) {
            addressText.setText(getString(R.string.this_location));
            addressText.setCompoundDrawables(pinDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes into the current selectedPlace, so the paths travel with whichever place is returned
     * next.
     */
    @Override
    public void setImagePaths(String originalPath, String thumbnailPath) {
        if(selectedPlace != null) {
            selectedPlace.setOriginalPath(originalPath);
            selectedPlace.setThumbnailPath(thumbnailPath);
        }
    }

    @Override
    public void returnSelectedPlace() {
        if (selectedPlace != null) {
            returnPlace(selectedPlace);
        }
    }

    @Override
    public void setSuggestionAdapter(PlaceAutoCompleteAdapter adapter)
    {
        // Calls made before suggestionInput exists, or with a null adapter, are ignored.
        if(suggestionInput != null && adapter != null)
        {
            suggestionInput.setAdapter(adapter);
        }
    }


    @Override
    public void showSearchResults(ArrayList<Place> places) {
        // A null list leaves the current results in place.
        if (searchAdapter != null && places != null) {
            searchAdapter.clear();
            searchAdapter.addAll(places);
        }
    }
}
