/*
 * Shows gallery images, read from the stored gallery JSON, in a ViewPager. onCreateView calls
 * loadData before initUI, so arr_gall is filled before the adapter is built. loadData reads
 * ArrayOfGallery and accepts Gallery either as an array or as a single object. When nothing is
 * loaded, the pager gets no adapter.
 */
package eu.valritor.template.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import eu.valritor.template.Adapter.ImagePagerAdapter;
import eu.valritor.template.Model.Gallery;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.JsonAllFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPartnerFragment extends Fragment {
    View parent_view;
    ArrayList<Gallery> arr_gall = new ArrayList<>();
    ViewPager viewPager_image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_mediapartner, container, false);
        loadData();
        initUI();
        return parent_view;
    }

    public void loadData(){
        try {
            // Reset so that a repeated call does not append to the previous list.
            arr_gall = new ArrayList<>();
            JSONObject obj_gallery = JsonAllFile.getAllGallery(getActivity());
            obj_gallery = obj_gallery.getJSONObject("ArrayOfGallery");
            try {
                // getJSONArray throws when Gallery holds one object instead of an array; that case
                // is handled in the catch below.
                JSONArray arr = obj_gallery.getJSONArray("Gallery");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    Gallery gallery = new Gallery(jsonObj);
                    arr_gall.add(gallery);
                }
            }catch(JSONException exp_obj){
                // Single-entry case: the same key is read as an object; if this also fails, the
                // JSONException goes to the outer catch.
                JSONObject jsonObject = obj_gallery.getJSONObject("Gallery");
                Gallery gallery = new Gallery(jsonObject);
                arr_gall.add(gallery);
            }
        } catch (JSONException e) {
            // Reached when ArrayOfGallery is absent or Gallery is in neither form; any entries
            // added before the failure stay in arr_gall.
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    public void initUI(){
        viewPager_image = parent_view.findViewById(R.id.viewpager_image);
        // With an empty list no adapter is set, so the pager shows nothing.
        if(arr_gall.size() > 0){
            ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), arr_gall);
            viewPager_image.setAdapter(adapter);
        }

    }
}
