/*
 * Application subclass that, on start, sets up multidex support, creates the shared MyPreferences
 * instance in a static field and keeps the application context in another.
 */
package eu.valritor.template;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import eu.valritor.template.SharedPreferences.MyPreferences;

public class MyApplication extends MultiDexApplication {

    public static MyPreferences myPreferences;
    private static Context mCtx;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getApplicationContext());
        myPreferences = new MyPreferences(this);
        mCtx=this;
    }

}
