package com.belrazo.autocomplete;

import com.belrazo.binder.ui.app.StyleProvider;
import com.belrazo.binder.ui.contacts2.ContactsView;

/**
 * The app factory of the place picker: each picker gets its own map and location part.
 */
public class LocationFeatureProvider implements StyleProvider {

    @Override
    public ContactsView getViewStyles() {
        return new LocationMapController();
    }
}
