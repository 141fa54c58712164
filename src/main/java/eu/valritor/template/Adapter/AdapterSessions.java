/*
 * Binds a list of sessions to rows that show a title, a description and a favourite star, grouped
 * under sticky date headers. Every row and header reads the displayed list arr_ass. Tapping the
 * star flips the favourite state in FavouriteUtil and then either schedules a wake-up alarm for
 * ReminderAlarm at the session start or cancels it, keyed by the session ID. getHeaderView and
 * getHeaderId read the same list, so rows whose date strings parse to the same day share one
 * header.
 */
package eu.valritor.template.Adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valritor.template.Alarm.ReminderAlarm;
import eu.valritor.template.Model.Session;
import eu.valritor.template.R;
import eu.valritor.template.Utility.FavouriteUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter relativo alle session
 */
public class AdapterSessions extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Kept alongside arr_ass; this class only stores and returns it, and the drawing methods never
     * read it.
     */
    private ArrayList<Session> arr_orig;
    /**
     * The list actually displayed; every count, item, row and header lookup goes through it.
     */
    private ArrayList<Session> arr_ass;
    private LayoutInflater inflater;
    private Context ctx;


    /**
     * Both fields start as the same list object, so until setArr_ass is called a change made
     * through one is seen through the other.
     */
    public AdapterSessions(Context ctx,ArrayList<Session> sessions) {
        inflater = LayoutInflater.from(ctx);
        arr_orig=sessions;
        this.arr_ass=arr_orig;
        this.ctx=ctx;
    }
    @Override
    public int getCount() {
        return arr_ass.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_ass.get(position);
    }

    @Override
    public long getItemId(int position) {


        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        final View currentView;
        // A row is inflated only when there is none to recycle, and its child views are cached in
        // a ViewHolder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            currentView=inflater.inflate(R.layout.adapter_session, parent, false);

            holder.txt_title = currentView.findViewById(R.id.txt_title);
            holder.txt_data = currentView.findViewById(R.id.txt_data);
            holder.img_star = currentView.findViewById(R.id.img_star);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            currentView=convertView;
        }
        holder.txt_title.setText(arr_ass.get(position).getTitolo());
        holder.txt_data.setText(arr_ass.get(position).getDesc1());
        // The star is looked up again on every bind, because a recycled row still carries the icon
        // of the session it showed before.
        boolean fav = FavouriteUtil.isFav(arr_ass.get(position).getID());
        holder.img_star.setImageResource(fav ? R.drawable.ic_star:R.drawable.ic_star_border);

        // A new listener replaces the old one on each bind, so the captured position always
        // matches the session currently shown in this row.
        holder.img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is read again at click time rather than taken from fav, so repeated
                // taps on the same row keep toggling correctly.
                if (FavouriteUtil.isFav(arr_ass.get(position).getID())) {
                    holder.img_star.setImageResource(R.drawable.ic_star_border);
                    FavouriteUtil.removePreferiti(arr_ass.get(position).getID());
                    //cancello il promemoria se c'è
                    Intent intent = new Intent(AdapterSessions.this.ctx, ReminderAlarm.class);
                    // The session ID, parsed as an int, is the request code; it has to equal the
                    // code used when scheduling so that the same PendingIntent is found and
                    // cancelled. An ID that is not an integer makes parseInt throw.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AdapterSessions.this.ctx, Integer.parseInt(arr_ass.get(position).getID()), intent, 0);
                    PendingIntent sender = PendingIntent.getBroadcast(AdapterSessions.this.ctx, Integer.parseInt(arr_ass.get(position).getID()), intent, PendingIntent.FLAG_NO_CREATE);
                    AlarmManager alarmManager = (AlarmManager) AdapterSessions.this.ctx.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null && pendingIntent != null) {
                        alarmManager.cancel(pendingIntent);
                        Log.e("Alarm", "Alarm Canceled");
                    }
                } else {
                    holder.img_star.setImageResource(R.drawable.ic_star);
                    FavouriteUtil.addPreferiti(arr_ass.get(position).getID());
                    //imposto il promemoria all'inizio della session
                    Intent alarm = new Intent(AdapterSessions.this.ctx, ReminderAlarm.class);
                    // Android ignores extras when it matches PendingIntents, so this extra does
                    // not stop the cancel branch from finding the alarm.
                    alarm.putExtra("request_code", arr_ass.get(position).getID());
                    // FLAG_UPDATE_CURRENT reuses a PendingIntent that has the same request code
                    // and refreshes its extras, and set() with a matching PendingIntent replaces
                    // any earlier alarm for this session.
                    PendingIntent recurringReminder = PendingIntent.getBroadcast(AdapterSessions.this.ctx, Integer.parseInt(arr_ass.get(position).getID()), alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                    Session s = arr_ass.get(position);
                    if (s == null)
                        return;
                    // getDataIni holds seconds, and multiplying by 1000 gives the milliseconds
                    // AlarmManager expects; for example "60" becomes 60000. The L suffix keeps the
                    // product in long arithmetic.
                    long timestamp = Long.parseLong(s.getDataIni()) * 1000L;
                    Calendar updateTime = Calendar.getInstance();
                    updateTime.setTimeInMillis(timestamp);
                    AlarmManager alarms = (AlarmManager) AdapterSessions.this.ctx.getSystemService(Context.ALARM_SERVICE);
                    if (alarms == null)
                        return;
                    // RTC_WAKEUP fires at that wall-clock time even while the device sleeps; a
                    // start time already in the past fires at once.
                    alarms.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), recurringReminder);
                    Log.e("Alarm", "Alarm Setted");

                }
            }
        });
        return currentView;
    }

    class ViewHolder {
        TextView txt_title;
        TextView txt_data;
        ImageView img_star;
    }

    class HeaderViewHolder {
        TextView text;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View currentView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            currentView = inflater.inflate(R.layout.header_sessions, parent, false);
            holder.text = currentView.findViewById(R.id.txt_header_title);
            currentView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            currentView = convertView;
        }

        // The header shows the raw date string, but rows are grouped by getHeaderId and not by
        // this text.
        String data=""+arr_ass.get(position).getId_data();
        holder.text.setText(data);

        return currentView;
    }

    /**
     * Sessions whose date strings parse to the same day get the same millisecond value and so
     * share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        // l'ID dell'header è la data della session
        try {
            // The pattern expects a day, an abbreviated month name in the default locale and a
            // four-digit year; any other shape falls through to the fixed id below.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            Date date = format.parse(arr_ass.get(position).getId_data());
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Every unparseable date maps to this one id, so all such sessions gather under a single
        // header.
        return 2222;
    }

    public ArrayList<Session> getArr_ass() {
        return arr_ass;
    }

    /**
     * This swaps the displayed list without calling notifyDataSetChanged, so the caller has to
     * call it afterwards for the list to redraw.
     */
    public void setArr_ass(ArrayList<Session> arr_ass) {
        this.arr_ass = arr_ass;
    }


    public ArrayList<Session> getArr_orig() {
        return arr_orig;
    }

    public void setArr_orig(ArrayList<Session> arr_orig) {
        this.arr_orig = arr_orig;
    }
}
