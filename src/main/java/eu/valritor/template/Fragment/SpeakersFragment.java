/*
 * Builds an alphabetical, searchable list of speakers by joining three JSON data sets read through
 * JsonAllFile: speakers, session-speaker links and sessions. getHashMapSession attaches speakers
 * to sessions, and loadData then reverses the links to give each speaker its sessions, sorts the
 * speakers by initial, fills the side bar letters and installs a new adapter. The side bar jumps
 * to the first row for a letter, the search box filters by name, and a tap opens DettaglioSpeaker
 * with the chosen speaker. Pull-to-refresh downloads the data again with DownloadXml and then
 * reruns loadData.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.valritor.template.Activities.DettaglioSpeaker;
import eu.valritor.template.Adapter.AlphabeticSpeakerAdapter;
import eu.valritor.template.CustomView.ClearEditText;
import eu.valritor.template.CustomView.SideBar;
import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.DownloadXml;
import eu.valritor.template.XML.JsonAllFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rebuilt on every loadData; filterData treats it as the full, unfiltered list.
     */
    ArrayList<Speaker> arr_speaker = new ArrayList();

    /**
     * Stays null until a load finds at least one speaker, which is why both listeners check it
     * before use.
     */
    AlphabeticSpeakerAdapter adapter;

    private ClearEditText mClearEditText;
    private SideBar sideBar;

    private TextView dialog;

    private PinyinComparator pinyinComparator;

    private ListView sortListView;

    View parent_view;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_speakers, container, false);
        // initUI must run before loadData, because loadData sorts with pinyinComparator and writes
        // into sideBar and sortListView, which initUI creates and binds.
        initUI();

        loadData();
        return parent_view;
    }

    /**
     * First indexes speakers by ID, then groups the link records into speaker lists keyed by
     * session ID, then hands each session its list. Returns null after showing the info dialog if
     * the speaker or session data cannot be parsed, or if a NullPointerException occurs anywhere,
     * such as a data set that came back null.
     */
    public HashMap<String, Session> getHashMapSession() {
        HashMap<String, Session> hmsession = new HashMap<>();

        HashMap<String, Speaker> hms = new HashMap<>();
        try {

            JSONArray jsonArray = null;
            try {
                // Expected shape: an object "ArrayOfSpeaker" holding the array "Speaker"; the same
                // shape is parsed again in loadData.
                jsonArray = JsonAllFile.getAllSpeaker(getActivity()).getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Speaker speaker = new Speaker(jsonObject1);
                    hms.put(speaker.getID(), speaker);
                }
            } catch (JSONException e) {
                // Without speakers no join is possible, so the method gives up here instead of
                // continuing.
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return null;
            }

            HashMap<String, ArrayList<Speaker>> hmss = new HashMap<>();
            try {
                JSONArray jsonArray1 = JsonAllFile.getAllSessionSpeaker(getActivity()).getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                    SessionSpeaker sessionSpeaker = new SessionSpeaker(jsonObject1);

                    // A session's list is created only when a link for it names a known speaker
                    // ID; links to unknown speakers are skipped, so a session whose speakers are
                    // all unknown gets no entry at all.
                    ArrayList<Speaker> arr_speakers = hmss.get(sessionSpeaker.getIDSession());
                    if (arr_speakers == null) {
                        arr_speakers = new ArrayList<>();
                        Speaker speaker = hms.get(sessionSpeaker.getIDSpeaker());
                        if (speaker != null) {
                            arr_speakers.add(speaker);
                            hmss.put(sessionSpeaker.getIDSession(), arr_speakers);
                        }
                    } else {
                        Speaker speaker = hms.get(sessionSpeaker.getIDSpeaker());
                        if (speaker != null) {
                            // The list is changed in place, so the map already sees the added
                            // speaker before it is stored again.
                            arr_speakers.add(speaker);
                            hmss.remove(sessionSpeaker.getIDSession());
                            hmss.put(sessionSpeaker.getIDSession(), arr_speakers);
                        }
                    }
                }
            } catch (JSONException e) {
                // Unlike the other two failures this one does not return: sessions are still
                // built, using whatever links were grouped before the error.
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }


            try {
                JSONArray jsonArray2 = JsonAllFile.getAllSession(getActivity()).getJSONObject("ArrayOfSession").getJSONArray("Session");

                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                    Session s = new Session(jsonObject2);
                    // Null for a session with no linked known speaker, so setArray_speakers can
                    // receive null.
                    ArrayList<Speaker> arr_speakers = hmss.get(s.getID());
                    s.setArray_speakers(arr_speakers);
                    // Keyed by session ID, so a duplicated ID keeps only the last record read.
                    hmsession.put(s.getID(), s);
                }
                return hmsession;
            } catch (JSONException e) {
                e.printStackTrace();
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return null;
            }
        } catch (NullPointerException e) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            return null;
        }

    }

    /**
     * Groups the links a second time, now by speaker ID, using the Session objects from
     * getHashMapSession; then parses the speakers again, attaches each one's sessions, derives its
     * initial, sorts, and installs the side bar letters and a new adapter. Each read failure ends
     * in the info dialog. When no speaker loads, the adapter and side bar keep their earlier
     * state.
     */
    public void loadData() {
        // Keyed by speaker ID, so a speaker ID that appears twice in the data ends up once in the
        // list, with its last record.
        HashMap<String, Speaker> hms = new HashMap<>();
        try {
            HashMap<String, Session> hmsession = getHashMapSession();
            // Null means the join already failed; nothing is built and the dialog is shown.
            if (hmsession != null) {

                HashMap<String, ArrayList<Session>> hmss = new HashMap<>();
                try {
                    JSONArray jsonArray1 = JsonAllFile.getAllSessionSpeaker(getActivity()).getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                        SessionSpeaker sessionSpeaker = new SessionSpeaker(jsonObject1);
                        // Same grouping rule as in getHashMapSession: a speaker's list starts with
                        // the first link whose session is known, and links to unknown sessions add
                        // nothing.
                        ArrayList<Session> arr_sessions = hmss.get(sessionSpeaker.getIDSpeaker());
                        if (arr_sessions == null) {
                            arr_sessions = new ArrayList<>();
                            Session session = hmsession.get(sessionSpeaker.getIDSession());
                            if (session != null) {
                                arr_sessions.add(session);
                                hmss.put(sessionSpeaker.getIDSpeaker(), arr_sessions);
                            }
                        } else {
                            Session session = hmsession.get(sessionSpeaker.getIDSession());
                            if (session != null) {
                                arr_sessions.add(session);
                                hms.remove(sessionSpeaker.getIDSpeaker());
                                hmss.put(sessionSpeaker.getIDSpeaker(), arr_sessions);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                }


                try {
                    // Replaced before parsing, so a refresh never appends to the previous list; a
                    // parse error below leaves it empty or partly filled.
                    arr_speaker = new ArrayList();
                    JSONArray jsonArray = JsonAllFile.getAllSpeaker(getActivity()).getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Speaker speaker = new Speaker(jsonObject);
                        // Null for a speaker without any known session.
                        ArrayList<Session> arr_session = hmss.get(speaker.getID());
                        speaker.setArr_session(arr_session);
                        hms.put(speaker.getID(), speaker);
                    }

                    // HashMap iteration order is unspecified, so the list has no meaningful order
                    // until the sort below.
                    for (Map.Entry<String, Speaker> entry : hms.entrySet()) {
                        Speaker speaker = entry.getValue();
                        // The initial is the name's first character as written, with no case
                        // change; for example "anna" gives "a", which String.compareTo puts after
                        // "Z".
                        speaker.setIniziale(String.valueOf(speaker.getNome().charAt(0)));
                        arr_speaker.add(speaker);
                    }
                    if (arr_speaker.size() > 0) {
                        Collections.sort(arr_speaker, pinyinComparator);
                        int indx = 0;
                        // Used as a set of distinct initials (key and value are the same string);
                        // for initials B, A, B, C it ends as {A, B, C}, which the array then holds
                        // in sorted order.
                        HashMap<String, String> hmap = new HashMap<>();
                        for (Speaker speaker : arr_speaker) {
                            if (hmap.get(speaker.getIniziale()) == null) {
                                hmap.put(speaker.getIniziale(), speaker.getIniziale());
                            }
                        }
                        Iterator<Map.Entry<String, String>> it = hmap.entrySet().iterator();
                        String[] lista = new String[hmap.size()];
                        while (it.hasNext()) {
                            Map.Entry<String, String> me = it.next();
                            lista[indx] = me.getKey();
                            indx++;
                        }
                        // Sorted with natural String order, independent of pinyinComparator, so
                        // the side bar's letter order comes from this sort.
                        Arrays.sort(lista);
                        sideBar.setLetters(lista);


                        // A fresh adapter on every load, so after a refresh it shows the full list
                        // whatever text the search box holds.
                        adapter = new AlphabeticSpeakerAdapter(getActivity(), arr_speaker);
                        sortListView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                }
            } else {
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
            }
        } catch (NullPointerException e) {
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    public void initUI() {
        initPullToRefresh();

        pinyinComparator = new PinyinComparator();

        sideBar = parent_view.findViewById(R.id.sidrbar);
        dialog = parent_view.findViewById(R.id.dialog);
        // The side bar shows the letter being touched in this TextView.
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // no adapter exists when no speakers were loaded
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView = parent_view.findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is resolved through the adapter, not arr_speaker.
                Speaker speaker = (Speaker) adapter.getItem(position);
                Intent i = new Intent(getActivity(), DettaglioSpeaker.class);
                // The Speaker travels as an intent extra, so it has to be a type putExtra accepts,
                // Serializable or Parcelable.
                i.putExtra("speaker_selected", speaker);
                startActivity(i);
            }
        });

        mClearEditText = parent_view.findViewById(R.id.filter_edit);

        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Builds bare speakers from plain names, setting the initial to the uppercased first letter,
     * or "#" when that is not A to Z; for example "élan" uppercases to "É", which fails [A-Z] and
     * gets "#".
     */
    private List<Speaker> filledData(String[] date) {
        List<Speaker> mSortList = new ArrayList<Speaker>();

        for (int i = 0; i < date.length; i++) {
            Speaker sortModel = new Speaker();
            sortModel.setNome(date[i]);
            String pinyin = date[i].substring(0, 1);
            String sortString = pinyin.toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortModel.setIniziale(sortString.toUpperCase());
            } else {
                sortModel.setIniziale("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // no adapter exists when no speakers were loaded
        if (adapter == null) {
            return;
        }
        // An empty or null filter uses arr_speaker itself, so the sort below reorders the master
        // list in place; otherwise names are matched case-insensitively by substring, e.g. "an"
        // matches both "Anna" and "Giovanni".
        List<Speaker> filterDateList = new ArrayList<Speaker>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = arr_speaker;
        } else {
            filterDateList.clear();
            for (Speaker sortModel : arr_speaker) {
                String name = sortModel.getNome();
                if (name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    /**
     * Compares initials only, putting "#" after every letter: initials B, #, A sort as A, B, #.
     * Collections.sort is stable, so speakers sharing an initial keep their previous relative
     * order.
     */
    public class PinyinComparator implements Comparator<Speaker> {

        public int compare(Speaker o1, Speaker o2) {
            if (o2.getIniziale().equals("#")) {
                return -1;
            } else if (o1.getIniziale().equals("#")) {
                return 1;
            } else {
                return o1.getIniziale().compareTo(o2.getIniziale());
            }
        }

    }


    // PULL REFRESH FUNCTION
    public void initPullToRefresh() {
        mSwipeRefreshLayout = parent_view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        // Swipes call this fragment's onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The download runs asynchronously; both callbacks stop the spinner. On success the data
        // is reloaded so the new files show; on error the current list stays and a dialog reports
        // it.
        new DownloadXml(getActivity(), new DownloadXmlListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }

            @Override
            public void onError(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.agg_no_problemi));
            }
        }).execute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
