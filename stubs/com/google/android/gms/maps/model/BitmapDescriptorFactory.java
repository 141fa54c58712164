// Stand-in for the Google Maps Android API (com.google.android.gms.maps.model), written for this project: Google Play services is not available here.
package com.google.android.gms.maps.model;

/**
 * Builds marker icons.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
