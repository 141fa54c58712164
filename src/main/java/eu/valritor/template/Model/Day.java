/*
 * Holds one day's start value and description, built either from a JSON object or from a Parcel so
 * it can be passed between Android components.
 */
package eu.valritor.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Day implements Parcelable {


    String DataIni;
    String Desc1;

    public Day() {

    }


    /**
     * Each key is read in its own try block, so a missing "DataIni" still lets "Desc1" load; the
     * failed field stays null and the error is only printed.
     */
    public Day(JSONObject jObject) {


        try {

            setDataIni(jObject.getString("DataIni"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setDesc1(jObject.getString("Desc1"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }


    }

    public String getDataIni() {
        return DataIni;
    }

    public void setDataIni(String dataIni) {
        DataIni = dataIni;
    }

    public String getDesc1() {
        return Desc1;
    }

    public void setDesc1(String desc1) {
        Desc1 = desc1;
    }


    /**
     * Reads fields in the order writeToParcel writes them; reordering either side swaps the two
     * values.
     */
    protected Day(Parcel in) {
        DataIni = in.readString();
        Desc1 = in.readString();
    }

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DataIni);
        dest.writeString(Desc1);
    }
}
