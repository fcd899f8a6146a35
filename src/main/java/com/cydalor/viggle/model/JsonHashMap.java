/*
 * Turns a JSON object string into a map from each top-level key to its parsed org.json value, and
 * can write that map back out as a compact JSON object string. Nested objects and arrays are kept
 * as JSONObject and JSONArray values, so toJsonStr writes them back through their toString. The
 * constructor fills the map with createFromJson. The map stays null when the text fails to parse
 * or the object has no keys, and toJsonStr then returns null.
 */
package com.cydalor.viggle.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHashMap extends AModel {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = 416021262732866424L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    private Map<String, Object> map;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                         GETTERS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    public Map<String, Object> getMap() {
        return map;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTRUCTORS                                         *
     *                                                                                            *
     * ****************************************************************************************** */

    public JsonHashMap(String json) {
        // Parse errors do not reach the caller; they leave map null.
        map = createFromJson(json);
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        MEMBER METHODS                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    public Map<String, Object> createFromJson(String json) {

        // Public and independent of the field: each call builds and returns a new map. For
        // example, {"a":1,"b":[2]} gives a mapped to 1 and b mapped to a JSONArray.
        Map<String, Object> map = null;

        try {
            final JSONObject object = new JSONObject(json);
            final JSONArray names = object.names();
            // names() is null for an object with no keys, so {} yields a null map rather than an
            // empty one.
            if (null != names) {
                map = new HashMap<String, Object>();
                for (int i = 0; i < names.length(); ++i) {
                    final String key = names.getString(i);
                    // A JSON null comes back as JSONObject.NULL, not Java null; toJsonStr later
                    // prints it as null.
                    map.put(key, object.get(key));
                }
            }
        } catch (JSONException e) {
            // The error is printed and swallowed, and the method returns null.
            e.printStackTrace();
        }

        return map;
    }

    public String toJsonStr() {
        // Null and empty maps give null, never "{}".
        if (null == map || map.isEmpty()) {
            return null;
        }

        // Keys come out in HashMap order, not the input order. Values are appended through
        // toString(), strings quoted. For example, a=1 and b=true give {"a":1,"b":true}.
        final StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append('"');
            sb.append(entry.getKey());
            sb.append("\":");
            final Object value = entry.getValue();
            // Strings go through JSONObject.quote, which adds the quotes and escapes; a Java null
            // value is appended as the text null.
            sb.append(value instanceof String ? JSONObject.quote((String) value)
                    : null == value ? null : value.toString());
            sb.append(',');
        }
        // Drops the comma after the last entry; the empty-map check above guarantees there is one.
        sb.deleteCharAt(sb.length() - 1);
        sb.append('}');

        return sb.toString();
    }
}
