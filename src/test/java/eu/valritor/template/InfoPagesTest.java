/*
 * Checks the information pages reached from the drawer. These are the venue-style pages with a
 * linked description and an image, the map of points of interest, the partner and sponsorship
 * lists built from downloaded XML, the exhibition plan gallery, and a list built from a JSON
 * asset. Each test asserts that download() succeeds, starts MainActivity, selects an entry and
 * inspects the fragment returned by page(main). Private helpers build rows straight from adapters
 * and compare their texts, and waitUntil polls for images that load asynchronously. Taps that
 * should open a link are checked through nextStartedActivity, which gives null when nothing was
 * started.
 */
package eu.valritor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import eu.valritor.template.Activities.MainActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest extends AppTestSupport {

    @Test
    public void venueAndGeneralPagesShowTheirAssetWithLiveLinkAndImage() {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Informations pratiques", "Grimaldi Forum");
        assertVenue(main, "Grimaldi Forum Monaco", "10 avenue Princesse Grace, 98000 Monaco",
                "Le congrès se tient au Grimaldi Forum, centre de congrès en bord de mer, à quelques minutes à pied"
                        + " du Casino. Plan d'accès et parkings sur le site du Grimaldi Forum.",
                "https://www.grimaldiforum.com/");
        selectMenu(main, "Informations pratiques", "Informations générales");
        assertVenue(main, "Journées Riviera 2027", "Grimaldi Forum, 10 avenue Princesse Grace, 98000 Monaco",
                "Les Journées Riviera réunissent chercheurs, praticiens et collectivités les 18 et 19 mars 2027 à"
                        + " Monaco. L'accueil des participants ouvre à 8 h 30 ; le badge est à retirer à l'entrée."
                        + " Inscriptions et informations pratiques sur le site du congrès.",
                "https://journees-riviera.example/");
    }

    @Test
    public void mapShowsOneMarkerPerPoiColouredByTypeAndFitsTheCameraToThem() {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Informations pratiques", "Se repérer dans Monaco");
        // The map is a child fragment of the current page, so it is looked up through the page's
        // child FragmentManager rather than the activity's.
        SupportMapFragment mapFragment =
                (SupportMapFragment) page(main).getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the async callback store the map from inside the lambda, which
        // may only capture effectively final locals; waitUntil then polls until the callback has
        // run.
        GoogleMap[] map = {null};
        mapFragment.getMapAsync(m -> map[0] = m);
        waitUntil("the map", () -> map[0] != null);

        String[] titles = {"Grimaldi Forum", "Gare de Monaco-Monte-Carlo", "Casino de Monte-Carlo",
                "Parking du Grimaldi Forum"};
        List<Marker> markers = map[0].getMarkers();
        assertEquals(titles.length, markers.size());
        // Every marker must lie inside the camera's fitted bounds. Marker 0 must have the green
        // hue and the others red, so the first point is set apart by colour.
        LatLngBounds bounds = map[0].getCameraUpdate().getBounds();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], markers.get(i).getTitle());
            assertEquals(i == 0 ? BitmapDescriptorFactory.HUE_GREEN : BitmapDescriptorFactory.HUE_RED,
                    markers.get(i).getIcon().getHue(), 0f);
            assertTrue(bounds.contains(markers.get(i).getPosition()));
        }
        // Exact corner values pin the fitted bounds down, not just the fact that they contain the
        // markers.
        assertEquals(new LatLng(43.7390, 7.4200), bounds.southwest);
        assertEquals(new LatLng(43.7445, 7.4312), bounds.northeast);
    }

    @Test
    public void partnersAndSponsorshipsShowHeadersAndEntriesWithTheirLogo() {
        assertTrue(download());
        MainActivity main = startMain();
        // Entries without a submenu are selected by group label alone; the expected row count
        // includes the header row.
        selectMenu(main, "Partenaires", null);
        ListView list = staticList(main, 3);
        assertHeader(list, 0, "Nos partenaires");
        assertEntry(list, 1, "Azur Énergies", "Partenaire or du congrès depuis 2021.", "azur-energies.example");
        assertEntry(list, 2, "Corail Numérique", "Fournit le réseau sans fil du congrès.", "corail-numerique.example");

        selectMenu(main, "Parrainages", null);
        list = staticList(main, 2);
        assertHeader(list, 0, "Agence organisatrice");
        assertEntry(list, 1, "Riviera Événements",
                "Contact : inscriptions@riviera-evenements.example\nTél. +377 00 00 00 00", "riviera-evenements.example");
    }

    @Test
    public void exhibitionPlanPagesTheGalleryAndOpensTheTappedImagesUrl() {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Plan d'exposition", null);
        assertGallery(main, "https://partenaire-media.example/", "https://revue-riviera.example/");
    }

    @Test
    public void exhibitionPlanWithASingleGalleryEntryShowsIt() throws Exception {
        assertTrue(download());
        // Overwriting Gallery.xml in the app's files directory after download() leaves a gallery
        // of exactly one page, and the pager must still show it and open its URL.
        writeFile("Gallery.xml", "<ArrayOfGallery><Gallery><ID>7</ID>"
                + "<Img>http://xmlapp.eventhost.example/4542/img/gallery_2.png</Img>"
                + "<Url>https://plan-unique.example/</Url></Gallery></ArrayOfGallery>");
        MainActivity main = startMain();
        selectMenu(main, "Plan d'exposition", null);
        assertGallery(main, "https://plan-unique.example/");
    }

    /** Uses src/test/assets/static/page.json: a header, an entry with a URL, an entry without. */
    @Test
    public void staticJsonPageListsItsRowsAndOpensOnlyAnEntrysUrl() {
        assertTrue(download());
        MainActivity main = startMain();
        // Loads a list page from an asset path with the given title without going through the
        // drawer; idling lets the fragment transaction commit before the list is read.
        main.SelectMenuStaticPage("static/page.json", "Exposants");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = staticList(main, 3);
        assertHeader(list, 0, "Exposants");
        View entry = row(list, 1);
        assertEquals("Azur Énergies", text(entry, R.id.txt_nome));
        assertEquals("Stand A1, niveau 0", text(entry, R.id.txt_description));
        assertEquals("https://azur-energies.example/", text(entry, R.id.txt_link));
        assertEquals("Espace presse", text(row(list, 2), R.id.txt_nome));
        ImageView logo = entry.findViewById(R.id.img_logo);
        waitUntil("the logo from static/", () -> logo.getDrawable() != null);

        // Tapping the header and the entry without a URL must start nothing; only the entry with a
        // URL opens a VIEW intent for it.
        click(list, 0);
        click(list, 2);
        assertNull(nextStartedActivity());
        click(list, 1);
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://azur-energies.example/", opened.getDataString());
    }

    /**
     * Besides the plain texts, the description must carry exactly one URLSpan with the given URL
     * and use LinkMovementMethod so the link reacts to taps, and the venue image must have a
     * drawable.
     */
    private static void assertVenue(MainActivity main, String title, String address, String description, String url) {
        View view = page(main).getView();
        assertEquals(title, text(view, R.id.txt_title));
        assertEquals(address, text(view, R.id.txt_address));
        TextView txtDescription = view.findViewById(R.id.txt_description);
        assertEquals(description, txtDescription.getText().toString());
        URLSpan[] links = ((Spanned) txtDescription.getText()).getSpans(0, txtDescription.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(url, links[0].getURL());
        assertTrue(txtDescription.getMovementMethod() instanceof LinkMovementMethod);
        assertNotNull(((ImageView) view.findViewById(R.id.img_venue)).getDrawable());
    }

    /**
     * Checks the adapter count first, so extra or missing rows fail before any single row is
     * inspected.
     */
    private static ListView staticList(MainActivity main, int rows) {
        ListView list = page(main).getView().findViewById(R.id.txt_static_list);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /**
     * A header row has no logo view at all, which is what sets it apart from an entry.
     */
    private static void assertHeader(ListView list, int position, String text) {
        View header = row(list, position);
        assertEquals(text, text(header, R.id.txt_nome));
        assertNull(header.findViewById(R.id.img_logo));
    }

    /**
     * The logo loads asynchronously, so the check waits until a drawable arrives instead of
     * testing it at once.
     */
    private static void assertEntry(ListView list, int position, String name, String description, String link) {
        View entry = row(list, position);
        assertEquals(name, text(entry, R.id.txt_nome));
        assertEquals(description, text(entry, R.id.txt_description));
        assertEquals(link, text(entry, R.id.txt_link));
        ImageView logo = entry.findViewById(R.id.img_logo);
        waitUntil("the logo of " + name, () -> logo.getDrawable() != null);
    }

    /** Taps the image of each page the pager holds (pages 0, 1, … in order). */
    private void assertGallery(MainActivity main, String... urls) {
        // Reads pages as the pager's children by index, which requires every page to be attached
        // in order. Each tap must start one VIEW intent for that page's URL, and
        // nextStartedActivity consumes it so the next iteration sees only its own.
        ViewPager pager = page(main).getView().findViewById(R.id.viewpager_image);
        assertEquals(urls.length, pager.getAdapter().getCount());
        for (int i = 0; i < urls.length; i++) {
            pager.getChildAt(i).findViewById(R.id.imgDisplay).performClick();
            Intent opened = nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file lands in the app's private files directory and
     * replaces the downloaded file of that name.
     */
    private void writeFile(String name, String xml) throws Exception {
        try (OutputStream out = app.openFileOutput(name, 0)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Builds the row without a recycled view, so it works for any position whether or not it is on
     * screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Passes the row view, its position and the position as id, as a real tap would, then idles
     * the main looper so any started activity is recorded before the caller checks.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
