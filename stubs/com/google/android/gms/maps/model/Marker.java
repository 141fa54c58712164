// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this project: Google Play services is not available here.
package com.google.android.gms.maps.model;

/**
 * A marker added to a GoogleMap. Equality is identity, as markers are used as map keys.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
