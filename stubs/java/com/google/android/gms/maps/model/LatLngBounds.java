// Plain stand-in for LatLngBounds of play-services-maps (served only from 17.0.0, which needs AndroidX): an area the Places stand-in takes but does not read.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
}
