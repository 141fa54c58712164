/*
 * Drives the favourite star of session 101 from three places: the sessions list, the toolbar menu
 * of the session detail and the Mon Agenda list. After each toggle it checks the stored
 * favourites, the scheduled reminder alarm, and the notification posted when that alarm's
 * PendingIntent is sent. Robolectric shadows of AlarmManager and NotificationManager expose what
 * the app scheduled and posted. onlyAlarmFor101 is the shared check for the single wake-up alarm.
 * Each test first asserts that download() succeeds, then starts MainActivity and navigates by menu
 * labels, idling the main looper after a click or send so posted work has run before the
 * assertions.
 */
package eu.valritor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import eu.valritor.template.Activities.DettaglioSession;
import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Activities.SplashActivity;
import eu.valritor.template.Alarm.ReminderAlarm;
import eu.valritor.template.Model.Session;
import eu.valritor.template.SharedPreferences.MyPreferences;
import eu.valritor.template.Utility.FavouriteUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAlarmTest extends AppTestSupport {

    /**
     * Expected trigger time of session 101's reminder, in epoch milliseconds. It is the same value
     * the other programme tests use for the first day, so the reminder is expected exactly at the
     * session's start.
     */
    static final long START_101 = 1805356800000L;

    /**
     * Reads back the alarms the app has registered through the shadow AlarmManager; each call
     * queries again, so the emptiness checks after an unstar see cancellations.
     */
    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the resource id the row's star drawable was created from, so a test can tell
     * ic_star_border (not a favourite) from ic_star (favourite) without comparing bitmaps.
     */
    static int starRes(StickyListHeadersListView list, int row) {
        return shadowOf(((ImageView) star(list, row)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a fresh row view for the position from the adapter of the wrapped ListView, so the
     * row need not be on screen; clicking the returned star runs the adapter's own handler for
     * that position.
     */
    static View star(StickyListHeadersListView list, int row) {
        ListAdapter adapter = list.getWrappedList().getAdapter();
        return adapter.getView(row, null, list.getWrappedList()).findViewById(R.id.img_star);
    }

    /** Checks the one alarm left is 101's reminder at its start, and returns it. */
    ScheduledAlarm onlyAlarmFor101() {
        // Requiring exactly one alarm catches a duplicate reminder for the same session as well as
        // a missing one.
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(START_101, alarm.getTriggerAtMs());
        // The saved Intent of the alarm's PendingIntent shows where it would be delivered: the
        // ReminderAlarm class, with the session id as the string extra request_code.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarm.class.getName(), fired.getComponent().getClassName());
        assertEquals("101", fired.getStringExtra("request_code"));
        return alarm;
    }

    @Test
    public void sessionsStarSetsReminderThatPostsNotification() throws Exception {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Programme Scientifique", "Les sessions scientifiques");
        StickyListHeadersListView list = page(main).getView().findViewById(R.id.list_sessions);
        assertEquals(R.drawable.ic_star_border, starRes(list, 0));
        // One click must both flip the icon and store 101 as a key of the favourites JSON object
        // held by MyPreferences.
        star(list, 0).performClick();
        assertEquals(R.drawable.ic_star, starRes(list, 0));
        assertTrue(new JSONObject(new MyPreferences(app).getFavourite()).has("101"));
        ScheduledAlarm alarm = onlyAlarmFor101();

        // Sending the PendingIntent stands for the alarm going off; idling the main looper lets
        // the delivered broadcast run and post its notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The text is the session title between two string resources, and the channel it names
        // must also be registered with NotificationManager.
        assertEquals(app.getString(R.string.evento_due_punti) + " Ouverture du congrès "
                + app.getString(R.string.sta_per_iniziare), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_lunghealt", n.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("channel_lunghealt"));
        // Tapping the notification is expected to start SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void detailMenuAndAgendaStarToggleAlarmAndStaleReminderStaysSilent() throws Exception {
        assertTrue(download());
        MainActivity main = startMain();
        selectMenu(main, "Programme Scientifique", "Les sessions scientifiques");
        Session s101 = (Session) ((StickyListHeadersListView) page(main).getView()
                .findViewById(R.id.list_sessions)).getAdapter().getItem(0);
        DettaglioSession detail = start(DettaglioSession.class,
                new Intent(app, DettaglioSession.class).putExtra("session_selected", s101));
        // The detail screen's menu sits in the AppCompat toolbar found by its action_bar id;
        // performIdentifierAction triggers the favourite item as a tap would, and the idle lets
        // the toast and icon update run.
        Menu menu = ((Toolbar) detail.getWindow().getDecorView()
                .findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(R.drawable.stella1, shadowOf(menu.findItem(R.id.action_preferiti).getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.action_preferiti, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.aggiunto_preferiti), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stella2, shadowOf(menu.findItem(R.id.action_preferiti).getIcon()).getCreatedFromResId());
        // Keeps the first reminder's PendingIntent so it can be sent later, after 101 has stopped
        // being a favourite.
        PendingIntent stale = onlyAlarmFor101().operation;

        menu.performIdentifierAction(R.id.action_preferiti, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.rimosso_preferiti), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stella1, shadowOf(menu.findItem(R.id.action_preferiti).getIcon()).getCreatedFromResId());
        // Unstarring must cancel the alarm as well as clear the preference.
        assertTrue(alarms().isEmpty());
        assertFalse(FavouriteUtil.isFav("101"));

        // Mon Agenda: star on again from the detail, then off from the agenda row
        menu.performIdentifierAction(R.id.action_preferiti, 0);
        // Opening Mon Agenda builds its list from the stored favourites, so row 0 is 101 with the
        // filled star.
        selectMenu(main, "Programme Scientifique", "Mon Agenda");
        StickyListHeadersListView agenda = page(main).getView().findViewById(R.id.list_favourite);
        assertEquals(R.drawable.ic_star, starRes(agenda, 0));
        star(agenda, 0).performClick();
        assertTrue(alarms().isEmpty());
        // Once the last favourite is removed, the stored value is an empty JSON object and the
        // empty-state text is shown.
        assertEquals("{}", new MyPreferences(app).getFavourite());
        assertEquals(View.VISIBLE, page(main).getView().findViewById(R.id.txt_nessun_preferito_impostato).getVisibility());

        // An alarm for a session no longer a favourite posts nothing
        stale.send();
        // Sending the PendingIntent directly bypasses AlarmManager, so an empty result shows that
        // the delivery path itself declines to notify for a session that is no longer a favourite.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }
}
