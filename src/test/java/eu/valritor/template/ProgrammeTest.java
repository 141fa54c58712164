/*
 * Covers the scientific programme: the sessions list with day headers and search, the session and
 * speaker detail screens, the speakers list with its letter side bar, Mon Agenda, and ordering by
 * start time. Several tests first rewrite the downloaded XML in the app's files directory to set
 * up an edge case before the screens load. Extras for the detail activities go through delivered,
 * which copies the intent through a Parcel as Android does when it delivers one, so the Parcelable
 * round trip is checked too. Static helpers here are also used by NavigationTest.
 */
package eu.valritor.template;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.valritor.template.Activities.DettaglioSession;
import eu.valritor.template.Activities.DettaglioSpeaker;
import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.CustomView.SideBar;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.Utility.FavouriteUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest extends AppTestSupport {

    /**
     * Headers are formatted with the default locale from the two day timestamps, so the expected
     * strings match whatever locale the run uses.
     */
    static final String DAY1 = new SimpleDateFormat("dd MMM yyyy").format(1805356800000L);
    static final String DAY2 = new SimpleDateFormat("dd MMM yyyy").format(1805443200000L);

    @Test
    public void sessionsAreListedInOrderUnderDayHeadersSearchableAndOpenTheTappedOne() {
        assertTrue(download());
        MainActivity main = startMain();
        StickyListHeadersListView list = open(main, "Les sessions scientifiques", R.id.list_sessions);
        StickyListHeadersAdapter adapter = list.getAdapter();
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(adapter));
        assertEquals(Arrays.asList("Claire Vautrin", "Margaux Perrin"), names((Session) adapter.getItem(1)));
        // Equal header ids group rows 0 and 1 under the first day and rows 2 and 3 under the
        // second.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
        assertEquals(Arrays.asList(DAY1, DAY2), Arrays.asList(header(list, 0), header(list, 2)));

        EditText search = page(main).getView().findViewById(R.id.edit_search);
        // The search ignores case: "ATELIER" keeps only 103 (and "atelier" does the same in the
        // agenda test), and clearing the text restores all four sessions.
        search.setText("ATELIER");
        assertEquals(Arrays.asList("103"), ids(adapter));
        // Tapping filtered row 0 must open 103, so the click uses the position in the filtered
        // list, not in the full one.
        assertEquals("103", tap(list.getWrappedList(), 0).getID());
        search.setText("");
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void sessionDetailShowsTheSessionAndItsSpeakersAndWithoutOneClosesAfterTheDialog() throws Exception {
        assertTrue(download());
        // item("Session", 1) is the second stored session, the one the list shows at position 1
        // with the same two speakers.
        DettaglioSession detail = start(DettaglioSession.class, delivered(new Intent(app, DettaglioSession.class)
                .putExtra("session_selected", new Session(item("Session", 1)))));
        assertEquals("Table ronde : innovation et territoires", text(detail.findViewById(R.id.txt_titolo_session)));
        // The start and end times and the room are joined by a newline in one view.
        assertEquals("11:00 - 12:30\nSalle Corail", text(detail.findViewById(R.id.txt_orariosession)));
        assertEquals("Deux regards croisés sur les projets menés en région, suivis d'un échange avec la salle.",
                text(detail.findViewById(R.id.txt_altro_testo)));
        ListView speakers = detail.findViewById(R.id.list_speaker_session);
        assertEquals(Arrays.asList("Claire Vautrin", "Margaux Perrin"), rows(speakers, R.id.txt_nome_speaker));
        speakers.performItemClick(null, 1, 1);
        assertEquals("203", this.<Speaker>opened(DettaglioSpeaker.class, "speaker_selected").getID());

        // Without the session_selected extra, the detail shows the error dialog, and its positive
        // button finishes the activity.
        DettaglioSession empty = start(DettaglioSession.class, new Intent(app, DettaglioSession.class));
        assertEquals(app.getString(R.string.ops_qualcosa_e_andato_storto), latestDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void speakersAreListedByInitialWithSideBarJumpSearchAndOpenTheTappedOne() {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Programme Scientifique", "Les Intervenants");
        View view = page(main).getView();
        ListView list = view.findViewById(R.id.country_lvcountry);
        assertEquals(Arrays.asList("B", "C", "M"), rows(list, R.id.txt_header_title));
        assertEquals(Arrays.asList("Bernard Lacombe", "Claire Vautrin", "Margaux Perrin"), rows(list, R.id.txt_title));

        SideBar bar = view.findViewById(R.id.sidrbar);
        assertArrayEquals(new String[]{"B", "C", "M"}, bar.getLetters());
        // The bar is measured, laid out at 60 by 1000 px and drawn once before it is touched, so
        // the touch is mapped against that size.
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 60, 1000);
        bar.draw(new Canvas(Bitmap.createBitmap(60, 1000, Bitmap.Config.ARGB_8888)));
        // Just above the baseline of letter 2 ("M"): letters 35 px apart, the column centred.
        int y = 35 * 2 + 1000 / 2 - (3 * 35) / 2 - 5;
        // With integer division, y is 70 + 500 - 52 - 5 = 513. ACTION_DOWN there must select list
        // row 2 and show "M" in the dialog view, and ACTION_UP must hide it again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, y, 0));
        assertEquals(2, list.getSelectedItemPosition());
        TextView letter = view.findViewById(R.id.dialog);
        assertEquals("M", text(letter));
        assertEquals(View.VISIBLE, letter.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, y, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());

        ((EditText) view.findViewById(R.id.filter_edit)).setText("claire");
        // The filter ignores case, so "claire" keeps only that speaker; tapping row 0 then opens
        // speaker 202.
        assertEquals(Arrays.asList("Claire Vautrin"), rows(list, R.id.txt_title));
        list.performItemClick(null, 0, 0);
        assertEquals("202", this.<Speaker>opened(DettaglioSpeaker.class, "speaker_selected").getID());
    }

    @Test
    public void speakerDetailShowsBioWithLinkPhotoAndSessionsAndHidesABlankPhoto() throws Exception {
        assertTrue(download());
        DettaglioSpeaker detail = start(DettaglioSpeaker.class, speakerIntent(0));
        assertEquals("Bernard Lacombe", text(detail.findViewById(R.id.txt_nome)));
        assertEquals("Directeur de recherche", text(detail.findViewById(R.id.txt_desc1)));
        assertEquals("Institut Azuréen des Sciences", text(detail.findViewById(R.id.txt_desc2)));
        TextView bio = detail.findViewById(R.id.txt_long_text);
        // Only the link text "Page personnelle" is visible; the URL lives in the single URLSpan.
        assertEquals("Bernard Lacombe dirige un laboratoire de recherche appliquée à Nice. Page personnelle", text(bio));
        URLSpan[] links = ((Spanned) bio.getText()).getSpans(0, bio.length(), URLSpan.class);
        assertEquals("https://lacombe.example/", links[0].getURL());
        assertTrue(bio.getMovementMethod() instanceof LinkMovementMethod);
        ImageView photo = detail.findViewById(R.id.img_speaker);
        assertEquals(View.VISIBLE, photo.getVisibility());
        waitUntil("the photo", () -> photo.getDrawable() != null);

        ListView sessions = detail.findViewById(R.id.list_session_speaker);
        assertEquals(Arrays.asList("Ouverture du congrès", "Atelier pratique : données ouvertes"), rows(sessions, R.id.txt_nome_session));
        sessions.performItemClick(null, 1, 1);
        assertEquals("103", this.<Session>opened(DettaglioSession.class, "session_selected").getID());

        DettaglioSpeaker noPhoto = start(DettaglioSpeaker.class, speakerIntent(2));
        // Speaker index 2 has a blank photo, so its image view is GONE instead of empty.
        assertEquals(View.GONE, noPhoto.findViewById(R.id.img_speaker).getVisibility());

        DettaglioSpeaker empty = start(DettaglioSpeaker.class, new Intent(app, DettaglioSpeaker.class));
        assertEquals(app.getString(R.string.ops_qualcosa_e_andato_storto), latestDialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void sessionsKeepEverySpeakerWhenASpeakerIdEqualsASessionId() throws Exception {
        assertTrue(download());
        // Bernard Lacombe becomes speaker 102, like the session he now also joins as third speaker.
        edit("speaker.xml", "<ID>201</ID>", "<ID>102</ID>");
        edit("Sessionspeaker.xml", "<IDSpeaker>201</IDSpeaker>", "<IDSpeaker>102</IDSpeaker>");
        edit("Sessionspeaker.xml", "</ArrayOfSessionSpeaker>",
                "<SessionSpeaker><IDSpeaker>102</IDSpeaker><IDSession>102</IDSession></SessionSpeaker></ArrayOfSessionSpeaker>");
        List<String> lacombe = Arrays.asList("Bernard Lacombe");

        // After the edits, session 102 must list three speakers. Every view below must also still
        // show Lacombe as the only speaker of 103: the speaker detail, Mon Agenda and the speakers
        // list.
        DettaglioSession detail = start(DettaglioSession.class, delivered(new Intent(app, DettaglioSession.class)
                .putExtra("session_selected", new Session(item("Session", 1)))));
        assertEquals(Arrays.asList("Claire Vautrin", "Margaux Perrin", "Bernard Lacombe"),
                rows(detail.findViewById(R.id.list_speaker_session), R.id.txt_nome_speaker));

        start(DettaglioSpeaker.class, speakerIntent(0)).<ListView>findViewById(R.id.list_session_speaker).performItemClick(null, 1, 1);
        assertEquals(lacombe, names(this.<Session>opened(DettaglioSession.class, "session_selected")));

        FavouriteUtil.addPreferiti("103");
        MainActivity main = startMain();
        assertEquals(lacombe, names((Session) open(main, "Mon Agenda", R.id.list_favourite).getAdapter().getItem(0)));
        selectMenu(main, "Programme Scientifique", "Les Intervenants");
        ListView speakers = page(main).getView().findViewById(R.id.country_lvcountry);
        assertEquals(lacombe, names(((Speaker) speakers.getAdapter().getItem(0)).getArr_session().get(1)));
    }

    @Test
    public void speakersPageWithoutSpeakersIgnoresSearchAndSideBar() throws Exception {
        assertTrue(download());
        // An empty speaker.xml leaves the page without an adapter. The filter text and a direct
        // call to the side bar's listener, read by reflection, must then do nothing and leave the
        // adapter null.
        Files.write(app.getFileStreamPath("speaker.xml").toPath(), "<ArrayOfSpeaker></ArrayOfSpeaker>".getBytes(UTF_8));
        MainActivity main = startMain();
        selectMenu(main, "Programme Scientifique", "Les Intervenants");
        View view = page(main).getView();
        ((EditText) view.findViewById(R.id.filter_edit)).setText("claire");
        SideBar.OnTouchingLetterChangedListener bar = ReflectionHelpers.getField(view.findViewById(R.id.sidrbar), "onTouchingLetterChangedListener");
        bar.onTouchingLetterChanged("A");
        assertNull(((ListView) view.findViewById(R.id.country_lvcountry)).getAdapter());
    }

    @Test
    public void monAgendaListsFavouritesByDayOpensTheTappedOneAndUnstarringRemovesRowsUntilNoneIsLeft() {
        assertTrue(download());
        // Favourites are added out of order, yet the agenda lists 101 before 103.
        FavouriteUtil.addPreferiti("103");
        FavouriteUtil.addPreferiti("101");
        MainActivity main = startMain();
        StickyListHeadersListView list = open(main, "Mon Agenda", R.id.list_favourite);
        assertEquals(Arrays.asList("101", "103"), ids(list.getAdapter()));
        assertEquals(Arrays.asList(DAY1, DAY2), Arrays.asList(header(list, 0), header(list, 1)));
        EditText search = page(main).getView().findViewById(R.id.edit_search);
        search.setText("atelier");
        assertEquals("103", tap(list.getWrappedList(), 0).getID());

        View none = page(main).getView().findViewById(R.id.txt_nessun_preferito_impostato);
        // With the filter on, unstarring 103 empties the visible list and leaves only 101 stored.
        // The empty-state text stays hidden because a favourite remains. Clearing the search shows
        // 101 again, and unstarring it makes the empty-state text visible.
        star(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("{\"101\":\"101\"}", MyApplication.myPreferences.getFavourite());
        assertEquals(View.GONE, none.getVisibility());
        search.setText("");
        assertEquals(Arrays.asList("101"), ids(list.getAdapter()));
        star(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void sessionsAndAgendaAreSortedByStartWhateverTheFileOrder() throws Exception {
        assertTrue(download());
        Path file = app.getFileStreamPath("Session.xml").toPath();
        // Swaps the first two sessions of the stored file, so 102 comes before 101.
        Files.write(file, new String(Files.readAllBytes(file), UTF_8)
                .replaceFirst("(?s)(<Session>.*?</Session>\\s*)(<Session>.*?</Session>)", "$2$1").getBytes(UTF_8));
        // Favourites are also added in reverse order, so only sorting by start can give 101 before
        // 102.
        FavouriteUtil.addPreferiti("102");
        FavouriteUtil.addPreferiti("101");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(open(main, "Les sessions scientifiques", R.id.list_sessions).getAdapter()));
        assertEquals(Arrays.asList("101", "102"), ids(open(main, "Mon Agenda", R.id.list_favourite).getAdapter()));
    }

    /**
     * Speaker names of the session, in the order its speaker list holds them.
     */
    static List<String> names(Session session) {
        return session.getArray_speakers().stream().map(Speaker::getNome).collect(Collectors.toList());
    }

    private Intent speakerIntent(int index) throws Exception {
        return delivered(new Intent(app, DettaglioSpeaker.class).putExtra("speaker_selected", new Speaker(item("Speaker", index))));
    }

    /**
     * Selects an entry of the Programme Scientifique group and returns the list with the given id
     * from the page it opens.
     */
    static StickyListHeadersListView open(MainActivity main, String entry, int list) {
        selectMenu(main, "Programme Scientifique", entry);
        return page(main).getView().findViewById(list);
    }

    /**
     * Session ids in adapter order, so any active search filter is reflected.
     */
    static List<String> ids(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Session) adapter.getItem(i)).getID());
        }
        return ids;
    }

    /**
     * Text of the given view in every row, read from freshly built row views so rows off screen
     * count too.
     */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list).findViewById(id)));
        }
        return texts;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds the sticky header view for a position from the adapter and returns its title.
     */
    static String header(StickyListHeadersListView list, int position) {
        return text(list.getAdapter().getHeaderView(position, null, list).findViewById(R.id.txt_header_title));
    }

    /**
     * Clicks the star of a freshly built row, then idles the main looper so the list refresh the
     * click posts has run.
     */
    static void star(StickyListHeadersListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.img_star).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps with the row view and the position as id, idles, then returns the session extra of the
     * activity started, which must be DettaglioSession.
     */
    Session tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return opened(DettaglioSession.class, "session_selected");
    }

    /** The extra of the activity started last, read back from a Parcel as that activity gets it. */
    <T extends Parcelable> T opened(Class<?> type, String extra) {
        // Consumes the next started activity, so a later call sees the one after it.
        Intent sent = nextStartedActivity();
        assertEquals(type.getName(), sent.getComponent().getClassName());
        return delivered(sent).getParcelableExtra(extra);
    }

    /**
     * Writes the intent to a Parcel and reads a new one back, so the extras are unmarshalled as
     * the receiving activity would get them. Rewinding with setDataPosition(0) is needed before
     * reading, and the class loader lets getParcelableExtra resolve the app's Parcelable classes.
     */
    static Intent delivered(Intent sent) {
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(Session.class.getClassLoader());
        return received;
    }
}
