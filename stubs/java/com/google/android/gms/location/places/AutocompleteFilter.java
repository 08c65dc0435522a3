// Plain stand-in for Play services Places (play-services-places, not served): the filter passed with an autocomplete query.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
