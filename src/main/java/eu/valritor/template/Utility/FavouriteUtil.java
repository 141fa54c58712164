package eu.valritor.template.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import eu.valritor.template.MyApplication;

/**
 * Reads and edits the favourite sessions stored in MyApplication.myPreferences as a JSON object
 * whose keys are session IDs.
 */
public class FavouriteUtil {

    public static boolean isFav(String id) {
        return getAll().has(id);
    }

    public static void addPreferiti(String id) {
        JSONObject all = getAll();
        try {
            all.put(id, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyApplication.myPreferences.setFavourite(all.toString());
    }

    public static void removePreferiti(String id) {
        JSONObject all = getAll();
        all.remove(id);
        MyApplication.myPreferences.setFavourite(all.toString());
    }

    /**
     * Stored text that is not a JSON object counts as no favourites.
     */
    private static JSONObject getAll() {
        try {
            return new JSONObject(MyApplication.myPreferences.getFavourite());
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
