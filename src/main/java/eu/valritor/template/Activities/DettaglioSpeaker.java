/*
 * Shows the details of one speaker passed in the launching intent: the HTML biography, the photo
 * and the sessions the speaker takes part in. getDataFromExtras runs first and calls
 * loadDataSpeaker. That method uses getHashMapSession to load every session with its speakers,
 * inverts the session-speaker links into lists of sessions per speaker, and replaces the speaker
 * with the copy from the speaker file that carries its sessions. initUI binds the views and
 * loadData fills them. Tapping a session opens DettaglioSession, which can in turn open this
 * screen for one of its speakers.
 */
package eu.valritor.template.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import eu.valritor.template.Adapter.AdapterSessionInSpeaker;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.JsonAllFile;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioSpeaker extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The speaker shown: read from the extra, then replaced by the copy rebuilt in
     * loadDataSpeaker. It is null when the extra is missing or when the rebuilt map has no entry
     * for its ID.
     */
    Speaker speaker;
    ImageView img_speaker;
    TextView txt_nome;
    TextView txt_desc1;
    TextView txt_long_text;
    ListView list_session_speaker;
    TextView txt_desc2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_speaker);
        // getDataFromExtras must come first so that loadData shows the rebuilt speaker with its
        // sessions, and loadData in turn needs the views from initUI.
        getDataFromExtras();
        initUI();
        // Without a speaker only the dialog shows, and its OK closes the screen.
        if(speaker!=null) loadData();
    }
    /**
     * Requires speaker to be non-null and initUI to have run.
     */
    public void loadData(){
        txt_nome.setText(speaker.getNome());
        txt_desc1.setText(speaker.getDesc1());
        txt_desc2.setText(speaker.getDesc2());
        // The flags argument exists from Android N on; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_long_text.setText(Html.fromHtml(speaker.getTesto(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            txt_long_text.setText(Html.fromHtml(speaker.getTesto()));
        }
        // Makes links in the rendered HTML open when tapped.
        txt_long_text.setMovementMethod(LinkMovementMethod.getInstance());

        // A missing or blank image reference removes the view from the layout; otherwise Glide
        // loads the image asynchronously into it.
        if(speaker.getImg()!=null){
            if(!speaker.getImg().trim().isEmpty()){
                Glide.with(this).load(speaker.getImg()).into(img_speaker);
            } else {
                img_speaker.setVisibility(View.GONE);
            }
        } else {
            img_speaker.setVisibility(View.GONE);
        }
        // A null list, meaning no link joined this speaker to a known session, hides the list.
        if (speaker.getArr_session()!= null) {
            list_session_speaker.setVisibility(View.VISIBLE);
            AdapterSessionInSpeaker adapter = new AdapterSessionInSpeaker(this, speaker.getArr_session());
            list_session_speaker.setAdapter(adapter);
        } else {
            list_session_speaker.setVisibility(View.GONE);
        }
    }
    /*questa funzione serve per andare a prendere dagli Extras i dati per creare il dettaglio dell'activity.  */
    public void getDataFromExtras(){
        Bundle extra=getIntent().getExtras();
        //per evitare che la getExtras() mi ritorni null devo mettere il controllo prima e poi andare a recuperare il dato con la getParcelable()
        if(extra!=null){
            // Null here shows the error dialog, whose OK closes the screen.
            speaker=extra.getParcelable("speaker_selected");
            if(speaker==null){
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.ops_qualcosa_e_andato_storto), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            } else {
                loadDataSpeaker();
            }
        }else {
            Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.ops_qualcosa_e_andato_storto), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }
    /**
     * Builds a map from speaker ID to that speaker's linked sessions, then re-reads the speaker
     * file, attaches each speaker's list and picks out the speaker with this screen's ID. For
     * links (S1,A),(S2,A),(S1,B) it yields A:[S1,S2] and B:[S1], and a link whose session is not
     * in the session map is skipped. Every session comes from getHashMapSession, so each one
     * carries its own speaker list.
     */
    public void loadDataSpeaker() {
        //l'hashmap contenente gli speaker e array session abbinati
        HashMap<String, Speaker> hashMap= new HashMap<String, Speaker>();
        try {
            HashMap<String, Session> hashMapSession = getHashMapSession();
            // The speaker from the extra is kept unchanged.
            if(hashMapSession==null){
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }
            HashMap<String, ArrayList<Session>> hash_map_speaker_sessions= new HashMap<String, ArrayList<Session>>();
            JSONObject obj_array_session_speaker = JsonAllFile.getAllSessionSpeaker(this);
            try {
                JSONArray array_session_speaker = obj_array_session_speaker.getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                for (int i = 0; i < array_session_speaker.length(); i++) {
                    JSONObject obj_session_speaker = array_session_speaker.getJSONObject(i);
                    SessionSpeaker current_session_speaker = new SessionSpeaker(obj_session_speaker);

                    // Lists are grouped per speaker ID, and the first link for a speaker creates
                    // its list.
                    ArrayList<Session> array_session_in_speaker = hash_map_speaker_sessions.get(current_session_speaker.getIDSpeaker());
                    if (array_session_in_speaker == null) {//prima volta quindi lo creo
                        array_session_in_speaker = new ArrayList<Session>();
                        Session sessione = hashMapSession.get(current_session_speaker.getIDSession());
                        if (sessione == null) {
                            continue;
                        } else {
                            array_session_in_speaker.add(sessione);
                            hash_map_speaker_sessions.put(current_session_speaker.getIDSpeaker(), array_session_in_speaker);
                        }
                    } else {
                        Session sessione = hashMapSession.get(current_session_speaker.getIDSession());
                        if (sessione == null) {
                            continue;
                        } else {
                            array_session_in_speaker.add(sessione);
                            hashMap.remove(current_session_speaker.getIDSpeaker());
                            hash_map_speaker_sessions.put(current_session_speaker.getIDSpeaker(), array_session_in_speaker);
                        }
                    }
                }
            } catch (JSONException e) {
                // A broken link file shows the dialog but carries on, so speakers are still
                // rebuilt with no session lists or partial ones.
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }

            JSONObject obj_array_speaker = JsonAllFile.getAllSpeaker(this);
            try {
                JSONArray array_speaker = obj_array_speaker.getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int i = 0; i < array_speaker.length(); i++) {
                    JSONObject obj_speaker = array_speaker.getJSONObject(i);
                    Speaker speaker= new Speaker(obj_speaker);
                    speaker.setArr_session(hash_map_speaker_sessions.get(speaker.getID()));//richiamo l'hash map per tirare fuori il valore corrispondente alla chiave
                    hashMap.put(speaker.getID(),speaker);
                }
                // If the file has no speaker with this ID, speaker becomes null and onCreate skips
                // loadData.
                this.speaker=hashMap.get(this.speaker.getID());
            } catch (JSONException e) {
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }


        }catch (NullPointerException e){
            Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    /**
     * Returns every session from the session file keyed by ID, each with the speakers linked to
     * it. It returns null, after showing a dialog, when the speaker or session file cannot be
     * read. It repeats the grouping in DettaglioSession.loadDataSession without filtering to one
     * session: links (S1,A),(S1,B),(S2,A) yield S1:[A,B] and S2:[A]. A broken link file still
     * returns the sessions, with no speaker lists or partial ones.
     */
    public HashMap<String, Session> getHashMapSession() {
        try {
            HashMap<String, Speaker> hashMapSpeaker = new HashMap<String, Speaker>();
            JSONObject obj_array_speaker = JsonAllFile.getAllSpeaker(this);
            try {
                JSONArray array_speaker = obj_array_speaker.getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int i = 0; i < array_speaker.length(); i++) {
                    JSONObject obj_speaker = array_speaker.getJSONObject(i);
                    Speaker speaker = new Speaker(obj_speaker);
                    // A duplicate ID keeps the last entry.
                    hashMapSpeaker.put(speaker.getID(), speaker);
                }
            }catch (JSONException e){
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return null;
            }
            //ora vado a prendermi tutti i SessionSpeaker
            HashMap<String, ArrayList<Speaker>> hashMap_speaker_session = new HashMap<String, ArrayList<Speaker>>();
            JSONObject obj_array_session_speaker = JsonAllFile.getAllSessionSpeaker(this);
            try {
                JSONArray array_session_speaker = obj_array_session_speaker.getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                for (int i = 0; i < array_session_speaker.length(); i++) {
                    JSONObject obj_session_speaker = array_session_speaker.getJSONObject(i);
                    SessionSpeaker session_speaker = new SessionSpeaker(obj_session_speaker);
                    ArrayList<Speaker> array_speaker_in_session = hashMap_speaker_session.get(session_speaker.getIDSession());
                    if (array_speaker_in_session == null) {//prima volta quindi lo creo
                        array_speaker_in_session = new ArrayList<Speaker>();
                        Speaker speaker_selected = hashMapSpeaker.get(session_speaker.getIDSpeaker());
                        // Links to speakers missing from the speaker file are dropped.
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
            }catch (JSONException e){
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
            HashMap<String, Session> hashMap= new HashMap<String, Session>();
            JSONObject obj_array_session = JsonAllFile.getAllSession(this);
            try {

                JSONArray array_session = obj_array_session.getJSONObject("ArrayOfSession").getJSONArray("Session");
                for (int i = 0; i < array_session.length(); i++) {
                    JSONObject obj_session = array_session.getJSONObject(i);
                    Session session = new Session(obj_session);
                    // Null for a session that no link names.
                    session.setArray_speakers(hashMap_speaker_session.get(session.getID()));
                    hashMap.put(session.getID(),session);
                }
            }catch (JSONException e){
                e.printStackTrace();
                Dialogs.showDialogButtonOK(DettaglioSpeaker.this,getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return null;
            }
            return hashMap;
        }catch (NullPointerException e) {
            Dialogs.showDialogButtonOK(DettaglioSpeaker.this, getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            return null;
        }
    }
    /**
     * Enables the up arrow handled in onOptionsItemSelected and binds the views; session taps go
     * to onItemClick.
     */
    public void initUI(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txt_nome=findViewById(R.id.txt_nome);
        img_speaker=findViewById(R.id.img_speaker);
        txt_desc1=findViewById(R.id.txt_desc1);
        txt_long_text=findViewById(R.id.txt_long_text);
        list_session_speaker=findViewById(R.id.list_session_speaker);
        list_session_speaker.setOnItemClickListener(this);
        txt_desc2=findViewById(R.id.txt_desc2);
    }
    /**
     * Home closes the screen and consumes the event; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match the adapter built from this same list in loadData, and the list is only
        // visible when that list is non-null.
        Session session_selected=speaker.getArr_session().get(position);
        Intent intent = new Intent(this, DettaglioSession.class);
        intent.putExtra("session_selected",session_selected);
        startActivity(intent);

    }
}
