// Stand-in for the Google Maps Android API (com.google.android.gms.maps), written for this project: Google Play services is not available here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what is asked of the map (type, markers, last camera update) so it can be read back.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate cameraUpdate;

    public GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /** There is no animation: the update is recorded and callback.onFinish() runs at once. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraUpdate = update;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The last camera update asked for, or null. */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
