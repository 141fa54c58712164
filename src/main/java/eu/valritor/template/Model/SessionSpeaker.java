/*
 * Links a speaker to one session by carrying both ids, the speaker's name and the session's title
 * and date as plain strings. It is filled either from a JSON object, where every key is optional,
 * or rebuilt from a Parcel written by writeToParcel.
 */
package eu.valritor.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionSpeaker implements Parcelable {

    String IDSpeaker;
    String SpeakerName;
    String SessionTitle;
    String IDSession;
    String SessionDate;

    public String getIDSpeaker() {
        return IDSpeaker;
    }

    public void setIDSpeaker(String IDSpeaker) {
        this.IDSpeaker = IDSpeaker;
    }

    public String getSpeakerName() {
        return SpeakerName;
    }

    public void setSpeakerName(String speakerName) {
        SpeakerName = speakerName;
    }

    public String getSessionTitle() {
        return SessionTitle;
    }

    public void setSessionTitle(String sessionTitle) {
        SessionTitle = sessionTitle;
    }

    public String getIDSession() {
        return IDSession;
    }

    public void setIDSession(String IDSession) {
        this.IDSession = IDSession;
    }

    public String getSessionDate() {
        return SessionDate;
    }

    public void setSessionDate(String sessionDate) {
        SessionDate = sessionDate;
    }


    /**
     * A key missing from the JSON throws inside its own try block, so that field stays null while
     * the remaining keys are still read. For example, an object with only IDSpeaker and
     * SpeakerName yields a null title, session id and date.
     */
    public SessionSpeaker(JSONObject jObject) {


        try {

            setIDSpeaker(jObject.getString("IDSpeaker"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setSpeakerName(jObject.getString("SpeakerName"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setSessionTitle(jObject.getString("SessionTitle"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setIDSession(jObject.getString("IDSession"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setSessionDate(jObject.getString("SessionDate"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }


    }

    /**
     * Leaves every field null; the setters fill them later.
     */
    public SessionSpeaker() {
    }


    /**
     * Same order as writeToParcel: IDSpeaker, SpeakerName, SessionTitle, IDSession, SessionDate.
     */
    protected SessionSpeaker(Parcel in) {
        IDSpeaker = in.readString();
        SpeakerName = in.readString();
        SessionTitle = in.readString();
        IDSession = in.readString();
        SessionDate = in.readString();
    }

    /**
     * Android uses this to rebuild instances, including when a SessionSpeaker is read as an
     * element of a typed list.
     */
    public static final Creator<SessionSpeaker> CREATOR = new Creator<SessionSpeaker>() {
        @Override
        public SessionSpeaker createFromParcel(Parcel in) {
            return new SessionSpeaker(in);
        }

        @Override
        public SessionSpeaker[] newArray(int size) {
            return new SessionSpeaker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position,
     * or later strings shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IDSpeaker);
        dest.writeString(SpeakerName);
        dest.writeString(SessionTitle);
        dest.writeString(IDSession);
        dest.writeString(SessionDate);
    }

}
