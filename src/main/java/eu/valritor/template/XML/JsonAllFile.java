package eu.valritor.template.XML;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

/**
 * Reads the downloaded XML files from the app's private files directory and returns them as JSON.
 * Every method returns null when the file is missing, unreadable or not valid.
 */
public class JsonAllFile {

    public static JSONObject getAllSpeaker(Context context) {
        return getXMLFile(Costants.getFileName(Costants.list_xmls.get(2)), context);
    }

    public static JSONObject getAllSession(Context context) {
        return getXMLFile(Costants.getFileName(Costants.list_xmls.get(1)), context);
    }

    public static JSONObject getAllSessionSpeaker(Context context) {
        return getXMLFile(Costants.getFileName(Costants.list_xmls.get(0)), context);
    }

    public static JSONObject getAllGallery(Context context) {
        return getXMLFile(Costants.getFileName(Costants.list_xmls.get(4)), context);
    }

    public static JSONObject getXMLFile(String fileName, Context context) {
        FileInputStream fi = null;
        try {
            fi = context.openFileInput(fileName);
            XmlToJson xmlToJson = new XmlToJson.Builder(fi, null).build();
            JSONObject json = new JSONObject(xmlToJson.toString());
            // A parsed document always has its root key, so an empty object means the XML was not
            // valid.
            return json.length() > 0 ? json : null;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
