/*
 * Runs the app's main screen: a toolbar, a left drawer holding a two-level menu, and a frame whose
 * fragment is swapped as menu entries are picked. onCreate inflates the layout, then initUI builds
 * the menu data, wires the adapter and click listeners, shows the home fragment and rebuilds
 * reminder alarms for favourite sessions. The click handlers use the visible menu labels as
 * dispatch keys. Each pick clears every checked flag, marks the chosen item and hands the lists
 * back to the adapter. Alarm rebuilding first calls loadData, which joins speaker, session-speaker
 * and session JSON and keeps favourite sessions in hashMap_session_fav keyed by session ID.
 * Fragment swaps go through helpers that tag each fragment "myfragment" plus a title and skip the
 * replace when that tag is already present.
 */
package eu.valritor.template.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import eu.valritor.template.Adapter.ExpandableListAdapter;
import eu.valritor.template.Alarm.ReminderAlarm;
import eu.valritor.template.Fragment.FavouritesFragment;
import eu.valritor.template.Fragment.HomeFragment;
import eu.valritor.template.Fragment.MapFragment;
import eu.valritor.template.Fragment.MediaPartnerFragment;
import eu.valritor.template.Fragment.SessionsFragment;
import eu.valritor.template.Fragment.SpeakersFragment;
import eu.valritor.template.Fragment.StaticPageFragment;
import eu.valritor.template.Fragment.StaticXMLPageFragment;
import eu.valritor.template.Fragment.VenueFragment;
import eu.valritor.template.Model.ExpandedMenuModel;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.Model.SubMenuItem;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in initUI and looked up again in onBackPressed, so that method does not depend on initUI
     * having stored it.
     */
    private DrawerLayout mDrawerLayout;

    private NavigationView navigationView;
    private Toolbar toolbar;

    /**
     * Receives both menu lists in its constructor and again through its two setters after every
     * selection, each time followed by notifyDataSetChanged so the checked states are redrawn.
     */
    ExpandableListAdapter mMenuAdapter;
    ExpandableListView expandableList;
    /**
     * The order is load-bearing: prepareListData attaches children by index 1 and 2, and
     * SelectMenuSessions(String) expects index 2 to hold the sessions item as its first child.
     */
    List<ExpandedMenuModel> listDataHeader;
    /**
     * Keyed by the header objects themselves, so a lookup must pass an element of listDataHeader;
     * only the headers at index 1 and 2 have entries, and the others map to null.
     */
    HashMap<ExpandedMenuModel, List<SubMenuItem>> listDataChild;
    ActionBarDrawerToggle actionBarDrawerToggle;

    View view_Group;

    /**
     * Favourite sessions keyed by session ID; loadData replaces it with a new map on every call,
     * and resetAllAlarmAndReInit reads start times from it.
     */
    HashMap<String, Session> hashMap_session_fav = new HashMap<>();

    /**
     * The layout must be set before initUI, because its findViewById calls search this content
     * view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
    }

    /**
     * Back never finishes the activity or pops a fragment here: super is not called, so the only
     * effect is opening the left drawer.
     */
    @Override
    public void onBackPressed() {
        mDrawerLayout = findViewById(R.id.drawer);
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Order matters: views are found first, prepareListData must fill both lists before the
     * adapter is built from them, and the listeners and drawer toggle are wired before the startup
     * home fragment is shown and alarms are rebuilt.
     */
    public void initUI() {
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        expandableList = findViewById(R.id.navigationmenu);
        navigationView = findViewById(R.id.navigation_view);
        mDrawerLayout = findViewById(R.id.drawer);
        // Ties the toolbar's navigation icon to the drawer; both overrides only call super and add
        // nothing.
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }
        };

        prepareListData();

        mMenuAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, expandableList);
        expandableList.setAdapter(mMenuAdapter);

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.e("POS", "UNO: " + groupPosition + "\nDUE: " + childPosition);

                ExpandedMenuModel expandedMenuModel = listDataHeader.get(groupPosition);
                // The child list is found by header object; a child click only arises under a
                // header that has children, so this lookup finds a list.
                SubMenuItem subMenuItemModel = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                // Dispatch is on label strings that must match prepareListData character for
                // character; a label with no case only closes the drawer. Each case calls resetAll
                // before marking the tapped child, so at most one item ends up checked.
                switch (expandedMenuModel.getIconName()) {
                    case "Informations pratiques":
                        switch (subMenuItemModel.getName()) {
                            case "Informations g\u00e9n\u00e9rales":
                                resetAll();
                                // The tag becomes "myfragment" plus the item label, so tapping the
                                // item already on screen leaves the current fragment in place.
                                SelectMenuSessions(new VenueFragment("general", "general.json"), subMenuItemModel.getName());
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                            case "Grimaldi Forum":
                                resetAll();
                                SelectMenuSessions(new VenueFragment("venue", "venue.json"), subMenuItemModel.getName());
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                            case "Se rep\u00e9rer dans Monaco":
                                resetAll();
                                SelectMenuSessions(new MapFragment(), subMenuItemModel.getName());
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                        }
                        break;
                    case "Programme Scientifique":
                        switch (subMenuItemModel.getName()) {
                            case "Les sessions scientifiques":
                                resetAll();
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                SelectMenuSessions(new SessionsFragment(), subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                            case "Mon Agenda":
                                resetAll();
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                SelectMenuSessions(new FavouritesFragment(), subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                            case "Les Intervenants":
                                resetAll();
                                getSupportActionBar().setTitle(subMenuItemModel.getName());
                                SelectMenuSessions(new SpeakersFragment(), subMenuItemModel.getName());
                                subMenuItemModel.setChecked(true);
                                mMenuAdapter.setmListDataHeader(listDataHeader);
                                mMenuAdapter.setmListDataChild(listDataChild);
                                mMenuAdapter.notifyDataSetChanged();
                                break;
                        }
                        break;
                }
                mDrawerLayout.closeDrawers();

                // Returning false reports the child click to the ExpandableListView as not handled
                // by this listener.
                return false;
            }
        });

        // Only the four headers without children have cases; the two headers with children fall
        // through the switch, so tapping them just expands or collapses the group and the drawer
        // stays open.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                ExpandedMenuModel expandedMenuModel = listDataHeader.get(groupPosition);

                switch (expandedMenuModel.getIconName()) {
                    // This entry and "Parrainages" both open the XML static page fragment, told
                    // apart by the first argument; the header label serves as tag suffix and
                    // title.
                    case "Partenaires":
                        resetAll();
                        SelectMenuXMLStaticPage("Sponsor", expandedMenuModel.getIconName());
                        getSupportActionBar().setTitle(expandedMenuModel.getIconName());
                        expandedMenuModel.setChecked(true);
                        mMenuAdapter.setmListDataChild(listDataChild);
                        mMenuAdapter.setmListDataHeader(listDataHeader);
                        mMenuAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawers();
                        break;
                    case "Accueil":
                        resetAll();
                        SelectMenuSessions(new HomeFragment(), expandedMenuModel.getIconName());
                        getSupportActionBar().setTitle(expandedMenuModel.getIconName());
                        expandedMenuModel.setChecked(true);
                        mMenuAdapter.setmListDataChild(listDataChild);
                        mMenuAdapter.setmListDataHeader(listDataHeader);
                        mMenuAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawers();
                        break;
                    case "Parrainages":
                        resetAll();
                        SelectMenuXMLStaticPage("Agency", expandedMenuModel.getIconName());
                        getSupportActionBar().setTitle(expandedMenuModel.getIconName());
                        expandedMenuModel.setChecked(true);
                        mMenuAdapter.setmListDataChild(listDataChild);
                        mMenuAdapter.setmListDataHeader(listDataHeader);
                        mMenuAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawers();
                        break;
                    case "Plan d'exposition":
                        resetAll();
                        // The only caller of SelectMenuFragment, whose steps are the same as
                        // SelectMenuSessions(Fragment, String).
                        SelectMenuFragment(new MediaPartnerFragment(), expandedMenuModel.getIconName());
                        getSupportActionBar().setTitle(expandedMenuModel.getIconName());
                        expandedMenuModel.setChecked(true);
                        mMenuAdapter.setmListDataChild(listDataChild);
                        mMenuAdapter.setmListDataHeader(listDataHeader);
                        mMenuAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawers();
                        break;
                }
                // Returning false lets the ExpandableListView run its default group click, which
                // expands or collapses the group.
                return false;
            }
        });

        // syncState after adding the listener draws the toolbar icon to match the drawer's current
        // closed state.
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        mDrawerLayout.closeDrawers();
        // The startup tag is "myfragmentHome" while the home menu entry uses "myfragmentAccueil",
        // so choosing home from the menu after startup still replaces the fragment with a new
        // HomeFragment.
        SelectMenuSessions(new HomeFragment(), "Home");
        getSupportActionBar().setTitle("Home");

        // Runs on every onCreate, so favourite reminders are checked each time the activity is
        // created.
        resetAllAlarmAndReInit();

    }

    /**
     * Clears the checked flag on every header and every child; callers mark the chosen item
     * afterwards. The null check covers the headers with no child list.
     */
    public void resetAll() {
        for (ExpandedMenuModel headerText : listDataHeader) {
            headerText.setChecked(false);
            if (listDataChild.get(headerText) != null) {
                for (SubMenuItem child : listDataChild.get(headerText)) {
                    child.setChecked(false);
                }
            }
        }
    }

    /**
     * Builds six headers in display order; only the first starts checked, matching the home
     * fragment shown at startup. Each child list's order is the order its items appear under the
     * header.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        ExpandedMenuModel item1 = new ExpandedMenuModel();
        item1.setChecked(true);
        item1.setIconName("Accueil");
        listDataHeader.add(item1);

        ExpandedMenuModel item2 = new ExpandedMenuModel();
        item2.setIconName("Informations pratiques");
        listDataHeader.add(item2);

        List<SubMenuItem> heading2 = new ArrayList<>();
        heading2.add(new SubMenuItem("Grimaldi Forum", false));
        heading2.add(new SubMenuItem("Se rep\u00e9rer dans Monaco", false));
        heading2.add(new SubMenuItem("Informations g\u00e9n\u00e9rales", false));

        ExpandedMenuModel item3 = new ExpandedMenuModel();
        item3.setIconName("Programme Scientifique");
        listDataHeader.add(item3);

        List<SubMenuItem> heading3 = new ArrayList<>();
        heading3.add(new SubMenuItem("Les sessions scientifiques", false));
        heading3.add(new SubMenuItem("Mon Agenda", false));
        heading3.add(new SubMenuItem("Les Intervenants", false));

        ExpandedMenuModel item4 = new ExpandedMenuModel();
        item4.setIconName("Partenaires");
        listDataHeader.add(item4);

        ExpandedMenuModel item5 = new ExpandedMenuModel();
        item5.setIconName("Parrainages");
        listDataHeader.add(item5);

        ExpandedMenuModel item6 = new ExpandedMenuModel();
        item6.setIconName("Plan d'exposition");
        listDataHeader.add(item6);

        // Keys are fetched by index, so these lines must follow the adds: index 1 is the practical
        // information header and index 2 the scientific programme header.
        listDataChild.put(listDataHeader.get(1), heading2); // Header, Child data
        listDataChild.put(listDataHeader.get(2), heading3);
    }

    /**
     * Reschedules one reminder for each favourite whose broadcast is not already pending. loadData
     * supplies the start times and the stored favourite JSON supplies the session IDs; only the
     * key set of that object is used.
     */
    public void resetAllAlarmAndReInit() {
        loadData();
        try {
            // The stored favourites are parsed as one JSON object; invalid JSON throws
            // JSONException, which is printed below, and no alarm is touched.
            JSONObject json = new JSONObject(MyApplication.myPreferences.getFavourite());
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Intent myIntent = new Intent(MainActivity.this, ReminderAlarm.class);
                // Each favourite's session ID doubles as the alarm request code, so every
                // favourite owns one distinct broadcast slot and every key must parse as an int. A
                // non-numeric key throws NumberFormatException, which is caught at the end and
                // ends the whole loop without a message.
                // FLAG_NO_CREATE returns an existing matching PendingIntent or null, and never
                // creates one.
                PendingIntent pendingIntentCheck = PendingIntent.getBroadcast(MainActivity.this, Integer.parseInt(key), myIntent, PendingIntent.FLAG_NO_CREATE);
                // This flag-0 call creates the PendingIntent when none exists, so it must stay
                // after the check; if the two were swapped, the check would always find one and
                // every key would be treated as already started.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, Integer.parseInt(key), myIntent, 0);

                // Null means no broadcast with this ID is pending, so any alarm for it is
                // cancelled and set again; otherwise the key is left alone.
                if (pendingIntentCheck == null) {
                    Log.e("ALARM", "NOT STARTED CORRECTLY OR NOT STARTED, RESET");

                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (alarmManager != null) {
                        // Cancels with the PendingIntent just obtained; it matches by request code
                        // and intent, so any alarm registered for this session is cleared.
                        alarmManager.cancel(pendingIntent);

                        Log.e("Alarm", "Alarm Canceled");
                    }

                    // An empty map leaves the whole method; an unknown session ID skips only this
                    // key.
                    if (hashMap_session_fav.size() == 0) return;

                    Intent myIntentR = new Intent(MainActivity.this, ReminderAlarm.class);
                    myIntentR.putExtra("request_code", key);
                    // Same request code and target as pendingIntent, and extras are not part of
                    // the match, so FLAG_UPDATE_CURRENT rewrites that PendingIntent to carry the
                    // session ID as the String extra "request_code".
                    PendingIntent pendingIntentR = PendingIntent.getBroadcast(MainActivity.this, Integer.parseInt(key), myIntentR, PendingIntent.FLAG_UPDATE_CURRENT);

                    Session s = hashMap_session_fav.get(key);

                    if (s == null) continue;

                    // Start times are Unix seconds held as strings; for example "3600" becomes
                    // 3600000 ms. A non-numeric start time throws NumberFormatException, which is
                    // caught below and ends the loop.
                    long timeInMilliseconds = Long.parseLong(s.getDataIni()) * 1000;

                    // The Calendar round trip returns the same millisecond value it was given.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMilliseconds);

                    if (alarmManager == null) return;
                    // RTC_WAKEUP measures wall-clock time and wakes the device when the alarm
                    // fires.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentR);
                } else {
                    Log.e("ALARM", "ALREADY STARTED");
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException numEx) {
        }

    }

    /**
     * Rebuilds hashMap_session_fav from three JSON sources, in order: speakers by ID, then each
     * session's speakers from the link records, then the sessions, grouped by start day. The
     * speaker and day maps are local, so the favourites map is the only result that lasts.
     */
    public void loadData() {

        // Replaced up front, so an early return or a swallowed exception leaves an empty or
        // partial map rather than the previous one.
        hashMap_session_fav = new HashMap<>();

        JSONObject jsonObject_speaker_all;
        JSONObject jsonObject_session_speaker_all;
        JSONObject jsonObject_session_all;

        JSONArray item_speaker_all;
        JSONArray items_session_speaker_all;
        JSONArray items_session_all;

        // A NullPointerException, or a start time that is not a number, anywhere in the three
        // stages ends loading silently.
        try {
            HashMap<String, Speaker> hashMap_speaker = new HashMap<>();
            try {
                jsonObject_speaker_all = JsonAllFile.getAllSpeaker(MainActivity.this);
                // Expects an ArrayOfSpeaker object holding a Speaker array; a missing member
                // throws JSONException.
                item_speaker_all = jsonObject_speaker_all.getJSONObject("ArrayOfSpeaker").getJSONArray("Speaker");
                for (int i = 0; i < item_speaker_all.length(); i++) {
                    JSONObject obj = item_speaker_all.getJSONObject(i);
                    Speaker s = new Speaker(obj);
                    // A later speaker with the same ID replaces the earlier one.
                    hashMap_speaker.put(s.getID(), s);
                }
            } catch (JSONException e) {
                // Only this stage reports failure to the user; it returns before sessions load, so
                // hashMap_session_fav stays empty.
                Dialogs.showDialogButtonOK(MainActivity.this, getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }

            // A JSONException in this stage is swallowed: links read before it are kept, and
            // sessions still load, some of them without speakers.
            HashMap<String, ArrayList<Speaker>> hashMap_session_speaker = new HashMap<>();
            try {
                jsonObject_session_speaker_all = JsonAllFile.getAllSessionSpeaker(MainActivity.this);
                items_session_speaker_all = jsonObject_session_speaker_all.getJSONObject("ArrayOfSessionSpeaker").getJSONArray("SessionSpeaker");
                for (int i = 0; i < items_session_speaker_all.length(); i++) {
                    JSONObject obj = items_session_speaker_all.getJSONObject(i);
                    SessionSpeaker s = new SessionSpeaker(obj);

                    // Collects speakers under their session ID. A link whose speaker ID is unknown
                    // adds nothing, and a session whose links all point to unknown speakers gets
                    // no entry.
                    ArrayList<Speaker> array_speak = hashMap_session_speaker.get(s.getIDSession());

                    if (array_speak == null) {
                        array_speak = new ArrayList<>();
                        Speaker sp = hashMap_speaker.get(s.getIDSpeaker());
                        if (sp != null) {
                            array_speak.add(sp);
                            hashMap_session_speaker.put(s.getIDSession(), array_speak);
                        }
                    } else {
                        Speaker sp = hashMap_speaker.get(s.getIDSpeaker());
                        if (sp != null) {
                            array_speak.add(sp);
                            hashMap_session_speaker.remove(s.getIDSession());
                            hashMap_session_speaker.put(s.getIDSession(), array_speak);
                        }
                    }
                }
            } catch (JSONException e) {
            }

            HashMap<String, ArrayList<Session>> hashMap_session_all = new HashMap<>();
            try {
                jsonObject_session_all = JsonAllFile.getAllSession(MainActivity.this);
                items_session_all = jsonObject_session_all.getJSONObject("ArrayOfSession").getJSONArray("Session");
                for (int i = 0; i < items_session_all.length(); i++) {
                    JSONObject obj = items_session_all.getJSONObject(i);

                    Session sessione = new Session(obj);
                    // Null when the session has no linked speakers, and stored as is.
                    ArrayList<Speaker> array_speak = hashMap_session_speaker.get(sessione.getID());
                    sessione.setArray_speakers(array_speak);

                    // Group sessions by their formatted start date
                    long timeInMilliseconds = Long.parseLong(sessione.getDataIni()) * 1000;
                    // Uses the device's default locale and time zone, so the key is the local day,
                    // the month abbreviated in that locale, and a four-digit year.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    String dateString = sdf.format(timeInMilliseconds);

                    // Sessions on the same local day share one list, in file order.
                    ArrayList<Session> arrayList_session = hashMap_session_all.get(dateString);

                    if (arrayList_session == null) {
                        arrayList_session = new ArrayList<>();
                        arrayList_session.add(sessione);
                        hashMap_session_all.put(dateString, arrayList_session);
                    } else {
                        arrayList_session.add(sessione);
                        hashMap_session_all.remove(dateString);
                        hashMap_session_all.put(dateString, arrayList_session);
                    }
                }

                // Every session gets tagged with its day key. Those FavouriteUtil.isFav accepts
                // are stored by session ID, and a later duplicate ID overwrites an earlier one.
                for (Map.Entry<String, ArrayList<Session>> entry : hashMap_session_all.entrySet()) {
                    for (Session s : entry.getValue()) {
                        s.setId_data(entry.getKey());
                        if (FavouriteUtil.isFav(s.getID())) {
                            hashMap_session_fav.put(s.getID(), s);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException | NumberFormatException npe) {
        }
    }

    /**
     * Swaps in the given fragment under the tag "myfragment" + Title unless a fragment with that
     * tag is present. Because replace clears R.id.frame, a found tag normally means that page is
     * already on screen. The drawer closes either way, and when the swap is skipped the caller's
     * fragment is not used.
     */
    public void SelectMenuFragment(Fragment fragment, String Title) {
        if (getSupportFragmentManager().findFragmentByTag("myfragment" + Title) == null) {
            getSupportFragmentManager().getFragments();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, fragment, "myfragment" + Title);
            transaction.commit();
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Same steps as SelectMenuFragment; most menu entries and the startup home page go through it.
     */
    public void SelectMenuSessions(Fragment fragment, String Title) {
        if (getSupportFragmentManager().findFragmentByTag("myfragment" + Title) == null) {
            getSupportFragmentManager().getFragments();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, fragment, "myfragment" + Title);
            transaction.commit();
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Opens a SessionsFragment built from s under the fixed tag "myfragment1", which differs from
     * the tag the sessions menu item uses, so each route can create its own instance. The menu
     * check, group expansion and title change happen only when the replace does.
     */
    public void SelectMenuSessions(String s) {
        SessionsFragment f = new SessionsFragment(s);
        if (getSupportFragmentManager().findFragmentByTag("myfragment" + 1) == null) {
            getSupportFragmentManager().getFragments();
            getSupportActionBar().setTitle("Scientific sessions");
            resetAll();
            // Depends on prepareListData's order: header 2 must have a child list whose first item
            // is the sessions entry.
            listDataChild.get(listDataHeader.get(2)).get(0).setChecked(true);
            mMenuAdapter.setmListDataChild(listDataChild);
            mMenuAdapter.setmListDataHeader(listDataHeader);
            mMenuAdapter.notifyDataSetChanged();
            expandableList.expandGroup(2);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, f, "myfragment" + 1);
            transaction.commit();
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Same pattern for StaticPageFragment; s is passed to the fragment and Title only forms the
     * tag.
     */
    public void SelectMenuStaticPage(String s, String Title) {
        StaticPageFragment f = new StaticPageFragment(s);
        if (getSupportFragmentManager().findFragmentByTag("myfragment" + Title) == null) {
            getSupportFragmentManager().getFragments();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, f, "myfragment" + Title);
            transaction.commit();
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Same pattern with StaticXMLPageFragment; the group click handler passes "Sponsor" or
     * "Agency" as s and the header label as Title.
     */
    public void SelectMenuXMLStaticPage(String s, String Title) {
        StaticXMLPageFragment f = new StaticXMLPageFragment(s);
        if (getSupportFragmentManager().findFragmentByTag("myfragment" + Title) == null) {
            getSupportFragmentManager().getFragments();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, f, "myfragment" + Title);
            transaction.commit();
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.closeDrawers();
        }
    }
}
