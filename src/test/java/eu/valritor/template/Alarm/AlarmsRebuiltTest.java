/*
 * Checks that reminder alarms for favourite sessions are set when the main page starts and set
 * again after a reboot, and that a session without a start time breaks no page, boot pass,
 * reminder or favourite toggle. reminders() gathers the scheduled alarms into a map from
 * request_code to trigger time and asserts that each one is an RTC_WAKEUP alarm aimed at
 * ReminderAlarm. Each test first downloads the event files through the support class.
 */
package eu.valritor.template.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import eu.valritor.template.Activities.DettaglioSession;
import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.AppTestSupport;
import eu.valritor.template.Model.Session;
import eu.valritor.template.R;
import eu.valritor.template.Utility.FavouriteUtil;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmsRebuiltTest extends AppTestSupport {

    /** Scheduled RTC_WAKEUP alarms to ReminderAlarm: request_code extra to trigger time. */
    Map<String, Long> reminders() {
        // Map equality ignores scheduling order; keying by request_code means two alarms for one
        // session would show up as a single entry.
        Map<String, Long> found = new TreeMap<>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // getSavedIntent recovers the Intent the PendingIntent was built from, which carries
            // the session ID as request_code.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(ReminderAlarm.class.getName(), fired.getComponent().getClassName());
            found.put(fired.getStringExtra("request_code"), alarm.getTriggerAtMs());
        }
        return found;
    }

    @Test
    public void mainStartAndBootSetMissingFavouriteAlarms() {
        assertTrue(download());
        // A favourite whose session is gone comes first and is passed over.
        FavouriteUtil.addPreferiti("100");
        FavouriteUtil.addPreferiti("101");
        FavouriteUtil.addPreferiti("103");
        Map<String, Long> expected = new TreeMap<>();
        // Only 101 and 103 get alarms; trigger times are in epoch milliseconds.
        expected.put("101", 1805356800000L);
        expected.put("103", 1805445000000L);

        startMain();
        assertEquals(expected, reminders());

        // A reboot drops every alarm and PendingIntent
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling both the alarm and its PendingIntent leaves nothing from the first pass to
        // carry over into the boot pass.
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            am.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        assertTrue(reminders().isEmpty());

        // BootReceiver only asks for BootService to start, so the test takes that recorded start,
        // builds the service itself and calls onHandleIntent on this thread to run its work before
        // checking.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BootService.class, service).create().get().onHandleIntent(service);
        assertEquals(expected, reminders());
    }

    @Test
    public void aSessionWithoutStartTimeCrashesNoPageStarBootOrReminder() throws Exception {
        assertTrue(download());
        // Emptying this DataIni leaves one session without a start time; the sessions page and the
        // agenda must then show the file-not-found dialog.
        edit("Session.xml", "<DataIni>1805461200</DataIni>", "<DataIni></DataIni>");
        FavouriteUtil.addPreferiti("101");
        MainActivity main = startMain();
        selectMenu(main, "Programme Scientifique", "Les sessions scientifiques");
        assertEquals(app.getString(R.string.file_non_trovato_riavvia_app_attiva_wifi), latestDialogText());
        // Clears recorded dialogs so the next assertion sees only the agenda's dialog.
        ShadowDialog.reset();
        selectMenu(main, "Programme Scientifique", "Mon Agenda");
        assertEquals(app.getString(R.string.file_non_trovato_riavvia_app_attiva_wifi), latestDialogText());

        // The boot pass and a reminder for favourite 101 run directly; the test only needs them
        // not to throw.
        Intent boot = new Intent(app, BootService.class);
        Robolectric.buildService(BootService.class, boot).create().get().onHandleIntent(boot);
        new ReminderAlarm().onReceive(app, new Intent(app, ReminderAlarm.class).putExtra("request_code", "101"));

        // Opens the detail page for the record at index 3 and taps its favourite action; that
        // record is expected to carry ID 104.
        DettaglioSession detail = start(DettaglioSession.class, new Intent(app, DettaglioSession.class)
                .putExtra("session_selected", new Session(item("Session", 3))));
        ((Toolbar) detail.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.action_preferiti, 0);
        assertTrue(FavouriteUtil.isFav("104"));
    }
}
