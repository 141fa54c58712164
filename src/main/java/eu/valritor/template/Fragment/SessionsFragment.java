/*
 * Lists sessions grouped by day in a sticky-header list, with a title search, pull-to-refresh and
 * a button that copies a stored file to external storage and opens it. loadData joins three JSON
 * sources: speakers by ID, session-to-speaker links collected into per-session speaker lists, and
 * sessions. Each session is tagged with the formatted day of its start, and the list can be
 * restricted to the day passed to the constructor. The sorted result becomes arr_session and backs
 * adapterSessions, which filterData narrows as the search text changes. onRefresh downloads fresh
 * data and reloads, and tapping a row opens DettaglioSession with that Session.
 */
package eu.valritor.template.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.valritor.template.Activities.DettaglioSession;
import eu.valritor.template.Adapter.AdapterSessions;
import eu.valritor.template.CustomView.ClearEditText;
import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.Costants;
import eu.valritor.template.XML.DownloadXml;
import eu.valritor.template.XML.JsonAllFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener{
    ArrayList<Session> arr_session = new ArrayList<>();
    View parent_view;
    StickyListHeadersListView list_sessions;
    ClearEditText edit_search;
    TextView txt_label_download;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request code for the storage permission request made through the activity; once the
     * permission is granted, the copy starts only on a later tap, because onClick copies only when
     * the permission is already held.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 1;
    AdapterSessions adapterSessions;
    /**
     * Day key in the "dd MMM yyyy" form that loadData builds; when non-null only that day's
     * sessions are listed, and when null every day is listed.
     */
    String data_to_filter;

    /**
     * The framework needs this no-argument constructor to re-create the fragment; a fragment
     * created this way has data_to_filter null and lists every day.
     */
    public SessionsFragment(){}

    public SessionsFragment(String data_to_filter){
        this.data_to_filter = data_to_filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_sessions, container, false);
        // initUI must come first, because loadData sets its adapter on list_sessions, which initUI
        // looks up.
        initUI();
        loadData();
        return parent_view;
    }

    public void initUI(){
        initPullToRefresh();
        list_sessions = parent_view.findViewById(R.id.list_sessions);
        list_sessions.setOnItemClickListener(this);
        txt_label_download = parent_view.findViewById(R.id.txt_label_download);
        txt_label_download.setOnClickListener(this);
        edit_search = parent_view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters the full arr_session again, not the previous result.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Case-insensitive substring match on the title: typing "key" matches "Keynote" because both
     * sides are upper-cased. An empty query restores the whole arr_session. Whichever list is
     * chosen is given to the adapter as both its current and its original list before the adapter
     * is notified.
     */
    private void filterData(String query) {
        // no adapter exists when no sessions were loaded
        if (adapterSessions == null) {
            return;
        }
        query = query.toUpperCase();
        ArrayList<Session> filteredModelList = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            filteredModelList = arr_session;
        } else {
            filteredModelList.clear();
            for (Session data : arr_session) {
                final String text = data.getTitolo().toUpperCase();
                if (text.indexOf(query) != -1) {
                    filteredModelList.add(data);
                }
            }
        }
        Collections.sort(arr_session, new Comparator<Session>() {
            @Override
            public int compare(Session o1, Session o2) {
                return o1.getDataTimeIni().compareTo(o2.getDataTimeIni());
            }
        });
        adapterSessions.setArr_ass(filteredModelList);
        adapterSessions.setArr_orig(filteredModelList);
        adapterSessions.notifyDataSetChanged();
    }

    public void initPullToRefresh(){
        mSwipeRefreshLayout = parent_view.findViewById(R.id.swipeRefreshLayout);
        // The same colour is passed twice, so the refresh spinner does not change colour as it
        // spins.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // DownloadXml fetches the data and reports through this listener; onFinished reloads all
        // three JSON sources through loadData.
        DownloadXml download = new DownloadXml(getActivity(), new DownloadXmlListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {
                // The spinner is stopped on both outcomes so it cannot keep spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }

            @Override
            public void onError(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                // On error the current list is left unchanged.
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.agg_no_problemi));
            }
        });
        download.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when no load has found any session; otherwise the list is redrawn when the fragment
        // resumes, for example after returning from DettaglioSession.
        if(adapterSessions != null){
            adapterSessions.notifyDataSetChanged();
        }
    }

    /**
     * Three passes, each using the one before: speakers into hashSpeaker by ID, SessionSpeaker
     * links into hashListSpeaker by session ID, then sessions grouped by day. A failure in the
     * speaker pass shows a dialog and returns. A failure in the link pass shows a dialog but still
     * loads sessions, possibly without speakers. A null JSON source or a non-numeric start date
     * ends in the outer catch.
     */
    public void loadData(){
        try{
            HashMap<String, Speaker> hashSpeaker = new HashMap<>();
            try {
                JSONObject obj_speaker = JsonAllFile.getAllSpeaker(getActivity());
                obj_speaker = obj_speaker.getJSONObject("ArrayOfSpeaker");
                JSONArray arr = obj_speaker.getJSONArray("Speaker");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    Speaker speaker = new Speaker(jsonObj);
                    // A duplicate ID keeps the later speaker.
                    hashSpeaker.put(speaker.getID(), speaker);
                }
            }  catch (JSONException e) {
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }

            HashMap<String, ArrayList<Speaker>> hashListSpeaker = new HashMap<>();
            try{
                JSONObject obj_sessionspeaker = JsonAllFile.getAllSessionSpeaker(getActivity());
                obj_sessionspeaker = obj_sessionspeaker.getJSONObject("ArrayOfSessionSpeaker");
                JSONArray arr = obj_sessionspeaker.getJSONArray("SessionSpeaker");
                for(int i=0; i<arr.length(); i++){
                    JSONObject jsonObj = arr.getJSONObject(i);
                    SessionSpeaker sessionSpeaker = new SessionSpeaker(jsonObj);
                    ArrayList<Speaker> arr_speaker = hashListSpeaker.get(sessionSpeaker.getIDSession());
                    // The first link for a session stores a list only when its speaker is known;
                    // if that speaker is unknown, the session's list starts from its next known
                    // speaker.
                    if(arr_speaker == null){
                        arr_speaker = new ArrayList<Speaker>();
                        Speaker speaker = hashSpeaker.get(sessionSpeaker.getIDSpeaker());
                        if(speaker != null) {
                            arr_speaker.add(speaker);
                            hashListSpeaker.put(sessionSpeaker.getIDSession(), arr_speaker);
                        }
                    } else {
                        Speaker speaker = hashSpeaker.get(sessionSpeaker.getIDSpeaker());
                        if(speaker != null) {
                            arr_speaker.add(speaker);
                            hashListSpeaker.remove(sessionSpeaker.getIDSession());
                            hashListSpeaker.put(sessionSpeaker.getIDSession(), arr_speaker);
                        }
                    }
                }
            }catch(JSONException e){
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
            HashMap<String, ArrayList<Session>> hashSession = new HashMap<>();
            try{
                JSONObject obj_session = JsonAllFile.getAllSession(getActivity());
                obj_session = obj_session.getJSONObject("ArrayOfSession");
                JSONArray arr = obj_session.getJSONArray("Session");
                for(int i=0; i<arr.length(); i++){
                    JSONObject jsonObj = arr.getJSONObject(i);
                    Session session = new Session(jsonObj);
                    // A session with no links gets null as its speaker list.
                    session.setArray_speakers(hashListSpeaker.get(session.getID()));

                    // getDataIni holds seconds since the epoch, and multiplying by 1000 gives the
                    // milliseconds Date needs: "1500000000" becomes 1500000000000. A non-numeric
                    // value throws NumberFormatException, which the outer catch handles.
                    java.util.Date d = new java.util.Date(Long.parseLong(session.getDataIni())*1000);
                    // data_to_filter must use this same pattern for the day filter to match; month
                    // names and the day follow the device's default locale and time zone.
                    SimpleDateFormat formato = new SimpleDateFormat("dd MMM yyyy");
                    String data_risultato = formato.format(d);
                    // Groups sessions by day key; within a day they keep the order of the JSON
                    // array.
                    ArrayList<Session> sessionsDay = hashSession.get(data_risultato);
                    if (sessionsDay == null) {
                        sessionsDay = new ArrayList<>();
                        sessionsDay.add(session);
                        hashSession.put(data_risultato, sessionsDay);
                    } else {
                        sessionsDay.add(session);
                        hashSession.remove(data_risultato);
                        hashSession.put(data_risultato, sessionsDay);
                    }
                }

                arr_session = new ArrayList<>();
                // HashMap iteration order is arbitrary, so arr_session is sorted after this loop.
                for (Map.Entry<String, ArrayList<Session>> entry : hashSession.entrySet()) {
                    ArrayList<Session> arr_temp = entry.getValue();
                    for(Session session : arr_temp){
                        // With a filter set, only sessions whose day key equals data_to_filter are
                        // kept; every kept session gets its day key through setId_data.
                        if(data_to_filter != null){
                            String key_hash = entry.getKey();
                            if(key_hash.equals(data_to_filter)){
                                session.setId_data(entry.getKey());
                                arr_session.add(session);
                            }
                        } else {
                            session.setId_data(entry.getKey());
                            arr_session.add(session);
                        }

                    }
                }

                // An empty result sets no new adapter, so the previous adapter, if any, stays in
                // place; without one, filterData and onResume do nothing.
                if(arr_session.size() > 0){
                    Collections.sort(arr_session, new Comparator<Session>() {
                        @Override
                        public int compare(Session o1, Session o2) {
                            return o1.getDataTimeIni().compareTo(o2.getDataTimeIni());
                        }
                    });

                    // A new adapter on each load, so text already in the search box is applied
                    // again only when it next changes.
                    adapterSessions = new AdapterSessions(getActivity(), arr_session);
                    list_sessions.setAdapter(adapterSessions);
                }

            }catch(JSONException e){
                e.printStackTrace();
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }

        }catch(NullPointerException | NumberFormatException exp_np){
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.txt_label_download){
            // Without WRITE_EXTERNAL_STORAGE the permission is requested and nothing is copied on
            // this tap.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE);
            } else {
                copyReadAssets(Costants.NOMEPDF);
            }
        }
    }

    /**
     * Reads filename from the app's internal files directory through openFileInput, writes a copy
     * into a folder named after the app on external storage, and opens the copy with an
     * ACTION_VIEW intent through a FileProvider URI. On an IOException a short "Error!" toast is
     * shown, and the finally block closes both streams on every path.
     */
    private void copyReadAssets(String filename)
    {
        InputStream in = null;
        OutputStream out = null;

        String newFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
        File outdirectory = new File(newFilename);
        // The mkdirs result is not checked; if the folder is missing, FileOutputStream throws
        // FileNotFoundException, an IOException, and the toast appears.
        if (!outdirectory.exists())
            outdirectory.mkdirs();
        try
        {
            in = getActivity().openFileInput(filename);
            File outFile = new File(newFilename, filename);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            // The authority must match a FileProvider declared for the app, and its paths must
            // cover this folder; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "eu.valritor.bc2017.provider", outFile);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The read grant lets the viewing app open the content URI, and NO_HISTORY keeps the
            // viewer off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and writes only the bytes actually read, so
     * a final partial chunk of 300 bytes writes 300, not 1024. Neither stream is closed here; the
     * caller closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];

        int read;
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current, possibly filtered, list; Session must be
        // Serializable or Parcelable to go into the intent extra.
        Session selected_session = (Session) adapterSessions.getItem(position);
        Intent intent = new Intent(getActivity(), DettaglioSession.class);
        intent.putExtra("session_selected", selected_session);
        startActivity(intent);
    }
}
