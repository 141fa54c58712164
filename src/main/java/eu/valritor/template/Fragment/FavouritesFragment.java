/*
 * Builds the list of favourite sessions from three JSON data sets: speakers, session-to-speaker
 * links and sessions. Speakers are indexed by ID and grouped per session. Each session gets its
 * speakers and a formatted day key, and only those FavouriteUtil reports as favourites are kept in
 * arr_session, sorted by start time and shown through AdapterFavourite. Typing in the search box
 * filters by title, pull-to-refresh downloads fresh data and then reloads, and tapping a row opens
 * DettaglioSession with that session.
 */
package eu.valritor.template.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.valritor.template.Activities.DettaglioSession;
import eu.valritor.template.Adapter.AdapterFavourite;
import eu.valritor.template.CustomView.ClearEditText;
import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.Interfaces.UpdateFav;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.Utility.FavouriteUtil;
import eu.valritor.template.XML.DownloadXml;
import eu.valritor.template.XML.JsonAllFile;

import java.text.DateFormat;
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

public class FavouritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{


    View parent_view;
    SwipeRefreshLayout mSwipeRefreshLayout;

    StickyListHeadersListView list_favourite;
    TextView txt_nessun_preferito_impostato;

    AdapterFavourite adapterFavourite;

    /**
     * Master list of favourite sessions. The adapter may show this list itself or a filtered copy
     * of it.
     */
    ArrayList<Session> arr_session = new ArrayList<>();
    ClearEditText edit_search;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parent_view = inflater.inflate(R.layout.fragment_favourites, container, false);
        initUI();
        loadData();
        return parent_view;
    }

    /**
     * Runs on every keystroke and pushes the matching sessions into the adapter.
     */
    private void filterData(String filterText){
        // No adapter exists while there are no favourites
        if (adapterFavourite == null) {
            return;
        }
        ArrayList<Session> filterList = new ArrayList<>();
        // Empty text hands the adapter arr_session itself, not a copy, so both share one list
        // until the next non-empty search.
        if(TextUtils.isEmpty(filterText)){
            filterList = arr_session;
        }else{
            filterList.clear();

            // Case-insensitive substring match on the title: "key" matches "Keynote" because both
            // sides are upper-cased with the default locale.
            for (Session item : arr_session) {
                if (item.getTitolo().toUpperCase().indexOf(filterText.toUpperCase()) != -1) {
                    filterList.add(item);
                }
            }
        }

        Collections.sort(arr_session , new Comparator<Session>() {
            @Override
            public int compare(Session o1, Session o2) {
                return o1.getDataTimeIni().compareTo(o2.getDataTimeIni());
            }
        });

        // The same list is set as both the shown list and the original list.
        adapterFavourite.setArr_ass(filterList);
        adapterFavourite.setArr_orig(filterList);

        adapterFavourite.notifyDataSetChanged();
    }

    public void initUI(){
        initPullToRefresh();
        list_favourite = parent_view.findViewById(R.id.list_favourite);
        list_favourite.setOnItemClickListener(this);

        txt_nessun_preferito_impostato = parent_view.findViewById(R.id.txt_nessun_preferito_impostato);

        edit_search = parent_view.findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void initPullToRefresh(){
        mSwipeRefreshLayout = parent_view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Both callbacks stop the spinner. Only a successful download reloads the data, which rebuilds
     * the adapter from the updated files.
     */
    @Override
    public void onRefresh() {
        DownloadXml download = new DownloadXml(getActivity(), new DownloadXmlListener() {
            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }

            @Override
            public void onError(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.agg_no_problemi));
            }

            @Override
            public void onStarted() {

            }
        });
        download.execute();
    }

    /**
     * Steps must run in order: step 2 needs the speaker map from step 1, and step 3 needs the
     * session-speaker map from step 2.
     */
    public void loadData(){

        try {
            //1) Carico tutte le persone -------------------------------------------------------------
            HashMap<String, Speaker> map_persone = new HashMap<>();
            JSONArray arr_speaker;
            try {
                // A parse failure here shows a dialog and abandons the load, because no session
                // could get its speakers.
                arr_speaker = JsonAllFile.getAllSpeaker(getActivity()).getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int k = 0; k < arr_speaker.length(); k++) {
                    JSONObject obj_speaker = arr_speaker.getJSONObject(k);

                    Speaker speaker = new Speaker(obj_speaker);
                    map_persone.put(speaker.getID(), speaker);
                }
            }catch (JSONException e){
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }
            //----------------------------------------------------------------------------------------

            //2) Per ogni sessione registro relatori(persone)-----------------------------------------
            HashMap<String, ArrayList<Speaker>> map_session_speaker = new HashMap<>();
            JSONArray arr_session_speaker;
            // A failure in this step only shows a dialog and does not return. Loading goes on, and
            // sessions missing from the map get no speaker list.
            try {

                arr_session_speaker = JsonAllFile.getAllSessionSpeaker(getActivity()).getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");

                for (int i = 0; i < arr_session_speaker.length(); i++) {
                    JSONObject obj_ss = arr_session_speaker.getJSONObject(i);
                    SessionSpeaker ss = new SessionSpeaker(obj_ss);

                    // Links whose speaker ID is not in the speaker map are skipped. If a session's
                    // first link is skipped, no entry is created and a later valid link starts the
                    // list.
                    ArrayList<Speaker>speakerArrayList = map_session_speaker.get(ss.getIDSession());

                    //Se non ho ancora caricato persone storo in una nuova lista
                    if(speakerArrayList == null){
                        speakerArrayList = new ArrayList<Speaker>();
                        Speaker speaker = map_persone.get(ss.getIDSpeaker());
                        if(speaker != null) {
                            speakerArrayList.add(speaker);
                            map_session_speaker.put(ss.getIDSession(), speakerArrayList);
                        }
                    }else{
                        Speaker speaker = map_persone.get(ss.getIDSpeaker());
                        if(speaker != null){
                            speakerArrayList.add(speaker);
                            map_session_speaker.remove(ss.getIDSession());
                            map_session_speaker.put(ss.getIDSession(), speakerArrayList);
                        }
                    }
                }

            }catch (JSONException e){
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
            //----------------------------------------------------------------------------------------

            //3) Creo Lista di tutte le sessioni e li assegno i speakers e il time --------------------
            HashMap<String, ArrayList<Session>> map_session = new HashMap<>();
            JSONArray arr_obj_session;
            try {
                // Parse errors in this step are handled by the catch at the end of this block.
                arr_obj_session = JsonAllFile.getAllSession(getActivity()).getJSONObject("ArrayOfSession").getJSONArray("Session");
                for (int i = 0; i < arr_obj_session.length(); i++) {
                    JSONObject obj_session = arr_obj_session.getJSONObject(i);
                    Session session = new Session(obj_session);


                    session.setArray_speakers(map_session_speaker.get(session.getID()));

                    // DataIni holds seconds as a string, so it is turned into milliseconds:
                    // "1500000000" becomes 1500000000000. A non-numeric value throws
                    // NumberFormatException, which the outer catch handles.
                    long timestamp =Long.parseLong(session.getDataIni()) * 1000;
                    // The key uses the default locale and time zone. It must match the day keys
                    // produced elsewhere, such as the one HomeFragment passes to MainActivity.
                    DateFormat dom_df = new SimpleDateFormat("dd MMM yyyy");
                    String formatta_data = dom_df.format(timestamp);

                    //Cerco se altre session hanno lo stesso giorno
                    ArrayList<Session> session_by_day = map_session.get(formatta_data);
                    // Groups the sessions by day key so that each one can be stamped with its key
                    // below.
                    if(session_by_day == null){
                        ArrayList<Session> session_arr = new ArrayList<>();
                        session_arr.add(session);
                        map_session.put(formatta_data,session_arr);
                    }else{
                        session_by_day.add(session);
                        map_session.remove(formatta_data);
                        map_session.put(formatta_data,session_by_day);
                    }

                }
                arr_session = new ArrayList<>();
                // Every session gets its day key, but only favourites are kept. HashMap iteration
                // order is unspecified, so the list is sorted afterwards.
                for (Map.Entry<String, ArrayList<Session>> entry : map_session.entrySet()) {
                    ArrayList<Session> sessions = entry.getValue();

                    for(Session session:sessions){
                        session.setId_data(entry.getKey());

                        if (FavouriteUtil.isFav(session.getID())) {
                            arr_session.add(session);
                        }

                    }
                }

                // With no favourites no adapter is created, so filterData stays inactive and only
                // the empty-state text shows.
                if(arr_session.size()>0) {
                    txt_nessun_preferito_impostato.setVisibility(View.GONE);

                    //Ordino Arraylist
                    Collections.sort(arr_session, new Comparator<Session>() {
                        @Override
                        public int compare(Session o1, Session o2) {
                            return o1.getDataTimeIni().compareTo(o2.getDataTimeIni());
                        }
                    });


                    // A new adapter is built on every load, so a refresh drops any filtered view
                    // and shows the full favourite list.
                    adapterFavourite = new AdapterFavourite(getActivity(), arr_session, new UpdateFav() {
                        @Override
                        public void onUpdate() {
                            // Drops the un-starred session from arr_session itself: while a
                            // search is typed the adapter shows a filtered copy, not arr_session.
                            for (int k = arr_session.size() - 1; k >= 0; k--) {
                                // The loop walks backwards so that removing an element does not
                                // shift the indices still to be checked.
                                if (!FavouriteUtil.isFav(arr_session.get(k).getID())) arr_session.remove(k);
                            }

                            //Se sono zero mostro scritta almeno deve esserci un preferito
                            if (arr_session.size() == 0)
                                txt_nessun_preferito_impostato.setVisibility(View.VISIBLE);
                            else {
                                if (txt_nessun_preferito_impostato.getVisibility() == View.VISIBLE)
                                    txt_nessun_preferito_impostato.setVisibility(View.GONE);
                            }
                        }
                    });
                    list_favourite.setAdapter(adapterFavourite);
                }else{
                    txt_nessun_preferito_impostato.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
        }catch (NullPointerException | NumberFormatException e){
            // Covers a null activity or missing data during parsing and a non-numeric start time.
            Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked position is looked up in the list the adapter shows, filtered or not.
        Session session = (Session) adapterFavourite.getItem(i);
        // putExtra accepts the Session object only because Session is Serializable or Parcelable.
        Intent intent = new Intent(getActivity(), DettaglioSession.class);
        intent.putExtra("session_selected", session);
        startActivity(intent);
    }
}
