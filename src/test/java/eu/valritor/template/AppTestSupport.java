/*
 * Robolectric base for the app tests. Before each test it takes the application, starts an
 * EventServer on stubs/eventdata and points the app at it; after each it stops the server and
 * clears the proxy. Helpers download the event files with the app's own DownloadXml, edit stored
 * files, read records, start activities, tap drawer entries and read the newest dialog. Downloads
 * finish on other threads, so waitUntil idles the main looper until a condition holds, and the
 * helpers that start or tap something idle it afterwards so that posted work runs before
 * assertions.
 */
package eu.valritor.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.valritor.eventserver.EventServer;
import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.XML.DownloadXml;
import eu.valritor.template.XML.JsonAllFile;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the event data stand-in for each test, points the app's unchanged URLs at it, and drives
 * the main looper while background work runs.
 */
public abstract class AppTestSupport {

    protected EventServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = EventServer.start(new File("stubs/eventdata"));
        server.pointAppAtIt();
    }

    @After
    public void stopServer() {
        server.stop();
        EventServer.clearProxy();
    }

    /** Points the app at a port where nothing listens, so every download fails at once. */
    protected void makeServerUnreachable() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket at once leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // These JVM-wide properties send plain HTTP requests through the proxy, so each request
        // goes to the closed port and is refused at once; they stay set until changed again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Idling before each check lets callbacks posted by background threads run. The deadline
        // is only checked after a failed check, so a condition already true never times out.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Downloads the eight event files with the app's own DownloadXml; true when it succeeded. */
    protected boolean download() {
        // A one-element array lets the anonymous listener report back; null means still running,
        // and onStarted leaves it so.
        final Boolean[] result = {null};
        new DownloadXml(app, new DownloadXmlListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                result[0] = true;
            }

            @Override
            public void onError(Exception e) {
                result[0] = false;
            }
        }).execute();
        // The wait ends only once onFinished or onError has set a value, so the unboxing below
        // never meets null.
        waitUntil("the download", () -> result[0] != null);
        return result[0];
    }

    /** Replaces every occurrence of from with to in a downloaded file. */
    protected void edit(String file, String from, String to) throws Exception {
        // getFileStreamPath resolves the name in the app's private files directory, where
        // downloads are stored; the whole file is rewritten as UTF-8 and is left unchanged when
        // from does not occur.
        Path path = app.getFileStreamPath(file).toPath();
        Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Record index of the downloaded "Session" or "Speaker" file. */
    protected JSONObject item(String type, int index) throws Exception {
        // Any type other than "Session" reads the Speaker file. The path follows the root element
        // ArrayOf plus type and its repeated children, so item("Session", 3) returns the fourth
        // Session record.
        JSONObject all = type.equals("Session") ? JsonAllFile.getAllSession(app) : JsonAllFile.getAllSpeaker(app);
        return all.getJSONObject("ArrayOf" + type).getJSONArray(type).getJSONObject(index);
    }

    protected MainActivity startMain() {
        // setup runs the activity through create, start and resume; idling then runs work those
        // callbacks posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a drawer entry: a group, or a child of it when child is not null. */
    protected static void selectMenu(MainActivity activity, String group, String child) {
        ExpandableListView menu = activity.findViewById(R.id.navigationmenu);
        int groupPos = -1;
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            // An unmatched label leaves groupPos at -1; if labels repeat, the last match wins.
            if (group.equals(((eu.valritor.template.Model.ExpandedMenuModel) menu.getExpandableListAdapter().getGroup(g)).getIconName())) {
                groupPos = g;
            }
        }
        // A packed position joins group and child in one long. getFlatListPosition turns it into a
        // row of the visible list, so the group is expanded first to give the child a row.
        long packed = ExpandableListView.getPackedPositionForGroup(groupPos);
        if (child != null) {
            menu.expandGroup(groupPos);
            int childCount = menu.getExpandableListAdapter().getChildrenCount(groupPos);
            for (int c = 0; c < childCount; c++) {
                if (child.equals(((eu.valritor.template.Model.SubMenuItem) menu.getExpandableListAdapter().getChild(groupPos, c)).getName())) {
                    packed = ExpandableListView.getPackedPositionForChild(groupPos, c);
                }
            }
        }
        int flat = menu.getFlatListPosition(packed);
        // A null view still runs the list's item click handling for that flat row, as a tap would.
        menu.performItemClick((View) null, flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The text of the newest dialog, or null when none was shown. */
    protected static String latestDialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // getContentView is the message TextView of the dialog.
        return dialog == null ? null : dialog.getContentView().getText().toString();
    }

    protected Intent nextStartedActivity() {
        // Each call removes the start it returns, so repeated calls walk the recorded starts in
        // order, and null means none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
