/*
 * Shows the conference days, parsed from one downloaded XML file stored in internal storage and
 * converted to JSON. Tapping a day turns its start timestamp into a day key and asks MainActivity
 * to show that day's sessions. The download label copies a stored PDF to an app-named folder on
 * external storage and opens it in a viewer, after checking the storage write permission.
 * Pull-to-refresh downloads the files again and reloads the list.
 */
package eu.valritor.template.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Adapter.AdapterDate;
import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.Model.Day;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.Costants;
import eu.valritor.template.XML.DownloadXml;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code for the storage permission request; the result is delivered to the hosting
     * activity.
     */
    private static final int MY_PERMISSION_REQUEST_STORAGE = 1;

    View parent_view;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ListView list_schedule;
    TextView txt_label_download_scientific;

    AdapterDate adapterDate;

    /**
     * Rebuilt from scratch on every load.
     */
    ArrayList<Day> arr_day;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.fragment_schedule, container, false);
        initUI();
        loadData();
        return parent_view;
    }

    public void initUI(){
        initPullToRefresh();
        list_schedule = parent_view.findViewById(R.id.list_schedule);
        list_schedule.setOnItemClickListener(this);

        txt_label_download_scientific = parent_view.findViewById(R.id.txt_label_download_scientific);
        txt_label_download_scientific.setOnClickListener(this);
    }

    public void initPullToRefresh(){
        mSwipeRefreshLayout = parent_view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }
    /**
     * Both callbacks stop the spinner. Only success reloads the day list from the new file.
     */
    @Override
    public void onRefresh() {
        DownloadXml download = new DownloadXml(getActivity(), new DownloadXmlListener() {
            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                loadData();
            }

            @Override
            public void onError(Exception e) {
                mSwipeRefreshLayout.setRefreshing(false);
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.agg_no_problemi));
            }

            @Override
            public void onStarted() {

            }
        });
        download.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //------------------------------------------------------------------------------------------------------------------------

    public void loadData(){
        arr_day = new ArrayList<>();
        String fileName = "";
        try {
            // The day list comes from the entry at index 3 of the configured XML list, opened from
            // the app's internal storage.
            fileName = Costants.getFileName(Costants.list_xmls.get(3));
            FileInputStream fi = getActivity().openFileInput(fileName);
            // The XML is converted to JSON so it can be read with the org.json API.
            XmlToJson xmlToJson= new XmlToJson.Builder(fi, null).build();

            try {
                JSONObject jsonObj = new JSONObject(xmlToJson.toString());
                // Expects a root ArrayOfDay object holding a Day array.
                JSONArray arr_day_obj = jsonObj.getJSONObject("ArrayOfDay").getJSONArray("Day");

                for(int i=0; i<arr_day_obj.length();i++){
                    JSONObject day_obj = arr_day_obj.getJSONObject(i);
                    Day day = new Day(day_obj);

                    arr_day.add(day);
                }

                // A fresh adapter replaces the old one only when parsing succeeds.
                adapterDate = new AdapterDate(getActivity(), arr_day);
                list_schedule.setAdapter(adapterDate);
            }catch (JSONException e){
                Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
                return;
            }
        } catch (FileNotFoundException e) {
            // A missing file means no download has succeeded yet, so the dialog asks the user to
            // act and the list stays unchanged.
            e.printStackTrace();
            Dialogs.showDialogButtonOK(getActivity(),getString(R.string.info),getString(R.string.file_non_trovato_riavvia_app_attiva_wifi));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row is taken from the adapter: a failed reload empties arr_day but keeps the rows.
        Day day = adapterDate.getItem(i);
        if(day != null) {
            String dataIni = day.getDataIni();
            // Seconds become milliseconds and are formatted as "dd MMM yyyy" with the default
            // locale, the same key format FavouritesFragment stamps on sessions. A non-numeric
            // start time throws NumberFormatException here, and nothing catches it.
            long timestamp =Long.parseLong(dataIni) * 1000;
            DateFormat dom_df = new SimpleDateFormat("dd MMM yyyy");
            String formatta_data = dom_df.format(timestamp);

            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {

                // MainActivity receives the formatted day key, not the raw timestamp.
                mainActivity.SelectMenuSessions(formatta_data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id_view_clicked = view.getId();

        // When permission is missing, only the request is made, so the user must tap the label
        // again after granting it to get the PDF.
        if(id_view_clicked == R.id.txt_label_download_scientific){
            // In newer Android devices face runtime permission request popup
            // So checking if permission is already given
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted: request it
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_STORAGE);
            } else {
                // Permission has already been granted
                copyReadAssets(Costants.NOMEPDF);
            }
        }
    }

    /**
     * Reads fileName from internal storage, writes a copy under the external storage root in a
     * folder named after the app, and opens the copy in a viewer. Any IO failure shows a short
     * toast.
     */
    private void copyReadAssets(String fileName)
    {

        // The folder is created if missing, and the result of mkdirs is not checked.
        String appPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getString(R.string.app_name);
        File aff = new File(appPath);
        // Create App folder on external storage
        if(!aff.exists())
            aff.mkdirs();

        InputStream in = null;
        OutputStream out = null;

        try
        {

            in = getActivity().openFileInput(fileName);
            // An existing file with the same name is overwritten.
            File file_program = new File(appPath, fileName);
            out = new FileOutputStream(file_program);
            copyFile(in, out);

            Intent opener = new Intent(Intent.ACTION_VIEW);


            // A content URI from the app's FileProvider is used instead of a file path so that the
            // viewer app can open the file.
            Uri fileUri = FileProvider.getUriForFile(getActivity(),"eu.valritor.bc2017.provider", file_program);
            // The read grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer
            // out of the back stack once the user leaves it.
            opener.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY| Intent.FLAG_GRANT_READ_URI_PERMISSION);
            opener.setData(fileUri);
            startActivity(opener);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error!",Toast.LENGTH_SHORT).show();

        }
        finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Copy one stream into another in 1 KB chunks

    private void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // The buffer is reused for every chunk.
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream and otherwise the number of bytes filled. Only that
        // many bytes are written, so a 2500-byte file goes out as 1024, 1024 and 452 bytes.
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }
}
