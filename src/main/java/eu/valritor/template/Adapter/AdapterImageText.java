/*
 * Lists ImageText items in two row styles chosen by isHeader. Header rows show only a title, while
 * content rows show title, description and URL text and load an image from the app's assets
 * through Glide. Each call inflates a new view instead of reusing the recycled one, so the view
 * fields always point at the row just built. getCount, getItem and getItems read arr_imagetext,
 * which setItems replaces.
 */
package eu.valritor.template.Adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.valritor.template.Model.ImageText;
import eu.valritor.template.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterImageText extends ArrayAdapter<ImageText> {
    private final Activity context;
    ArrayList<ImageText> arr_imagetext;
    ImageView img_logo;
    TextView txt_nome;
    TextView txt_description;
    TextView txt_link;

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd");

    public AdapterImageText(Activity context, ArrayList<ImageText> arr_imagetext) {
        super(context, R.layout.adapter_day, arr_imagetext);
        this.context=context;
        this.arr_imagetext = arr_imagetext;
    }

    @Override
    public View getView(int position, View summary, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();

        ImageText imageText = arr_imagetext.get(position);

        // isHeader picks the layout. Header rows only set the title and load no image.
        if(imageText.isHeader()){
            View rowView=inflater.inflate(R.layout.adapter_imgtext_header, null,true);
            txt_nome = rowView.findViewById(R.id.txt_nome);
            txt_nome.setText(imageText.getTitolo());
            return rowView;
        }
        else {
            View rowView = inflater.inflate(R.layout.adapter_imgtext, null, true);
            img_logo = rowView.findViewById(R.id.img_logo);
            txt_description = rowView.findViewById(R.id.txt_description);
            txt_nome = rowView.findViewById(R.id.txt_nome);
            txt_link = rowView.findViewById(R.id.txt_link);

            if (imageText != null) {
                txt_nome.setText(imageText.getTitolo());
                txt_description.setText(imageText.getDescription());
                txt_link.setText(imageText.getUrl());

                Glide
                        .with(context)
                        .load(Uri.parse("file:///android_asset/" + imageText.getImg_name()))
                        .into(img_logo);


            }
            return rowView;
        }
    }

    @Override
    public int getCount() {
        return arr_imagetext.size();
    }

    @Override
    public ImageText getItem(int i)
    {
        return arr_imagetext.get(i);
    }

    /**
     * The position is used as the id, so ids do not stay attached to items when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<ImageText> getItems() {
        return arr_imagetext;
    }

    public void setItems(ArrayList<ImageText> arr_imagetext) {
        // The list view redraws with the new items only after notifyDataSetChanged.
        this.arr_imagetext = arr_imagetext;
    }

}
