/*
 * Shows one venue page from a JSON asset: title, address, an HTML description with clickable
 * links, and an image from the same asset folder. The constructor builds the asset path from
 * folder and file name and stores both in the arguments, which onCreateView reads back. initUI
 * must bind the views before loadData fills them.
 */
package eu.valritor.template.Fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.valritor.template.R;
import eu.valritor.template.Utility.GenericUtility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueFragment extends Fragment {
    String template;
    String folder;
    TextView txt_title, txt_address, txt_description;
    ImageView img_venue;

    View parent_view;

    public VenueFragment() {

    }

    public VenueFragment(String folder, String file_name) {
        this.folder = folder;
        // For example folder "venue" and file "info.json" give "venue/info.json".
        this.template = folder + "/" + file_name;
        // Kept in the arguments too, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putString("folder", this.folder);
        args.putString("template", this.template);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_venue, container, false);
        folder = getArguments().getString("folder");
        template = getArguments().getString("template");
        initUI();
        loadData();

        return parent_view;
    }

    public void initUI() {
        txt_title = parent_view.findViewById(R.id.txt_title);
        txt_address = parent_view.findViewById(R.id.txt_address);
        txt_description = parent_view.findViewById(R.id.txt_description);
        img_venue = parent_view.findViewById(R.id.img_venue);

    }

    public void loadData() {
        final String statement_json = GenericUtility.loadJSONFromAsset(getActivity(), template);
        try {
            // All four keys are required; getString throws on a missing one before any view is
            // filled, so the catch leaves the whole page blank.
            JSONObject json_object = new JSONObject(statement_json);
            String title = json_object.getString("title");
            String descrizione = json_object.getString("description");
            String address = json_object.getString("address");
            String img_name = json_object.getString("name_image");
            Log.e("JSON", json_object.toString());
            txt_title.setText(title);
            // The two-argument fromHtml exists from API 24 (N); older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // for 24 api and more
                txt_description.setText(Html.fromHtml(descrizione, Html.FROM_HTML_MODE_LEGACY));
            } else {
                //for below 24 api
                txt_description.setText(Html.fromHtml(descrizione));
            }
            // Without a movement method, links in the parsed HTML would not respond to taps.
            txt_description.setMovementMethod(LinkMovementMethod.getInstance());
            txt_address.setText(address);

            try {
                // The image name is relative to the venue's folder, e.g. "venue/hall.jpg".
                InputStream istr = getActivity().getAssets().open(folder + "/" + img_name);
                Drawable d = Drawable.createFromStream(istr, null);
                // The drawable is fully decoded by this point, so closing the stream first is
                // fine.
                istr.close();
                img_venue.setImageDrawable(d);
                img_venue.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (IOException e) {
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

}
