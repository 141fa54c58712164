/*
 * Shows one row per Session with only its title, reusing recycled rows through a ViewHolder stored
 * in the view tag. getCount, getItem and getView read the list passed in directly, and setArr_orig
 * swaps it for another.
 */
package eu.valritor.template.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.valritor.template.Model.Session;
import eu.valritor.template.R;

import java.util.ArrayList;

public class AdapterSessionInSpeaker extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<Session> arr_orig;

    public AdapterSessionInSpeaker(Context context, ArrayList<Session> objects) {
        inflater = LayoutInflater.from(context);
        this.arr_orig = objects;
    }

    @Override
    public int getCount() {
        return arr_orig.size();
    }

    @Override
    public Object getItem(int i) {
        return arr_orig.get(i);
    }

    /**
     * The position is used as the id, so ids change when the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView txt_nome_session;
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with the parent but not attached, so the parent's layout params apply while
            // the list view adds the row itself.
            convertView = inflater.inflate(R.layout.adapter_session_speaker, parent, false);
            holder.txt_nome_session = convertView.findViewById(R.id.txt_nome_session);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_nome_session.setText(arr_orig.get(position).getTitolo());

        return convertView;
    }

    public ArrayList<Session> getArr_orig() {
        return arr_orig;
    }

    /**
     * The list view redraws only after notifyDataSetChanged is called.
     */
    public void setArr_orig(ArrayList<Session> arr_orig) {
        this.arr_orig = arr_orig;
    }
}
