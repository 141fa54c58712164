/*
 * Models a session parsed from a JSON object, together with its list of speakers, and is
 * Parcelable so it can be passed between Android components. The JSON constructor fills only the
 * scalar text fields, and the speaker list and id_data are filled afterwards through their
 * setters. writeToParcel and the Parcel constructor must keep the same field order, starting with
 * the nested speaker list.
 */
package eu.valritor.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Parcelable {

    /**
     * Starts empty rather than null so callers can add speakers straight away; a null list set
     * through the setter is written and read back as null by the typed-list parcel calls.
     */
    ArrayList<Speaker> array_speakers = new ArrayList<>();
    /**
     * Not read from JSON; only the setter or the Parcel constructor assigns it.
     */
    String id_data;

    String Testo;
    String DataTimeIni;
    String Titolo;
    String DataIni;
    String ID;
    String Desc2;
    String Desc1;

    public ArrayList<Speaker> getArray_speakers() {
        return array_speakers;
    }

    public void setArray_speakers(ArrayList<Speaker> array_speakers) {
        this.array_speakers = array_speakers;
    }

    /**
     * Every key is parsed on its own, so one missing key leaves only that field null and prints
     * the JSONException instead of stopping the rest.
     */
    public Session(JSONObject jObject) {


        try {
            setTesto(jObject.getString("Testo"));
        } catch (JSONException e8) {
            e8.printStackTrace();
        }


        try {
            setDataTimeIni(jObject.getString("DataTimeIni"));
        } catch (JSONException e5) {
            e5.printStackTrace();
        }


        try {
            setTitolo(jObject.getString("Titolo"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setDataIni(jObject.getString("DataIni"));
        } catch (JSONException e7) {
            e7.printStackTrace();
        }

        try {
            setID(jObject.getString("ID"));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        try {
            setDesc1(jObject.getString("Desc1"));
        } catch (JSONException e6) {
            e6.printStackTrace();
        }

        try {
            setDesc2(jObject.getString("Desc2"));
        } catch (JSONException e6) {
            e6.printStackTrace();
        }


    }

    public Session() {
    }


    /**
     * The order must mirror writeToParcel: the speaker list first, then the strings with Desc2
     * before Desc1 and id_data last.
     */
    protected Session(Parcel in) {
        array_speakers = in.createTypedArrayList(Speaker.CREATOR);
        Testo = in.readString();
        DataTimeIni = in.readString();
        Titolo = in.readString();
        DataIni = in.readString();
        ID = in.readString();
        Desc2 = in.readString();
        Desc1 = in.readString();
        id_data = in.readString();
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Speaker is written through its own writeToParcel, which in turn writes that
        // speaker's session list, so the parcel grows with every nested level.
        dest.writeTypedList(array_speakers);
        dest.writeString(Testo);
        dest.writeString(DataTimeIni);
        dest.writeString(Titolo);
        dest.writeString(DataIni);
        dest.writeString(ID);
        dest.writeString(Desc2);
        dest.writeString(Desc1);
        dest.writeString(id_data);
    }

    public String getTesto() {
        return Testo;
    }

    public void setTesto(String testo) {
        Testo = testo;
    }

    public String getDataTimeIni() {
        return DataTimeIni;
    }

    public void setDataTimeIni(String dataTimeIni) {
        DataTimeIni = dataTimeIni;
    }

    public String getTitolo() {
        return Titolo;
    }

    public void setTitolo(String titolo) {
        Titolo = titolo;
    }

    public String getDataIni() {
        return DataIni;
    }

    public void setDataIni(String dataIni) {
        DataIni = dataIni;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDesc2() {
        return Desc2;
    }

    public void setDesc2(String desc2) {
        Desc2 = desc2;
    }

    public String getDesc1() {
        return Desc1;
    }

    public void setDesc1(String desc1) {
        Desc1 = desc1;
    }

    public String getId_data() {
        return id_data;
    }

    public void setId_data(String id_data) {
        this.id_data = id_data;
    }
}
