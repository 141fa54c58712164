package eu.valritor.template.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import eu.valritor.template.AppTestSupport;
import eu.valritor.template.Utility.FavouriteUtil;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsRebuiltTest extends AppTestSupport {

    /** Scheduled RTC_WAKEUP alarms to ReminderAlarm: request_code extra to trigger time. */
    Map<String, Long> reminders() {
        Map<String, Long> found = new TreeMap<>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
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
        FavouriteUtil.addPreferiti("101");
        FavouriteUtil.addPreferiti("103");
        Map<String, Long> expected = new TreeMap<>();
        expected.put("101", 1805356800000L);
        expected.put("103", 1805445000000L);

        startMain();
        assertEquals(expected, reminders());

        // A favourite whose session is gone comes first and is passed over.
        FavouriteUtil.addPreferiti("100");
        // A reboot drops every alarm and PendingIntent
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            am.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        assertTrue(reminders().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BootService.class, service).create().get().onHandleIntent(service);
        assertEquals(expected, reminders());
    }
}
