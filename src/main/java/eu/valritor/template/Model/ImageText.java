package eu.valritor.template.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a static page read from a JSON asset: either a header (title only) or an entry with
 * image, title, description and link.
 */
public class ImageText {

    String titolo;
    String description;
    String url;
    String img_name;
    /**
     * False when "header" is missing.
     */
    boolean header;

    public ImageText(JSONObject jObject) {

        try {
            setTitolo(jObject.getString("title"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            setDescription(jObject.getString("description"));
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            setUrl(jObject.getString("url"));
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        try {
            setImg_name(jObject.getString("name_image"));
        } catch (JSONException e4) {
            e4.printStackTrace();
        }

        // Optional key: a missing or non-boolean "header" leaves the row a normal entry, without
        // logging.
        try {
            setHeader(jObject.getBoolean("header"));
        } catch (JSONException e5) {
            setHeader(false);
        }

    }

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
