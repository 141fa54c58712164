/*
 * Keeps the fixed list of URLs to download, built from a base address, an id and a file name, plus
 * string helpers that split out a URL's last path segment and a name's extension. That last
 * segment is also the name of the app-private file each URL is saved to, so the existence check
 * and the delete both walk the same list.
 */
package eu.valritor.template.XML;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class Costants {

    public static final String ID = "4542";
    public static final String URL_LENA = "http://xmlapp.eventhost.example/";



    public static int icon_menu[] = {};

    public static final String NOMEPDF = "programme.pdf";

    /**
     * DownloadXml fetches these entries in this order, and each is stored under the name
     * getFileName gives it.
     */
    public static final ArrayList<String> list_xmls = new ArrayList<String>() {{
        add(URL_LENA + ID + "/" + "Sessionspeaker.xml");
        add(URL_LENA + ID + "/" + "Session.xml");
        add(URL_LENA + ID + "/" + "speaker.xml");
        add(URL_LENA + ID + "/" + "Day.xml");
        add(URL_LENA + ID + "/" + "Gallery.xml");
        add(URL_LENA + ID + "/" + "Agency.xml");
        add(URL_LENA + ID + "/" + "Sponsor.xml");
        add(URL_LENA + ID + "/" + NOMEPDF);
    }};

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    /**
     * The name must contain a dot, or substring(0, -1) throws.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    public static String getFileExtension(String fileName) {
        // The dot is kept, so "programme.pdf" gives ".pdf".
        return fileName.substring(fileName.lastIndexOf("."));
    }

    // check if  file exist
    public static boolean checkIfExistAllFile(Context context) {
        // Returns false at the first missing name, so true means every listed file is present in
        // the private files directory.
        for (String s : list_xmls) {
            if (!context.getFileStreamPath(getFileName(s)).exists()) {
                return false;
            }

        }
        return true;
    }

    public static void deleteAllFiles(Context context) {

        for (String s : list_xmls) {
          // deleteFile returns false for a file that was not there, and the loop goes on either
          // way.
          boolean deleted= context.deleteFile(getFileName(s));
            Log.e("RIS", "BOOL: " + deleted);

        }
    }

}
