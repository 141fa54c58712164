// Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this project: Google Play services is not available here.
package com.google.android.gms.maps;

/**
 * Receives the GoogleMap once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
