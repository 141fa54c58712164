/*
 * Holds one map point parsed from a JSON object: an integer type, a description and a latitude and
 * longitude. The constructor reads each key in its own try block, so a missing or mistyped key
 * logs its stack trace and leaves only that field at its default of 0, null or 0.0, while the
 * other keys are still read.
 */
package eu.valritor.template.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest from poi.json, shown as a map marker.
 */
public class POI {

    int type;
    String description;
    /**
     * Degrees as given in the JSON, with no range check.
     */
    double lat;
    double lng;

    public POI(JSONObject jObject) {

        try {
            setType(jObject.getInt("type"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            setDescription(jObject.getString("description"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setLat(jObject.getDouble("lat"));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        try {
            setLng(jObject.getDouble("lng"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
