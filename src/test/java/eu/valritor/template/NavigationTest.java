/*
 * Checks MainActivity's navigation. Each drawer entry must open the expected fragment with its
 * title and carry the only check mark, and back must open the drawer. The home day list must lead
 * to the sessions of the tapped day, and recreating the activity on information pages must not
 * fail. It uses the inherited selectMenu and page helpers and ProgrammeTest's static rows and ids.
 */
package eu.valritor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Fragment.HomeFragment;
import eu.valritor.template.Fragment.SessionsFragment;
import eu.valritor.template.Model.ExpandedMenuModel;
import eu.valritor.template.Model.SubMenuItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void everyDrawerEntryOpensItsPageWithTitleAndCheckMarkAndBackOpensTheDrawer() {
        assertTrue(download());
        MainActivity main = startMain();
        // Each row holds the group label, the submenu label or null, and the simple class name of
        // the expected fragment. The expected title and checked entry is the submenu label if
        // there is one, else the group label.
        String[][] table = {
                {"Accueil", null, "HomeFragment"},
                {"Informations pratiques", "Grimaldi Forum", "VenueFragment"},
                {"Informations pratiques", "Se repérer dans Monaco", "MapFragment"},
                {"Informations pratiques", "Informations générales", "VenueFragment"},
                {"Programme Scientifique", "Les sessions scientifiques", "SessionsFragment"},
                {"Programme Scientifique", "Mon Agenda", "FavouritesFragment"},
                {"Programme Scientifique", "Les Intervenants", "SpeakersFragment"},
                {"Partenaires", null, "StaticXMLPageFragment"},
                {"Parrainages", null, "StaticXMLPageFragment"},
                {"Plan d'exposition", null, "MediaPartnerFragment"}};
        for (String[] row : table) {
            String name = row[1] == null ? row[0] : row[1];
            selectMenu(main, row[0], row[1]);
            assertEquals(name, row[2], page(main).getClass().getSimpleName());
            assertEquals(name, main.getSupportActionBar().getTitle());
            // Exactly one checked entry after each selection, so the mark of the previous entry
            // must have been cleared.
            assertEquals(Arrays.asList(name), checkedEntries(main));
        }
        // Back on a drawer page is expected to open the drawer rather than leave the activity.
        main.onBackPressed();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // Robolectric draws no frames: run the drawer's per-frame settling by hand.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The loop stops as soon as the drawer is open; after at most 100 frames of 16 ms, a
        // drawer that never opened fails here instead of looping forever.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Collects the labels of checked groups (by icon name) and checked children, in menu order.
     */
    private static List<String> checkedEntries(MainActivity main) {
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.navigationmenu)).getExpandableListAdapter();
        List<String> checked = new ArrayList<>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            ExpandedMenuModel group = (ExpandedMenuModel) menu.getGroup(g);
            if (group.isChecked()) checked.add(group.getIconName());
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                SubMenuItem child = (SubMenuItem) menu.getChild(g, c);
                if (child.isChecked()) checked.add(child.getName());
            }
        }
        return checked;
    }

    @Test
    public void homeListsTheDaysAndTappingOneShowsOnlyThatDaysSessions() {
        assertTrue(download());
        MainActivity main = startMain();
        ListView days = page(main).getView().findViewById(R.id.list_schedule);
        SimpleDateFormat day = new SimpleDateFormat("EEEE dd");
        // The home list shows the two days formatted as weekday name and day of month in the
        // default locale; tapping position 1 must open SessionsFragment with only sessions 103 and
        // 104.
        assertEquals(Arrays.asList(day.format(1805356800000L), day.format(1805443200000L)), ProgrammeTest.rows(days, R.id.txt_title));
        days.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main) instanceof SessionsFragment);
        assertEquals(Arrays.asList("103", "104"), ProgrammeTest.ids(((StickyListHeadersListView) page(main).getView().findViewById(R.id.list_sessions)).getAdapter()));
    }

    @Test
    public void recreatingTheActivityOnAnInformationPageKeepsItRunning() {
        assertTrue(download());
        // The controller keeps track of the activity, so after recreate controller.get() returns
        // the new instance used for the next selection. The test asserts nothing further: it
        // passes if no recreation throws.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String[][] pages = {{"Partenaires", null}, {"Informations pratiques", "Grimaldi Forum"}};
        for (String[] entry : pages) {
            selectMenu(controller.get(), entry[0], entry[1]);
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.get().SelectMenuStaticPage("static/page.json", "Exposants");
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
