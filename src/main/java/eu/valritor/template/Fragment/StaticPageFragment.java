/*
 * Shows a list of image-and-text rows read from a JSON asset whose path is given when the fragment
 * is created, and opens a row's URL in a browser on tap. The path is kept in the arguments and
 * read back in onCreateView; initUI then binds the list and click listener before loadData fills
 * it. Image names are made relative to the asset's top folder.
 */
package eu.valritor.template.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import eu.valritor.template.Adapter.AdapterImageText;
import eu.valritor.template.Model.ImageText;
import eu.valritor.template.R;
import eu.valritor.template.Utility.GenericUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticPageFragment extends Fragment implements AdapterView.OnItemClickListener {

    View parent_view;
    ListView txt_static_list;
    AdapterImageText adapterImageText;
    ArrayList<ImageText> arr_img_text;
    String file_name;

    public StaticPageFragment() {

    }

    public StaticPageFragment(String file_name) {
        this.file_name = file_name;
        // Kept in the arguments too, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putString("file_name", file_name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_staticpage, container, false);
        // Read from the arguments rather than the field, since a fragment recreated by the system
        // comes through the empty constructor.
        file_name = getArguments().getString("file_name");
        initUI();

        loadData();

        return parent_view;
    }

    public void loadData() {
        arr_img_text = new ArrayList<>();
        final String json_text = GenericUtility.loadJSONFromAsset(getActivity(), file_name);
        try {
            JSONObject json_object = new JSONObject(json_text);
            JSONArray arr_data_json = json_object.getJSONArray("data");

            for (int i = 0; i < arr_data_json.length(); i++) {
                JSONObject json_row_object = arr_data_json.getJSONObject(i);
                ImageText imageText = new ImageText(json_row_object);
                String name_image = imageText.getImg_name();
                // Only the first path segment is kept: "about/page.json" with image "logo.png"
                // gives "about/logo.png", and "a/b/page.json" would give "a/logo.png".
                imageText.setImg_name(file_name.split("/")[0] +"/"+ name_image);
                arr_img_text.add(imageText);

            }
            // With no rows no adapter is set and the list stays empty.
            if (arr_img_text.size() > 0) {
                adapterImageText = new AdapterImageText(getActivity(), arr_img_text);
                txt_static_list.setAdapter(adapterImageText);
            }
        } catch (JSONException e) {
            // A parse error leaves the rows read so far in arr_img_text without showing them.
            e.printStackTrace();
        }
    }

    public void initUI() {

        txt_static_list = parent_view.findViewById(R.id.txt_static_list);
        txt_static_list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions match arr_img_text because the adapter was built from that list. Header rows
        // and rows without a URL do nothing on tap.
        ImageText imageText = arr_img_text.get(i);
        if (!imageText.isHeader()) {
            if (imageText != null) {
                if (imageText.getUrl() != null) {
                    //starta pagina web
                    try {
                        String url = imageText.getUrl();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
