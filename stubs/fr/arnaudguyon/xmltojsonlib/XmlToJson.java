// Small stand-in for the outside library fr.arnaudguyon.xmltojsonlib (XmlToJson), written for this project; only the API the app calls.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts an XML document to JSON text.
 * <ul>
 * <li>The root element becomes {"RootName": value}; each element is keyed by its name in its
 * parent's object, and repeated siblings of one name form a JSONArray (in document order).</li>
 * <li>An element with no children and no attributes is its trimmed text, "" when empty.</li>
 * <li>Otherwise it is an object of its attributes and children; non-blank text beside them goes
 * under "content".</li>
 * <li>All text and attribute values are kept as strings.</li>
 * </ul>
 * When the document can't be read or parsed, toString() returns "{}" (never null): callers such as
 * HomeFragment.loadData then get a JSONException on their first getJSONObject, which they catch,
 * whereas new JSONObject(null) would throw an uncaught NullPointerException.
 */
public class XmlToJson {

    private final String json;

    private XmlToJson(String json) {
        this.json = json;
    }

    /** The JSON text, "{}" when the XML could not be parsed. */
    @Override
    public String toString() {
        return json;
    }

    public static class Builder {
        private final InputStream inputStream;
        private final String encoding;

        /** encoding may be null, letting the parser detect it. */
        public Builder(InputStream inputStream, String encoding) {
            this.inputStream = inputStream;
            this.encoding = encoding;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, encoding);
                int event = parser.next();
                while (event != XmlPullParser.START_TAG) {
                    if (event == XmlPullParser.END_DOCUMENT) {
                        return new XmlToJson("{}");
                    }
                    event = parser.next();
                }
                JSONObject root = new JSONObject();
                root.put(parser.getName(), parseElement(parser));
                return new XmlToJson(root.toString());
            } catch (XmlPullParserException | IOException | JSONException | RuntimeException e) {
                return new XmlToJson("{}");
            }
        }

        /** Called on a START_TAG; returns on its matching END_TAG. */
        private static Object parseElement(XmlPullParser parser)
                throws XmlPullParserException, IOException, JSONException {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            Map<String, List<Object>> children = new LinkedHashMap<>();
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    List<Object> same = children.get(name);
                    if (same == null) {
                        same = new ArrayList<>();
                        children.put(name, same);
                    }
                    same.add(parseElement(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("unexpected end of document");
                }
            }
            String content = text.toString().trim();
            if (obj.length() == 0 && children.isEmpty()) {
                return content;
            }
            for (Map.Entry<String, List<Object>> entry : children.entrySet()) {
                List<Object> values = entry.getValue();
                obj.put(entry.getKey(), values.size() == 1 ? values.get(0) : new JSONArray(values));
            }
            if (content.length() > 0) {
                obj.put("content", content);
            }
            return obj;
        }
    }
}
