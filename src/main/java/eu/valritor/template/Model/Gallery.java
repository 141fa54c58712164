package eu.valritor.template.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slide of the home gallery, read from a Gallery.xml record: image address and link.
 */
public class Gallery {

    String img;
    String url;

    public Gallery(JSONObject jObject) {

        try {
            setImg(jObject.getString("Img"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            setUrl(jObject.getString("Url"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
