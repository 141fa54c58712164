/*
 * Backs a sticky-header list of sessions in which each row shows the title, desc1 and a star that
 * toggles favourite state through FavouriteUtil. Starring a session stores it and schedules a
 * ReminderAlarm broadcast at the session's start time. Unstarring removes the favourite, cancels
 * that alarm, drops the row and calls UpdateFav.onUpdate. Rows are grouped under headers by their
 * getId_data text, which is parsed as a date to form the header id. The session ID is also used as
 * the alarm request code, so it must parse as an int.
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
import eu.valritor.template.Interfaces.UpdateFav;
import eu.valritor.template.Model.Session;
import eu.valritor.template.R;
import eu.valritor.template.Utility.FavouriteUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterFavourite extends BaseAdapter implements StickyListHeadersAdapter{

    private LayoutInflater inflater;

    private ArrayList<Session> arr_orig;
    /**
     * Starts as the same list object as arr_orig, so removing a row through the star also removes
     * it from arr_orig until a setter replaces one of the references.
     */
    private ArrayList<Session> arr_ass;
    Context ctx;
    UpdateFav updateFav;

    public AdapterFavourite(Context context, ArrayList<Session> objects, UpdateFav updateFav) {
        inflater = LayoutInflater.from(context);
        this.arr_orig = objects;
        this.arr_ass = this.arr_orig;

        this.ctx = context;
        this.updateFav = updateFav;
    }

    @Override
    public int getCount() {
        return arr_ass.size();
    }

    @Override
    public Object getItem(int i) {
        return arr_ass.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches the row's views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView txt_title;
        TextView txt_data;
        ImageView img_star;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_session, parent, false);
            holder.txt_title = convertView.findViewById(R.id.txt_title);
            holder.txt_data = convertView.findViewById(R.id.txt_data);
            holder.img_star = convertView.findViewById(R.id.img_star);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_title.setText(arr_ass.get(position).getTitolo());
        holder.txt_data.setText(arr_ass.get(position).getDesc1());

        // The star is set again on every bind because a recycled view still shows the previous
        // row's image.
        boolean is_fav = FavouriteUtil.isFav(arr_ass.get(position).getID());

        if(is_fav){
            holder.img_star.setImageResource(R.drawable.ic_star);
        }
        else{
            holder.img_star.setImageResource(R.drawable.ic_star_border);
        }

        // A new listener is attached on each bind, so the captured position and holder match the
        // row currently shown.
        holder.img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(FavouriteUtil.isFav(arr_ass.get(position).getID())) {
                    holder.img_star.setImageResource(R.drawable.ic_star_border);
                    FavouriteUtil.removePreferiti(arr_ass.get(position).getID());

                    Intent alarmIntent = new Intent(ctx, ReminderAlarm.class);
                    // Flags 0 return the existing PendingIntent for this request code or create
                    // one. AlarmManager.cancel matches by request code and intent filter, not by
                    // extras, so this intent without request_code still matches the one scheduled
                    // when the session was starred.
                    PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(ctx, Integer.parseInt(arr_ass.get(position).getID()), alarmIntent, 0);

                    PendingIntent.getBroadcast(ctx, Integer.parseInt(arr_ass.get(position).getID()), alarmIntent, PendingIntent.FLAG_NO_CREATE);

                    AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null && alarm_pending_intent != null) {
                        alarmManager.cancel(alarm_pending_intent);
                        Log.e("Alarm", "Alarm Canceled");
                    }

                    // After the removal, later rows shift down by one; notifyDataSetChanged
                    // rebinds them so their listeners capture the new positions.
                    arr_ass.remove(position);
                    notifyDataSetChanged();
                    updateFav.onUpdate();
                }
                else{
                    holder.img_star.setImageResource(R.drawable.ic_star);
                    FavouriteUtil.addPreferiti(arr_ass.get(position).getID());

                    //start AlarmManager to ReminderAlarm at session start
                    Intent alarmIntent = new Intent(ctx, ReminderAlarm.class);
                    alarmIntent.putExtra("request_code", arr_ass.get(position).getID());
                    // FLAG_UPDATE_CURRENT keeps one pending intent per session and refreshes its
                    // extras when the same session is starred again.
                    PendingIntent alarm_pending_intent = PendingIntent.getBroadcast(ctx, Integer.parseInt(arr_ass.get(position).getID()), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Session selectedSession = arr_ass.get(position);

                    if(selectedSession == null){
                        return;
                    }

                    long session_data = Long.parseLong(selectedSession.getDataIni());
                    // The start value is stored in seconds: "3600" becomes 3600000 ms.
                    long session_data_ms = 1000 * session_data;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(session_data_ms);
                    AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    if(alarmManager == null){
                        return;
                    }
                    // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is
                    // asleep.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() , alarm_pending_intent);
                }

            }
        });

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header_sessions, parent, false);
            holder.text = convertView.findViewById(R.id.txt_header_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header shows the raw date string that getHeaderId parses for grouping.
        String str = "" + arr_ass.get(position).getId_data();
        holder.text.setText(str);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Date date;
        try
        {
            // Rows whose date strings parse to the same instant get the same id and share one
            // header; the month abbreviation is read in the default locale.
            date = new SimpleDateFormat("dd MMM yyyy").parse(arr_ass.get(position).getId_data());
            return date.getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // Every string that fails to parse maps to 2222, so all such rows fall under one
            // shared header.
            return 2222;
        }
    }

    public ArrayList<Session> getArr_ass() {
        return arr_ass;
    }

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
