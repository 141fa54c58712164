/*
 * Lists the speakers of a session by name, one recycled row per Speaker, reading straight from the
 * list given to the constructor or later through setArr_orig.
 */
package eu.valritor.template.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.valritor.template.Model.Speaker;
import eu.valritor.template.R;

import java.util.ArrayList;

/**
 * Adapter relativo al model Speaker Session
 */
public class AdapterSpeakerInSession extends BaseAdapter {

    private ArrayList<Speaker> arr_orig;
    private LayoutInflater inflater;


    public AdapterSpeakerInSession(Context ctx,ArrayList<Speaker> speaker) {
        inflater = LayoutInflater.from(ctx);
       this.arr_orig=speaker;
    }
    @Override
    public int getCount() {
        return arr_orig.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_orig.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        final View currentView;
        // A row is inflated only when there is no view to recycle, and its name TextView is cached
        // in a ViewHolder tag so that rebinding skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            currentView=inflater.inflate(R.layout.adapter_speaker_session, parent, false);
            holder.txt_nome_speaker = currentView.findViewById(R.id.txt_nome_speaker);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            currentView=convertView;
        }
        holder.txt_nome_speaker.setText(arr_orig.get(position).getNome());
        return currentView;
    }

    class ViewHolder {
        TextView txt_nome_speaker;
    }

    class HeaderViewHolder {
        TextView text;
    }




    public ArrayList<Speaker> getArr_orig() {
        return arr_orig;
    }

    /**
     * This swaps the backing list without notifying, so notifyDataSetChanged must follow for
     * getCount and getView to show the new items.
     */
    public void setArr_orig(ArrayList<Speaker> arr_orig) {
        this.arr_orig = arr_orig;
    }
}
