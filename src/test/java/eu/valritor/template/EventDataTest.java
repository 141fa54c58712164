/*
 * Tests the download path end to end: the splash screen fetching every file before opening the
 * main page, the fall back to the offline page when the server can't be reached, retries from
 * there, pull-to-refresh on the home and list pages, and the helpers that check and delete the
 * stored files. Server contents are changed by restarting EventServer on a temporary copy of the
 * stubs, and outages by makeServerUnreachable; every wait for background work goes through
 * waitUntil.
 */
package eu.valritor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.valritor.eventserver.EventServer;
import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Activities.OfflineActivity;
import eu.valritor.template.Activities.SplashActivity;
import eu.valritor.template.Fragment.SessionsFragment;
import eu.valritor.template.XML.Costants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EventDataTest extends AppTestSupport {

    private Intent waitForStartedActivity() {
        final Intent[] started = {null};
        // The assignment inside the lambda keeps the start it found, since nextStartedActivity
        // removes each start it returns.
        waitUntil("an activity to start", () -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Pulls the page's SwipeRefreshLayout: the spinner shows and its registered listener runs. */
    private static SwipeRefreshLayout pull(Fragment page) {
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) shows the spinner but does not notify the listener, so the private
        // mListener field is read and invoked directly, as a real pull gesture would do.
        swipe.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        return swipe;
    }

    @Test
    public void splashDownloadsAllFilesStaysFiveSecondsThenOpensMain() {
        // Time is taken before the splash is built, so the later check holds only if the main page
        // opens at least 5000 ms after that.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = waitForStartedActivity();

        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(MainActivity.class.getName(), className(next));
        assertTrue(Costants.checkIfExistAllFile(app));
        // The splash window must carry the fullscreen flag bit.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Polled because finishing need not have happened yet when the start was seen.
        waitUntil("the splash to finish", splash::isFinishing);
    }

    @Test
    public void failedDownloadOpensOfflineUnlessEveryFileIsStored() throws Exception {
        // With nothing stored yet, a failed download leads to OfflineActivity.
        makeServerUnreachable();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(OfflineActivity.class.getName(), className(waitForStartedActivity()));

        server.pointAppAtIt();
        assertTrue(download());
        // Every file is now stored, so the same failure leads to MainActivity instead.
        makeServerUnreachable();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), className(waitForStartedActivity()));
    }

    @Test
    public void offlineRetryShowsProblemUntilTheServerAnswers() throws Exception {
        makeServerUnreachable();
        OfflineActivity offline = start(OfflineActivity.class, new Intent(app, OfflineActivity.class));

        offline.findViewById(R.id.btn_riprova_login).performClick();
        // A failed retry shows the problem dialog, starts nothing and leaves the offline page
        // open.
        waitUntil("the problem dialog", () -> latestDialogText() != null
                && latestDialogText().equals(app.getString(R.string.problemi_download_file)));
        assertNull(nextStartedActivity());
        assertFalse(offline.isFinishing());

        server.pointAppAtIt();
        // With the server reachable again, the retry opens the main page and finishes the offline
        // page.
        offline.findViewById(R.id.btn_riprova_login).performClick();
        assertEquals(MainActivity.class.getName(), className(waitForStartedActivity()));
        assertTrue(offline.isFinishing());

        // The previous retry left every file stored, so even unreachable, a fresh offline page's
        // retry opens the main page.
        makeServerUnreachable();
        OfflineActivity again = start(OfflineActivity.class, new Intent(app, OfflineActivity.class));
        again.findViewById(R.id.btn_riprova_login).performClick();
        assertEquals(MainActivity.class.getName(), className(waitForStartedActivity()));
    }

    @Test
    public void homeRefreshReloadsWhatTheServerNowServes() throws Exception {
        assertTrue(download());
        MainActivity main = startMain();
        ListView days = page(main).getView().findViewById(R.id.list_schedule);
        // The stub data lists two days.
        assertEquals(2, days.getAdapter().getCount());

        // The server now lists a third day.
        Path event = Files.createDirectories(Files.createTempDirectory("eventdata").resolve("4542"));
        // Copies only the plain files under 4542, then appends a Day record with Desc1 Samedi
        // before the closing root tag.
        for (File file : new File("stubs/eventdata/4542").listFiles(File::isFile)) {
            Files.copy(file.toPath(), event.resolve(file.getName()));
        }
        Path dayXml = event.resolve("Day.xml");
        String xml = new String(Files.readAllBytes(dayXml), StandardCharsets.UTF_8);
        Files.write(dayXml, xml.replace("</ArrayOfDay>", "<Day><DataIni>1805529600</DataIni><Desc1>Samedi</Desc1></Day></ArrayOfDay>").getBytes(StandardCharsets.UTF_8));
        // The new server serves the temporary directory, whose parent holds a 4542 folder laid out
        // like stubs/eventdata, and the app is pointed at it.
        server.stop();
        server = EventServer.start(event.getParent().toFile());
        server.pointAppAtIt();

        SwipeRefreshLayout swipe = pull(page(main));
        // The spinner going off marks the end of the reload; the list is looked up again from the
        // current page.
        waitUntil("the reload", () -> !swipe.isRefreshing());
        ListView reloaded = page(main).getView().findViewById(R.id.list_schedule);
        assertEquals(3, reloaded.getAdapter().getCount());

        // Then it serves a broken day file: the days already listed stay and still open.
        Files.write(dayXml, "<ArrayOfDay><Day>".getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout again = pull(page(main));
        waitUntil("the second reload", () -> !again.isRefreshing());
        // The broken file brings the file-not-found dialog.
        assertEquals(app.getString(R.string.file_non_trovato_riavvia_app_attiva_wifi), latestDialogText());
        // Clicking row 2, the third day, still opens SessionsFragment, so the failed reload kept
        // the earlier list.
        reloaded.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(main) instanceof SessionsFragment);
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndTellsOnEveryPage() throws Exception {
        assertTrue(download());
        MainActivity main = startMain();
        makeServerUnreachable();
        String[][] pages = {{"Accueil", null},
                {"Programme Scientifique", "Les sessions scientifiques"},
                {"Programme Scientifique", "Mon Agenda"},
                {"Programme Scientifique", "Les Intervenants"}};
        // Each page's refresh must stop the spinner and show the no-update dialog. The dialogs are
        // reset after navigating, so the assertion sees only the dialog from this pull.
        for (String[] entry : pages) {
            selectMenu(main, entry[0], entry[1]);
            Fragment page = page(main);
            ShadowDialog.reset();
            SwipeRefreshLayout swipe = pull(page);
            waitUntil("the refresh failure", () -> !swipe.isRefreshing());
            assertEquals(app.getString(R.string.agg_no_problemi), latestDialogText());
        }
    }

    @Test
    public void storedFilesAreCheckedAndDeletedTogether() {
        // Storage starts empty in each test, so the check is false before any download.
        assertFalse(Costants.checkIfExistAllFile(app));
        assertTrue(download());
        assertTrue(Costants.checkIfExistAllFile(app));

        // Removing programme.pdf alone makes the check fail.
        app.deleteFile("programme.pdf");
        assertFalse(Costants.checkIfExistAllFile(app));

        // The whole private files directory must end up empty, not just the event files.
        Costants.deleteAllFiles(app);
        assertEquals(0, app.fileList().length);
    }
}
