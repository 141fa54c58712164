/*
 * Runs once per start on a background worker and schedules a wake-up alarm at the start time of
 * each favourite session that has no pending alarm yet. onHandleIntent calls setAlarm, which calls
 * resetAllAlarmAndReInit. That method calls loadData to fill hashMap_session_fav from the speaker,
 * session-speaker and session JSON, then walks the keys of the favourites JSON held in
 * preferences. Each favourite key is used both as the PendingIntent request code and as the
 * "request_code" extra that ReminderAlarm reads back when the alarm fires.
 */
package eu.valritor.template.Alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.MyApplication;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.Utility.FavouriteUtil;
import eu.valritor.template.XML.JsonAllFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootService extends IntentService {

    /**
     * Favourite sessions keyed by session ID, replaced on every loadData call and read by
     * resetAllAlarmAndReInit. A favourites key that is also a key here is the only case that
     * reaches alarmManager.set.
     */
    HashMap<String, Session> hashMap_session_fav = new HashMap<>();


    /**
     * IntentService uses this name for its worker thread.
     */
    public BootService() {
        super("BootService");
    }

    /**
     * The only caller is onHandleIntent, and it delegates the whole reschedule.
     */
    private void setAlarm(){
        resetAllAlarmAndReInit();
    }

    /**
     * Calls loadData first, so every lookup below sees the current files. A key that is not an
     * integer throws NumberFormatException at parseInt. That catch sits outside the loop, so every
     * later key is skipped too. A malformed favourites string ends in the JSONException catch with
     * nothing scheduled.
     */
    public void resetAllAlarmAndReInit(){
        loadData();

        try {
            JSONObject allFav = new JSONObject(MyApplication.myPreferences.getFavourite());
            Iterator<String> keyIterator = allFav.keys();
            while (keyIterator.hasNext()) {
                String id_from_iter = keyIterator.next();
                //<editor-fold desc="CHECK IF THE ALARM IS ALREADY SET OR NOT">
                Intent myIntent = new Intent(BootService.this, ReminderAlarm.class);
                // With FLAG_NO_CREATE, getBroadcast returns null instead of creating anything. A
                // non-null result therefore means a broadcast PendingIntent with this request code
                // and an equal intent already exists. Intent equality ignores extras, so the
                // "request_code" extra added below does not change this check.
                boolean alarmUp = (PendingIntent.getBroadcast(BootService.this,
                        Integer.parseInt(id_from_iter),
                        myIntent,
                        PendingIntent.FLAG_NO_CREATE
                ) != null);
                // Flags 0 creates the PendingIntent when none existed, which gives cancel below a
                // target to match.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BootService.this, Integer.parseInt(id_from_iter), myIntent, 0);

                // Favourites whose PendingIntent already exists keep their alarm and are only
                // logged.
                if (!alarmUp) {
                    //</editor-fold>
                    Log.e("ALARM", "NOT STARTED CORRECTLY OR NOT STARTED, RESET");

                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    //<editor-fold desc="CANCEL THE ALARM">
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                        Log.e("Alarm", "Alarm Canceled");
                    }
                    //</editor-fold>
                    //<editor-fold desc="IF THE NUMBERS OF FAV ARE ZERO">
                    if (hashMap_session_fav.size() == 0)
                        return;
                    //</editor-fold>
                    //<editor-fold desc="RESET EVERYTHING">
                    myIntent = new Intent(BootService.this, ReminderAlarm.class);
                    // Reached only when hashMap_session_fav is non-empty; an empty map returns
                    // from the method and skips all remaining keys.
                    myIntent.putExtra("request_code", id_from_iter);
                    // Same request code and an equal intent, so FLAG_UPDATE_CURRENT reuses the
                    // PendingIntent created above and replaces its extras with the favourite key.
                    pendingIntent = PendingIntent.getBroadcast(BootService.this, Integer.parseInt(id_from_iter), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //</editor-fold>
                    //<editor-fold desc="GET THE SESSION FROM THE FAV ID">
                    Session findS = hashMap_session_fav.get(id_from_iter);
                    // A favourite with no loaded session gets no alarm.
                    if (findS == null)
                        continue;
                    //</editor-fold>
                    //<editor-fold desc="GET THE DATA">
                    long initialData = Long.parseLong(findS.getDataIni()) * 1000;
                    // The start value is in seconds and is multiplied by 1000 for milliseconds, so
                    // "90" becomes 90000. The calendar hands back that same instant as the trigger
                    // time.
                    Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTimeInMillis(initialData);
                    //</editor-fold>

                    if (alarmManager == null)
                        return;
                    //<editor-fold desc="SET THE ALARM">
                    alarmManager.set(AlarmManager.RTC_WAKEUP, myCalendar.getTimeInMillis(), pendingIntent);
                    //</editor-fold>


                } else {
                    Log.e("ALARM", "ALREADY STARTED");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Reads speakers, then session-speaker links, then sessions, and keeps only favourite sessions
     * in hashMap_session_fav. If speakers fail to load, it returns with the map empty. If the
     * links fail, sessions simply have no speakers. If a JsonAllFile call returns null, or a start
     * time is not a number, the outer catch stops loading. The favourites map is filled only after
     * every session has parsed, so a failure partway through the list leaves it empty.
     */
    public void loadData(){
        // A fresh map on each call drops favourites from an earlier run.
        hashMap_session_fav = new HashMap<>();
        HashMap<String, Speaker> hashMap_speakers = new HashMap<>();

        try {
            Speaker speaker;
            try {
                //SPEAKERS
                JSONObject jsonObject_speaker = JsonAllFile.getAllSpeaker(BootService.this).getJSONObject("ArrayOfSpeaker");

                JSONArray jsonArray_speaker = jsonObject_speaker.getJSONArray("Speaker");
                for (int i = 0; i < jsonArray_speaker.length(); i++) {
                    JSONObject speakerFrJson = jsonArray_speaker.getJSONObject(i);
                    speaker = new Speaker(speakerFrJson);
                    // A later speaker with the same ID replaces the earlier one.
                    hashMap_speakers.put(speaker.getID(), speaker);
                }
            } catch (JSONException e) {
                Dialogs.showDialogButtonOK(BootService.this, getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }

            HashMap<String, ArrayList<Speaker>> hashMap_session_speaker = new HashMap<>();

            try {
                //SESSION SPEAKERS
                JSONObject jsonObject_session_speaker = JsonAllFile.getAllSessionSpeaker(BootService.this).getJSONObject("ArrayOfSessionSpeaker");

                JSONArray jsonArray_session_speaker = jsonObject_session_speaker.getJSONArray("SessionSpeaker");
                for (int i = 0; i < jsonArray_session_speaker.length(); i++) {
                    JSONObject session_speakerFrJson = jsonArray_session_speaker.getJSONObject(i);
                    SessionSpeaker sessionSpeaker = new SessionSpeaker(session_speakerFrJson);

                    // Groups speakers by session ID, so links (S1,A) then (S1,B) give S1 → [A, B].
                    // A link whose speaker ID is not in hashMap_speakers is skipped. If that was
                    // the first link for a session, no list exists for the session yet.
                    ArrayList<Speaker> session_speakers = hashMap_session_speaker.get(sessionSpeaker.getIDSession());

                    if (session_speakers == null) {
                        ArrayList<Speaker> spas = new ArrayList<>();
                        Speaker linked_speaker = hashMap_speakers.get(sessionSpeaker.getIDSpeaker());
                        if (linked_speaker == null)
                            continue;
                        spas.add(linked_speaker);
                        hashMap_session_speaker.put(sessionSpeaker.getIDSession(), spas);
                    } else {
                        Speaker linked_speaker = hashMap_speakers.get(sessionSpeaker.getIDSpeaker());
                        if (linked_speaker == null)
                            continue;
                        session_speakers.add(linked_speaker);
                        // Removing and re-putting stores the same list object, so the map ends as
                        // it would after the add alone.
                        hashMap_session_speaker.remove(sessionSpeaker.getIDSession());
                        hashMap_session_speaker.put(sessionSpeaker.getIDSession(), session_speakers);
                    }
                }
            } catch (JSONException e) {
            }


            HashMap<String, ArrayList<Session>> hashMap_session = new HashMap<>();

            //SESSION
            try {
                JSONObject jsonObject_session = JsonAllFile.getAllSession(BootService.this).getJSONObject("ArrayOfSession");

                JSONArray jsonArray_session = jsonObject_session.getJSONArray("Session");
                for (int i = 0; i < jsonArray_session.length(); i++) {
                    JSONObject sessionFrJson = jsonArray_session.getJSONObject(i);
                    Session ses = new Session(sessionFrJson);

                    // A session with no linked speaker gets null here.
                    ses.setArray_speakers(hashMap_session_speaker.get(ses.getID()));

                    long dataIniInMillis = Long.parseLong(ses.getDataIni()) * 1000;
                    // Uses the default locale and time zone, so two sessions starting on the same
                    // local day share one key and one list.
                    String dateString = new SimpleDateFormat("dd MMM yyyy").format(dataIniInMillis);

                    ArrayList<Session> day_sessions = hashMap_session.get(dateString);

                    if (day_sessions == null) {
                        ArrayList<Session> sess = new ArrayList<>();
                        sess.add(ses);
                        hashMap_session.put(dateString, sess);
                    } else {
                        day_sessions.add(ses);
                        hashMap_session.remove(dateString);
                        hashMap_session.put(dateString, day_sessions);
                    }
                }

                // Each session first receives its day key through setId_data. FavouriteUtil.isFav
                // then decides whether it enters the favourites map.
                for (Map.Entry<String, ArrayList<Session>> entry : hashMap_session.entrySet()) {
                    for (Session session : entry.getValue()) {
                        session.setId_data(entry.getKey());
                        boolean isFav = FavouriteUtil.isFav(session.getID());
                        if (isFav) {
                            hashMap_session_fav.put(session.getID(), session);
                        }
                    }
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException | NumberFormatException e){

        }
    }

    /**
     * Runs on the IntentService worker thread, so file reading and scheduling stay off the main
     * thread. After rescheduling, it asks the system to stop this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("SERVICE", "IN FROM BOOT");
        setAlarm();
        Intent stopIntent = new Intent(this, BootService.class);
        this.stopService(stopIntent);
    }
}
