/*
 * A gallery entry built from a JSON object, mapping the keys "Nome", "Img" and "Testo" onto name,
 * url and text; unlike the other models it is not Parcelable.
 */
package eu.valritor.template.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class XMLGallery {

    String text;
    String name;
    String desc_1;
    String desc_2;
    String url;
    /**
     * Boxed, so it stays null when "ID" is missing or the no-argument constructor is used.
     */
    Integer ID;

    public XMLGallery() {


    }


    /**
     * Each key is parsed separately; a key that fails prints its error and leaves that field null.
     */
    public XMLGallery(JSONObject jObject) {

        try {
            setID(jObject.getInt("ID"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }

        try {
            setName(jObject.getString("Nome"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            setDesc1(jObject.getString("Desc1"));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        try {
            setDesc2(jObject.getString("Desc2"));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        try {
            setUrl(jObject.getString("Img"));
        } catch (JSONException e5) {
            e5.printStackTrace();
        }

        try {
            setText(jObject.getString("Testo"));
        } catch (JSONException e7) {
            e7.printStackTrace();
        }


    }

    /**
     * Compares after unboxing ID, so ID must be set first; an ID of 0 gives true and an ID of 7
     * gives false.
     */
    public boolean isHeader() {
        return getID() == 0;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setDesc1(String desc_1) {
        this.desc_1 = desc_1;
    }

    public void setDesc2(String desc_2) {
        this.desc_2 = desc_2;
    }

    public void setText(String text) {
        this.text = text;
    }


    public Integer getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getDesc1() {
        return desc_1;
    }

    public String getDesc2() {
        return desc_2;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
