/*
 * Lists gallery records from a data set whose name is given when the fragment is created. That one
 * name selects the file (name + ".xml"), the wrapping object ("ArrayOf" + name) and the record
 * array (name): "Sponsor" reads "Sponsor.xml", "ArrayOfSponsor" and "Sponsor". loadData runs
 * before initUI, so it finds the ListView itself.
 */
package eu.valritor.template.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import eu.valritor.template.Adapter.AdapterXMLGallery;
import eu.valritor.template.Model.XMLGallery;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.JsonAllFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticXMLPageFragment extends Fragment {

    View parent_view;
    ListView txt_static_list;
    ArrayList<XMLGallery> arr_gall = new ArrayList<>();
    AdapterXMLGallery adapterXMLGallery;
    String xml_name;

    public StaticXMLPageFragment() {
    }

    public StaticXMLPageFragment(String node_xml_name) {
        this.xml_name = node_xml_name;
        // Kept in the arguments too, which the system hands back to a fragment it recreates.
        Bundle args = new Bundle();
        args.putString("xml_name", node_xml_name);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_staticpage, container, false);
        // Taken from the arguments so that a fragment recreated through the empty constructor
        // still knows its data set.
        xml_name = getArguments().getString("xml_name");


        loadData();
        initUI();
        return parent_view;
    }

    public void loadData() {
        try {
            arr_gall = new ArrayList<>();
            JSONObject json_object = JsonAllFile.getXMLFile(xml_name + ".xml", getActivity());
            json_object = json_object.getJSONObject("ArrayOf" + xml_name);
            // A missing or malformed record array is swallowed here: any records parsed before the
            // error are still shown, otherwise the page stays empty without a dialog.
            try {
                JSONArray arr_records = json_object.getJSONArray(xml_name);
                for (int i = 0; i < arr_records.length(); i++) {
                    JSONObject record = arr_records.getJSONObject(i);
                    XMLGallery xmlGallery = new XMLGallery(record);
                    arr_gall.add(xmlGallery);

                }
            } catch (JSONException e) {
            }
            // With no records no adapter is set.
            if (arr_gall.size() > 0) {
                adapterXMLGallery = new AdapterXMLGallery(getActivity(), arr_gall);
                txt_static_list = parent_view.findViewById(R.id.txt_static_list);
                txt_static_list.setAdapter(adapterXMLGallery);
            }


        } catch (JSONException e) {
            // Reached when the "ArrayOf" wrapper cannot be read; an error inside the record array
            // never gets here.
            Dialogs.showDialogButtonOK(getActivity(), getString(R.string.info), getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    public void initUI() {
        // Runs after loadData and looks up the same list view again.
        txt_static_list = parent_view.findViewById(R.id.txt_static_list);
    }

}
