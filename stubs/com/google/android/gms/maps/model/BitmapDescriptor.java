// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this project: Google Play services is not available here.
package com.google.android.gms.maps.model;

/**
 * A marker icon: here only the default pin, identified by its hue.
 */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
