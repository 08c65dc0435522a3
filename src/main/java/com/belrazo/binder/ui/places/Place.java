/*
 * Holds one location for the place picker: title, address, coordinates, a distance and two image
 * paths. It is Serializable so the fragment can return it as an Intent extra, and Comparable so
 * lists of places sort by distance.
 */
package com.belrazo.binder.ui.places;

import java.io.Serializable;

public class Place implements Serializable,Comparable
{
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * This is the ordering key, and only its whole-number part matters when comparing.
     */
    private double distance;
    private String originalPath;
    private String thumbnailPath;

    public Place()
    {
        super();
    }

    /**
     * Casts the argument to Place, so comparing against any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareByDistance((Place)o);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The label reads MXPlace but the output lists every field, including thumbnailPath, which has
     * no getter.
     */
    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    /**
     * Both distances are truncated toward zero before comparing. So 3.1 and 3.9 compare equal
     * (both become 3), while 2.9 (becomes 2) sorts before 3.1.
     */
    public int compareByDistance(Place another) {
        return Integer.valueOf((int)this.distance).compareTo((int)another.distance);
    }
}
