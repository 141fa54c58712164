/*
 * Fills a list with one row per Day and inflates a fresh adapter_day view on each call instead of
 * reusing the recycled one. The row title is the Day's start value, read as Unix seconds and
 * formatted as weekday name and day of month. When that value is not a whole number, the Day's
 * desc1 text is shown instead.
 */
package eu.valritor.template.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.valritor.template.Model.Day;
import eu.valritor.template.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterDate extends ArrayAdapter<Day> {
    private final Activity context;
    ArrayList<Day> arr_day;
    private TextView txt_title;
    /**
     * Full weekday name plus two-digit day of month, in the device's default locale.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd");

    public AdapterDate(Activity context, ArrayList<Day> arr_day) {
        super(context, R.layout.adapter_day, arr_day);
        this.context=context;
        this.arr_day = arr_day;
    }

    @Override
    public View getView(int position, View summary, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.adapter_day, null,true);
        txt_title = rowView.findViewById(R.id.txt_title);

        Day week = arr_day.get(position);
        if(week != null) {

            try {
                long day = Long.parseLong(week.getDataIni());
                // Converts seconds to milliseconds: "86400" becomes 86400000 before formatting.
                day = day*1000;
                txt_title.setText(simpleDateFormat.format(day));
            }
            catch(NumberFormatException ex){
                // Non-numeric start values, including empty ones, fall back to the description
                // text.
                txt_title.setText(week.getDesc1());
            }
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return arr_day.size();
    }

    @Override
    public Day getItem(int i)
    {
        return arr_day.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Day> getItems() {
        return arr_day;
    }

    public void setItems(ArrayList<Day> arr_day) {
        // getView, getCount and getItem all read this field, so they follow the new list; the list
        // view redraws only after notifyDataSetChanged.
        this.arr_day = arr_day;
    }

}
