/*
 * Shows the details of one conference session passed in the launching intent, lists its speakers,
 * and lets the user mark it as a favourite with a reminder alarm at its start time. onCreate reads
 * the extra first, and getDataFromExtras at once calls loadDataSession, which rebuilds the session
 * from the speaker, session-speaker and session JSON files so it carries its speaker list. initUI
 * then binds the views and loadData fills them. The star in the action bar is drawn by
 * onCreateOptionsMenu from FavouriteUtil's state, and onOptionsItemSelected flips that state and
 * sets or cancels the AlarmManager broadcast to ReminderAlarm. Tapping a speaker opens
 * DettaglioSpeaker with that speaker.
 */
package eu.valritor.template.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.valritor.template.Adapter.AdapterSpeakerInSession;
import eu.valritor.template.Alarm.ReminderAlarm;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.Utility.FavouriteUtil;
import eu.valritor.template.Utility.GenericUtility;
import eu.valritor.template.XML.JsonAllFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioSession extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Star item kept from onCreateOptionsMenu so the favourite toggle can change its icon; it is
     * null until the menu has been built.
     */
    MenuItem menuItem_preferito;
    TextView txt_orariosession;
    TextView txt_titolo_session;
    TextView txt_altro_testo;
    ListView list_speaker_session;
    /**
     * The session shown: read from the extra, then replaced by the matching record from the
     * session file if one exists, and null when the extra is missing.
     */
    Session session_selected;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_session);
        // Order matters: getDataFromExtras runs before initUI, so session_selected is already
        // reloaded when loadData reads it, and loadData needs the views that initUI finds.
        getDataFromExtras();
        initUI();
        // Without a session only the dialog shows, and its OK closes the screen.
        if(session_selected!=null) loadData();
    }

    /**
     * Runs when the menu is first created and again after each invalidateOptionsMenu, so the star
     * matches FavouriteUtil's current state: stella2 for a favourite, stella1 otherwise.
     * setVisible is only called when a session is loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session, menu);
        menuItem_preferito = menu.findItem(R.id.action_preferiti);
        if(menuItem_preferito!=null && session_selected!=null){
            menuItem_preferito.setVisible(true);
            if(FavouriteUtil.isFav(session_selected.getID())){
                menuItem_preferito.setIcon(R.drawable.stella2);
            } else {
                menuItem_preferito.setIcon(R.drawable.stella1);
            }
        }
        return true;
    }
    /**
     * Home closes the screen, and the star toggles the favourite and keeps the reminder alarm in
     * step with it. Both cases break out to the superclass call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_preferiti:
                if(session_selected!=null) {
                    // Currently a favourite: remove it and cancel its alarm.
                    if(FavouriteUtil.isFav(session_selected.getID())){
                        FavouriteUtil.removePreferiti(session_selected.getID());
                        menuItem_preferito.setIcon(R.drawable.stella2);
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which sets
                        // the star from the new state, so the icon set just above is replaced.
                        invalidateOptionsMenu();
                        GenericUtility.goToastShort(this,getString(R.string.rimosso_preferiti));
                        Intent intent_alarm = new Intent(this,ReminderAlarm.class);
                        // The session ID, which must parse as an int, is the request code, so this
                        // lookup matches the PendingIntent made when the favourite was added.
                        // Intent matching ignores extras, so the missing request_code extra does
                        // not matter. With flags 0 a matching PendingIntent is returned, or a new
                        // one is created.
                        PendingIntent pending = PendingIntent.getBroadcast(this,Integer.parseInt(session_selected.getID()),intent_alarm,0);
                        PendingIntent.getBroadcast(this,Integer.parseInt(session_selected.getID()),intent_alarm,PendingIntent.FLAG_NO_CREATE);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Cancelling removes any alarm registered with an equal PendingIntent.
                        if(am!=null && pending!=null){
                            am.cancel(pending);
                            Log.e("Alarm","Alarm Canceled");
                        }
                    } else {
                        // Not yet a favourite: add it and schedule a reminder for the session
                        // start.
                        FavouriteUtil.addPreferiti(session_selected.getID());
                        menuItem_preferito.setIcon(R.drawable.stella1);
                        invalidateOptionsMenu();
                        GenericUtility.goToastShort(this,getString(R.string.aggiunto_preferiti));
                        Intent intent_alarm = new Intent(this,ReminderAlarm.class);
                        // ReminderAlarm receives the session ID as the request_code extra.
                        intent_alarm.putExtra("request_code",session_selected.getID());
                        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request
                        // code but replaces its extras with this intent's.
                        PendingIntent pending = PendingIntent.getBroadcast(this,Integer.parseInt(session_selected.getID()),intent_alarm,PendingIntent.FLAG_UPDATE_CURRENT);
                        if(session_selected==null){
                            return false;
                        }
                        // getDataIni holds seconds since the epoch and AlarmManager expects
                        // milliseconds, e.g. 1000 s becomes 1000000 ms. A start that is not a
                        // number leaves the favourite without a reminder.
                        long time;
                        try {
                            time=Long.parseLong(session_selected.getDataIni())*1000;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        if(am==null){
                            return false;
                        }
                        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the
                        // alarm fires. set cancels any alarm already scheduled with the same
                        // PendingIntent, and a start time already in the past fires right away.
                        am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pending);
                        Log.e("Alarm","Alarm Setted");
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /*questa funzione serve per andare a prendere dagli Extras i dati per creare il dettaglio dell'activity.  */
    public void getDataFromExtras(){
        Bundle extra=getIntent().getExtras();
        //per evitare che la getExtras() mi ritorni null devo mettere il controllo prima e poi andare a recuperare il dato con la getParcelable()
        if(extra!=null){
            session_selected=extra.getParcelable("session_selected");
            if(session_selected==null){
                Dialogs.showDialogButtonOK(DettaglioSession.this,getString(R.string.info),getString(R.string.ops_qualcosa_e_andato_storto), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                // Reload before setting the title, so the title comes from the rebuilt session
                // when the file holds one with the same ID.
                loadDataSession();
                getSupportActionBar().setTitle(session_selected.getTitolo());
            }
        }else {
            Dialogs.showDialogButtonOK(DettaglioSession.this,getString(R.string.info),getString(R.string.ops_qualcosa_e_andato_storto), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }
    /**
     * Enables the up arrow, which arrives as android.R.id.home in onOptionsItemSelected, and binds
     * the views that loadData fills. The speaker list reports taps to this activity's onItemClick.
     */
    public void initUI(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        list_speaker_session=findViewById(R.id.list_speaker_session);
        list_speaker_session.setOnItemClickListener(this);
        txt_titolo_session=findViewById(R.id.txt_titolo_session);
        txt_orariosession=findViewById(R.id.txt_orariosession);
        txt_altro_testo =findViewById(R.id.txt_altro_testo);
    }
    /**
     * Requires session_selected to be non-null and initUI to have run. A null speaker list, as
     * when no session-speaker link named this session, hides the list.
     */
    public void loadData(){
        txt_titolo_session.setText(session_selected.getTitolo());
        // Both descriptions go into one view, separated by a line break.
        txt_orariosession.setText(session_selected.getDesc1()+"\n"+session_selected.getDesc2());
        txt_altro_testo.setText(session_selected.getTesto());
        if(session_selected.getArray_speakers()!=null){
           list_speaker_session.setVisibility(View.VISIBLE);
            AdapterSpeakerInSession adapter = new AdapterSpeakerInSession(this,session_selected.getArray_speakers());
            list_speaker_session.setAdapter(adapter);

        } else {
            list_speaker_session.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match because the adapter was built from this same list, and the list is only
        // visible, and so clickable, when it is non-null.
        Speaker speaker_selected=session_selected.getArray_speakers().get(position);
        Intent intent = new Intent(this, DettaglioSpeaker.class);
        intent.putExtra("speaker_selected",speaker_selected);
        startActivity(intent);
    }
    /**
     * Rebuilds session_selected from three JSON files in a fixed order: speakers by ID, then the
     * session-speaker links for this session only, then the session record, which gets the linked
     * speakers attached. For links (S1,A),(S1,B),(S2,A) with S1 selected and both A and B in the
     * speaker file, the result is S1 with [A,B]; S2 is ignored, and a link to an unknown speaker
     * is skipped. A null file object throws NullPointerException at its first getJSONObject, which
     * is caught at the end with the same dialog.
     */
    public void loadDataSession() {
        try {
            HashMap<String, Speaker> hashMapSpeaker = new HashMap<String, Speaker>();
            JSONObject obj_array_speaker = JsonAllFile.getAllSpeaker(this);
            try {
                JSONArray array_speaker = obj_array_speaker.getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int i = 0; i < array_speaker.length(); i++) {
                    JSONObject obj_speaker = array_speaker.getJSONObject(i);
                    Speaker speaker = new Speaker(obj_speaker);
                    // A later entry with a duplicate ID overwrites the earlier one.
                    hashMapSpeaker.put(speaker.getID(), speaker);
                }
            }catch (JSONException e){
                Dialogs.showDialogButtonOK(DettaglioSession.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                // Without the speaker map nothing can be linked, so the session from the extra is
                // kept as is.
                return;
            }
            //ora vado a prendermi tutti i SessionSpeaker
            HashMap<String, ArrayList<Speaker>> hashMap_speaker_session = new HashMap<String, ArrayList<Speaker>>();
            JSONObject obj_array_session_speaker = JsonAllFile.getAllSessionSpeaker(this);
            try {
                JSONArray array_session_speaker = obj_array_session_speaker.getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                for (int i = 0; i < array_session_speaker.length(); i++) {
                    JSONObject obj_session_speaker = array_session_speaker.getJSONObject(i);
                    SessionSpeaker session_speaker = new SessionSpeaker(obj_session_speaker);
                    // Only links for the selected session are collected, so this map holds at most
                    // one key.
                    if(session_speaker.getIDSession().equals(session_selected.getID())){
                        ArrayList<Speaker> array_speaker_in_session = hashMap_speaker_session.get(session_speaker.getIDSession());
                        if (array_speaker_in_session == null) {//prima volta quindi lo creo
                            array_speaker_in_session = new ArrayList<Speaker>();
                            Speaker speaker_selected = hashMapSpeaker.get(session_speaker.getIDSpeaker());
                            if (speaker_selected == null) {
                                continue;
                            } else {
                                array_speaker_in_session.add(speaker_selected);
                                hashMap_speaker_session.put(session_speaker.getIDSession(), array_speaker_in_session);
                            }
                        } else {
                            Speaker speaker_selected = hashMapSpeaker.get(session_speaker.getIDSpeaker());
                            if (speaker_selected == null) {
                                continue;
                            } else {
                                array_speaker_in_session.add(speaker_selected);
                                hashMap_speaker_session.remove(session_speaker.getIDSession());
                                hashMap_speaker_session.put(session_speaker.getIDSession(), array_speaker_in_session);
                            }
                        }
                    }
                }
            }catch (JSONException e){
                // A broken link file shows the dialog but does not return, so the session is still
                // reloaded with the speakers gathered so far.
                Dialogs.showDialogButtonOK(DettaglioSession.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
            JSONObject obj_array_session = JsonAllFile.getAllSession(this);
            try {

                JSONArray array_session = obj_array_session.getJSONObject("ArrayOfSession").getJSONArray("Session");
                for (int i = 0; i < array_session.length(); i++) {
                    JSONObject obj_session = array_session.getJSONObject(i);
                    Session session = new Session(obj_session);
                    // IDs compare as strings. If no record matches, session_selected stays the one
                    // from the extra.
                    if(session.getID().equals(session_selected.getID())){
                        // Gets null when no link named this session, which makes loadData hide the
                        // speaker list.
                        session.setArray_speakers(hashMap_speaker_session.get(session.getID()));
                        this.session_selected=session;
                    }

                }
            }catch (JSONException e){
                e.printStackTrace();
                Dialogs.showDialogButtonOK(DettaglioSession.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }
        }catch (NullPointerException e) {
            Dialogs.showDialogButtonOK(DettaglioSession.this, getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            return;
        }
    }
}
