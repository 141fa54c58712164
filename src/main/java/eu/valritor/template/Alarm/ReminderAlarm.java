/*
 * Receives the alarm broadcasts that BootService schedules and turns each into a notification that
 * a favourite session is about to start. onReceive reads the "request_code" extra, which
 * BootService set to the favourite key. It then rebuilds hashMap_session_fav through loadData and
 * posts a notification only when that key maps to a loaded favourite. sendNotification picks one
 * of four builder setups by lock state and Android version, and opens SplashActivity on tap. It
 * relies on setUpNotificationChannel to register the channel that the newer builders name.
 */
package eu.valritor.template.Alarm;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import eu.valritor.template.Activities.SplashActivity;
import eu.valritor.template.Model.Session;
import eu.valritor.template.Model.SessionSpeaker;
import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.Utility.FavouriteUtil;
import eu.valritor.template.XML.JsonAllFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderAlarm extends BroadcastReceiver {

    /**
     * Used both by the setChannelId calls and by the channel created in setUpNotificationChannel.
     * The two must stay equal so that notifications on Android O and later land in that configured
     * channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "channel_lunghealt";

    /**
     * Rebuilt by each loadData call, keyed by session ID, and read once in onReceive.
     */
    HashMap<String, Session> hashMap_session_fav = new HashMap<>();

    /**
     * Only the key travels in the intent, so every broadcast reloads all files before the lookup.
     * If the session is no longer a favourite or the files fail to load, session stays null and
     * nothing is posted. The message puts the title between two string resources, so the title
     * "Keynote" gives the first string, "Keynote", then the second.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //<editor-fold desc="GET THE REQUEST CODE">
        String request_code = intent.getStringExtra("request_code");
        //</editor-fold>
        //<editor-fold desc="LOAD DATA">
        loadData(context);
        //</editor-fold>
        //<editor-fold desc="GET THE SESSION FROM THE FAV ID">
        Session session = hashMap_session_fav.get(request_code);
        //</editor-fold>
        if (session != null)
            sendNotification(context.getString(R.string.evento_due_punti)  + " " + session.getTitolo()+ " " + context.getString(R.string.sta_per_iniziare), context);

    }


    /**
     * Follows the same steps as BootService.loadData, using the receiver's context. If speakers
     * fail to load, it returns with no favourites. If the links fail, sessions have no speakers. A
     * JSONException or a start time that is not a number while reading sessions leaves the
     * favourites map empty.
     */
    public void loadData(Context context){
        // A fresh map per call, so a favourite removed since the last broadcast is not found.
        hashMap_session_fav = new HashMap<>();
        HashMap<String, Speaker> hashMap_speakers = new HashMap<>();

        try {
            Speaker speaker;
            try {
                //SPEAKERS
                JSONObject jsonObject_speaker = JsonAllFile.getAllSpeaker(context).getJSONObject("ArrayOfSpeaker");

                JSONArray jsonArray_speaker = jsonObject_speaker.getJSONArray("Speaker");
                for (int i = 0; i < jsonArray_speaker.length(); i++) {
                    JSONObject speakerFrJson = jsonArray_speaker.getJSONObject(i);
                    speaker = new Speaker(speakerFrJson);
                    // A repeated speaker ID keeps only the last speaker read.
                    hashMap_speakers.put(speaker.getID(), speaker);
                }
            } catch (JSONException e) {
                Dialogs.showDialogButtonOK(context, context.getString(R.string.info), context.getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }

            HashMap<String, ArrayList<Speaker>> hashMap_session_speaker = new HashMap<>();

            try {
                //SESSION SPEAKERS
                JSONObject jsonObject_session_speaker = JsonAllFile.getAllSessionSpeaker(context).getJSONObject("ArrayOfSessionSpeaker");

                JSONArray jsonArray_session_speaker = jsonObject_session_speaker.getJSONArray("SessionSpeaker");
                for (int i = 0; i < jsonArray_session_speaker.length(); i++) {
                    JSONObject session_speakerFrJson = jsonArray_session_speaker.getJSONObject(i);
                    SessionSpeaker sessionSpeaker = new SessionSpeaker(session_speakerFrJson);

                    // Builds session ID → speakers, so links (S1,A) and (S1,B) yield [A, B]. A
                    // link to an unknown speaker is skipped and adds nothing for that session.
                    ArrayList<Speaker> session_speakers = hashMap_session_speaker.get(sessionSpeaker.getIDSession());

                    if (session_speakers == null) {
                        ArrayList<Speaker> spas = new ArrayList<>();
                        Speaker linked_speaker = hashMap_speakers.get(sessionSpeaker.getIDSpeaker());
                        if (linked_speaker == null)
                            continue;
                        spas.add(linked_speaker);
                        hashMap_session_speaker.put(sessionSpeaker.getIDSession(), spas);
                    } else {
                        Speaker linked_speaker = hashMap_speakers.get(sessionSpeaker.getIDSpeaker());
                        if (linked_speaker == null)
                            continue;
                        session_speakers.add(linked_speaker);
                        // Re-putting stores the same list that was just appended to.
                        hashMap_session_speaker.remove(sessionSpeaker.getIDSession());
                        hashMap_session_speaker.put(sessionSpeaker.getIDSession(), session_speakers);
                    }
                }
            } catch (JSONException e) {
            }


            HashMap<String, ArrayList<Session>> hashMap_session = new HashMap<>();

            //SESSION
            try {
                JSONObject jsonObject_session = JsonAllFile.getAllSession(context).getJSONObject("ArrayOfSession");

                JSONArray jsonArray_session = jsonObject_session.getJSONArray("Session");
                for (int i = 0; i < jsonArray_session.length(); i++) {
                    JSONObject sessionFrJson = jsonArray_session.getJSONObject(i);
                    Session ses = new Session(sessionFrJson);

                    // Null for a session that has no linked speakers.
                    ses.setArray_speakers(hashMap_session_speaker.get(ses.getID()));

                    long dataIniInMillis = Long.parseLong(ses.getDataIni()) * 1000;
                    // Seconds × 1000 gives milliseconds, then the value is formatted as a day key
                    // in the default locale and zone. A non-numeric value throws into the outer
                    // catch.
                    String dateString = new SimpleDateFormat("dd MMM yyyy").format(dataIniInMillis);

                    ArrayList<Session> day_sessions = hashMap_session.get(dateString);

                    if (day_sessions == null) {
                        ArrayList<Session> sess = new ArrayList<>();
                        sess.add(ses);
                        hashMap_session.put(dateString, sess);
                    } else {
                        day_sessions.add(ses);
                        hashMap_session.remove(dateString);
                        hashMap_session.put(dateString, day_sessions);
                    }
                }

                // Runs only once all sessions have parsed. It stamps each session with its day key
                // and keeps those FavouriteUtil.isFav accepts.
                for (Map.Entry<String, ArrayList<Session>> entry : hashMap_session.entrySet()) {
                    for (Session session : entry.getValue()) {
                        session.setId_data(entry.getKey());
                        boolean isFav = FavouriteUtil.isFav(session.getID());
                        if (isFav) {
                            hashMap_session_fav.put(session.getID(), session);
                        }
                    }
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException | NumberFormatException e){

        }
    }


    /**
     * Picks one of four builders: locked or unlocked, each split at Android O. From O on, the
     * builders set only the channel ID and leave sound, vibration and importance to the channel.
     * Below O, the builder sets the default notification sound and vibration itself, and only the
     * unlocked case adds high priority. All four auto-cancel on tap and use public lock-screen
     * visibility.
     */
    private void sendNotification(String message, Context mContext) {

        // The launcher icon also serves as the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        Intent intent = new Intent(mContext, SplashActivity.class);
        // CLEAR_TOP brings an existing SplashActivity forward and drops the activities above it.
        // The extra marks the launch as coming from a notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_notification", true);
        // Every notification uses request code 0 and the same target activity, so all of them share
        // one PendingIntent, which stays usable after a tap.
        final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = null;


        // True while the keyguard is showing; the two branches differ only in setPriority below O.
        KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            Log.e("ISLOCKED", "YES");
            mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)

                            .setContentTitle("LungHealt")
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(pendingIntent)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)

                    :
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)

                            .setContentTitle("LungHealt")
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setVibrate(new long[]{100, 50, 100, 50, 100})
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
        } else {
            Log.e("ISLOCKED", "NO");
            mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)

                            .setContentTitle("LungHealt")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(pendingIntent)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)

                    :
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)

                            .setContentTitle("LungHealt")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setLargeIcon(bitmap)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setVibrate(new long[]{100, 50, 100, 50, 100})
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is registered before notify, so a notification that names it has a channel
        // to post into.
        setUpNotificationChannel(notificationManager);
        // A random ID makes each reminder a separate notification instead of replacing the
        // previous one. Two reminders replace each other only if the random values collide.
        notificationManager.notify(new Random().nextInt(), mBuilder.build());


    }

    /**
     * Does nothing below Android O, which has no channels. Creating an existing channel again
     * updates only its name and description, so the importance, lights and vibration set here
     * apply only on the first call.
     */
    public void setUpNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "LungHealt",
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription("notifiche lunghealt");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Values in milliseconds: wait 100, vibrate 50, pause 100, vibrate 50, pause 100.
            channel.setVibrationPattern(new long[]{100, 50, 100, 50, 100});
            notificationManager.createNotificationChannel(channel);
        }
    }

}
