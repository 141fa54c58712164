package eu.valritor.template.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's private SharedPreferences file. The favourites are kept as the text of a JSON
 * object keyed by session ID.
 */
public class MyPreferences {

    private static final String PREFS_NAME = "eu.valritor.template.preferences";
    private static final String KEY_FAVOURITE = "favourite";

    private final SharedPreferences sharedPreferences;

    public MyPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "{}" when no favourites were stored yet.
     */
    public String getFavourite() {
        return sharedPreferences.getString(KEY_FAVOURITE, "{}");
    }

    public void setFavourite(String favourite) {
        sharedPreferences.edit().putString(KEY_FAVOURITE, favourite).apply();
    }
}
