/*
 * Models a speaker parsed from JSON plus the sessions they take part in, and is Parcelable so it
 * can be passed between components. The JSON constructor sets only the text fields, and
 * arr_session and iniziale are filled later through setters. Speaker and Session each parcel the
 * other's list, so a speaker carries its sessions and those sessions carry their own speaker
 * lists.
 */
package eu.valritor.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Speaker implements Parcelable {

    String Nome;
    String Img;
    String Testo;
    String ID;
    String Desc2;
    String Desc1;

    /**
     * Initialised empty so getArr_session returns a usable list even when nothing was set.
     */
    ArrayList<Session> arr_session = new ArrayList<>();
    /**
     * Not present in the JSON; assigned only through setIniziale or from a Parcel.
     */
    String iniziale;

    public ArrayList<Session> getArr_session() {
        return arr_session;
    }

    public void setArr_session(ArrayList<Session> arr_session) {
        this.arr_session = arr_session;
    }


    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }


    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getTesto() {
        return Testo;
    }

    public void setTesto(String testo) {
        Testo = testo;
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


    /**
     * The six keys are read one by one; a missing key prints its exception and leaves just that
     * field null.
     */
    public Speaker(JSONObject jObject) {


        try {
            setImg(jObject.getString("Img"));
        } catch (JSONException e6) {
            e6.printStackTrace();
        }
        try {
            setID(jObject.getString("ID"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        try {
            setTesto(jObject.getString("Testo"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        try {
            setNome(jObject.getString("Nome"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        try {
            setDesc1(jObject.getString("Desc1"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }

        try {
            setDesc2(jObject.getString("Desc2"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }


    }

    public Speaker() {
    }


    /**
     * The read order differs from the declaration order but must match writeToParcel exactly:
     * sessions, Img, Testo, ID, Nome, Desc2, Desc1, iniziale.
     */
    protected Speaker(Parcel in) {
        arr_session = in.createTypedArrayList(Session.CREATOR);
        Img = in.readString();
        Testo = in.readString();
        ID = in.readString();
        Nome = in.readString();
        Desc2 = in.readString();
        Desc1 = in.readString();
        iniziale = in.readString();
    }

    public static final Creator<Speaker> CREATOR = new Creator<Speaker>() {
        @Override
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        @Override
        public Speaker[] newArray(int size) {
            return new Speaker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each Session writes its own speaker list inside this list, so nested data is copied into
        // the parcel level by level.
        dest.writeTypedList(arr_session);
        dest.writeString(Img);
        dest.writeString(Testo);
        dest.writeString(ID);
        dest.writeString(Nome);
        dest.writeString(Desc2);
        dest.writeString(Desc1);
        dest.writeString(iniziale);
    }

    public String getIniziale() {
        return iniziale;
    }

    public void setIniziale(String iniziale) {
        this.iniziale = iniziale;
    }
}
