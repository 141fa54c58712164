/*
 * Shows a full-screen splash while DownloadXml fetches files, then routes to MainActivity or
 * OfflineActivity. The start time taken before the download lets onFinished keep the splash up
 * until at least 5000 ms have passed since that point. On error the route depends on whether
 * Costants finds every file already stored: MainActivity opens if so, OfflineActivity if not. Each
 * route ends with finishAffinity, and onPause also finishes the activity, so the splash does not
 * remain in the back stack.
 */
package eu.valritor.template.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.R;
import eu.valritor.template.XML.Costants;
import eu.valritor.template.XML.DownloadXml;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which is why both window
        // calls come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDataFromIntent();

        setContentView(R.layout.activity_splash);
        checkIfNeedDownloadSomeFile();
    }

    public void checkIfNeedDownloadSomeFile(){
        // Taken before execute, so the measured time covers the whole download.
        final long ini_times = System.currentTimeMillis();
        new DownloadXml(this, new DownloadXmlListener() {
            @Override
            public void onStarted() {}

            @Override
            public void onFinished() {
                final long ini_finish = System.currentTimeMillis();
                Log.e("SPLASH", "DIFF: " + String.valueOf(ini_finish - ini_times));
                // keep the splash visible for at least 5 seconds
                if((ini_finish  - ini_times) < 5000){
                    Thread newThread  = new Thread(){
                        @Override
                        public void run(){
                            try{
                                // Example: a download that finished after 1200 ms leaves 5000 -
                                // 1200 = 3800 ms to sleep.
                                long time_to_sleep = 5000 - (ini_finish  - ini_times);
                                sleep(time_to_sleep);
                                Log.e("SPLASH", "SLEEP: " + String.valueOf(time_to_sleep));
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }finally{
                                // Because the navigation sits in finally, MainActivity opens even
                                // if the sleep is interrupted.
                                Intent intent_home = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent_home);
                                finishAffinity();
                            }
                        }
                    };
                    newThread.start();
                }
                else {
                    // The download already took 5000 ms or more, so no extra wait is added.
                    Intent intent_home = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent_home);
                    finishAffinity();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed download is tolerated when files from an earlier run are all present.
                if(Costants.checkIfExistAllFile(SplashActivity.this)){
                    Intent intent_home = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent_home);
                    finishAffinity();
                }
                else{
                    Intent intent_offline = new Intent(SplashActivity.this, OfflineActivity.class);
                    startActivity(intent_offline);
                    finishAffinity();
                }
            }
        }).execute();
    }

    //region 02 metodo utilizzato per leggere i dati dall'intent
    /****************************
     * 02 - gestione parametri  *
     ***************************/
    public void getDataFromIntent(){
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    }
    //endregion

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the splash as soon as it leaves the foreground, for example
        // when the next activity covers it.
        finish();
    }
}
