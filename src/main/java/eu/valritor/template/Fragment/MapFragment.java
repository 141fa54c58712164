/*
 * Shows points of interest from the bundled poi.json asset as markers on a map. onCreateView
 * inflates the layout and asks the nested SupportMapFragment for its map asynchronously. When
 * onMapReady delivers the map, the camera is animated to a fixed starting view. loadData then
 * parses the JSON's "data" array into POI objects and adds one marker per entry, and
 * zoomFitAllMarkers moves the camera to cover them. markerPOIHashMap links each added marker to
 * its POI, and googleMap must be set before loadData runs, which onMapReady ensures.
 */
package eu.valritor.template.Fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.valritor.template.Model.POI;
import eu.valritor.template.R;
import eu.valritor.template.Utility.GenericUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment  extends Fragment implements OnMapReadyCallback {
    View parent_view;
    SupportMapFragment mapFragment;
    /**
     * Keyed by the Marker that addMarker returns; zoomFitAllMarkers reads only the keys'
     * positions.
     */
    HashMap<Marker, POI> markerPOIHashMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_map, container, false);
        initUI();
        return parent_view;
    }

    public void initUI(){
        FragmentManager fm = getChildFragmentManager();
        // The map is a fragment nested in fragment_map, so it is found through the child fragment
        // manager; the cast fails if R.id.map is not a SupportMapFragment.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        // Registers this fragment as the callback; onMapReady runs later, so googleMap stays null
        // until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set only in onMapReady; loadData and zoomFitAllMarkers dereference it, so they must run
     * after that callback.
     */
    private GoogleMap googleMap;

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Fixed start view at zoom 5.5, animated over 2000 ms with no completion callback; it
        // remains the view only when no markers are added.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.9099860, 12.3959153), 5.5f), 2000, null);
        loadData();
    }

    public void loadData(){
        String json_text = GenericUtility.loadJSONFromAsset(getActivity(), "poi.json");
        try {
            Marker mMarker;
            // A fresh map on each call; if parsing fails part way, it keeps the markers added
            // before the failing entry, and zoomFitAllMarkers still fits those.
            markerPOIHashMap = new HashMap<>();
            JSONObject json_element = new JSONObject(json_text);
            JSONArray json_array_data = json_element.getJSONArray("data");
            for(int i = 0; i < json_array_data.length(); i++){
                JSONObject obj_poi_origin = json_array_data.getJSONObject(i);
                POI poi = new POI(obj_poi_origin);
                // Type 1 gives a green pin; any other value, including 0, gives a red one.
                BitmapDescriptor icon_marker = poi.getType() == 1 ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN) : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                // The POI description becomes the marker title, shown in the marker's info window
                // when tapped.
                mMarker = googleMap.addMarker(new MarkerOptions().icon(icon_marker).title(poi.getDescription()).position(new LatLng(poi.getLat(), poi.getLng())));
                markerPOIHashMap.put(mMarker, poi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException; with no markers it does nothing.
        zoomFitAllMarkers();
    }

    public void zoomFitAllMarkers(){
        if(markerPOIHashMap.size() > 0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int cont = 0;
            for (Map.Entry<Marker, POI> entry : markerPOIHashMap.entrySet()) {
                Marker key = entry.getKey();
                builder.include(key.getPosition());
                cont++;
            }
            // Always true once the size check passes; LatLngBounds.Builder.build throws when no
            // point was included.
            if(cont > 0){
                LatLngBounds bounds = builder.build();
                int padding = 50; // offset from edges of the map in pixels
                // newLatLngBounds without a width and height needs the map view to be laid out,
                // which onMapReady does not guarantee, so the screen's size is given.
                DisplayMetrics screen = parent_view.getResources().getDisplayMetrics();
                // Example: on a 1080x1920 screen the bounds are fitted into 1080x1920 pixels,
                // keeping 50 pixels clear on every side.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screen.widthPixels, screen.heightPixels, padding);
                googleMap.animateCamera(cu);
            }
        }

    }
}
