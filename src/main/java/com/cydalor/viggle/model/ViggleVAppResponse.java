/*
 * Builds the JSON reply to a JSInterfaceRequest. The reply echoes the request name and parameters,
 * starts with status "success", and carries an arbitrary data object plus optional error text and
 * error codes. toJson serializes the object with Gson, with HTML escaping off and a RawJson
 * adapter registered, so a RawJson set as data is written as parsed JSON. The adapter parses the
 * raw text with org.json and copies it token by token onto Gson's JsonWriter through writeObject,
 * writeArray, processObjectType and writeValue, which call one another for nested values.
 */
package com.cydalor.viggle.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ViggleVAppResponse {

    /**
     * Gson writes each field under its own name, so these names, error_codes included, are the
     * reply's keys; Gson's default settings leave null fields out.
     */
    private String request;
    private List<?> parameters;
    private String status = "success";
    private Object data;
    private String error;
    private List<String> error_codes;


    /**
     * vadRequest must not be null; the parameter list is kept by reference.
     */
    public ViggleVAppResponse(JSInterfaceRequest vadRequest) {
        this.request = vadRequest.getRequest();
        this.parameters = vadRequest.getParams();
    }

    /**
     * Elements may be objects, arrays or primitive values.
     */
    public void writeArray(JsonWriter out, JSONArray array) throws IOException, JSONException {
        out.beginArray();
        for (int i = 0, count = array.length(); i < count; i++) {
            writeValue(out, array.get(i));
        }
        out.endArray();
    }

    /**
     * Anything that is not a JSON object, array, string, boolean or number, JSONObject.NULL
     * included, is written as null.
     */
    private void writeValue(JsonWriter out, Object value) throws IOException, JSONException {
        if (value instanceof JSONObject) {
            writeObject(out, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            writeArray(out, (JSONArray) value);
        } else if (value instanceof String) {
            out.value((String) value);
        } else if (value instanceof Boolean) {
            out.value(((Boolean) value).booleanValue());
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else {
            out.nullValue();
        }
    }

    public void writeObject(JsonWriter out, JSONObject object) throws IOException, JSONException {
        out.beginObject();
        Iterator keys = object.keys();
        while(keys.hasNext()) {
            String key = (String) keys.next();
            processObjectType(object, key, out);
        }
        out.endObject();
    }

    /**
     * String, Boolean, numeric, JSONObject, JSONArray and JSONObject.NULL values are written.
     */
    public void processObjectType(JSONObject object, String key, JsonWriter out)
            throws IOException, JSONException {

        Object value = object.get(key);

        // A value of any other type falls through every branch and is skipped, name included.
        if (value instanceof String) {
            out.name(key).value(object.getString(key));
        } else if (value instanceof Boolean) {
            out.name(key).value(object.getBoolean(key));
        } else if (value instanceof Integer) {
            out.name(key).value(object.getInt(key));
        } else if (value instanceof Number) {
            out.name(key).value((Number) value);
        } else if (value == JSONObject.NULL) {
            // Gson's writer drops a name paired with a null unless null serialization is on, so it
            // is switched on just for this entry and then restored; for example, {"a":null} keeps
            // the a key.
            boolean serializeNulls = out.getSerializeNulls();
            out.setSerializeNulls(true);
            out.name(key).nullValue();
            out.setSerializeNulls(serializeNulls);
        } else if (value instanceof JSONObject) {
            out.name(key);
            writeObject(out, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            out.name(key);
            writeArray(out, (JSONArray) value);
        }
    }

    public String toJson() {
        // With HTML escaping off, characters such as <, > and & are written as they are instead of
        // as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .registerTypeAdapter(RawJson.class, new MyTypeAdapter()).create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "VADResponse [request=" + request + ", data=" + data + "]";
    }

    /**
     * This is an inner class, so it can call the enclosing writeArray and writeObject methods. A
     * JSONException while parsing is printed and null is written.
     */
    public class MyTypeAdapter extends TypeAdapter<RawJson> {

        @Override
        public void write(JsonWriter out, RawJson value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            JSONObject jobject = new JSONObject();
            try {
                // nextValue reads the first value to decide whether the text is an object, an
                // array or a single primitive.
                Object json = new JSONTokener(value.getRawJson()).nextValue();
                if (json instanceof JSONObject) {
                    jobject = new JSONObject(value.getRawJson());

                    // Unwrap the "data" member when present
                    Object dataJson = jobject;
                    // For example, {"data":[1,2]} is written as [1,2], {"a":1} as {"a":1} and
                    // {"data":"x"} as "x".
                    if (jobject.has("data")) {
                        dataJson = jobject.get("data");
                    }
                    if (dataJson instanceof JSONArray) {
                        JSONArray jarray = (JSONArray) dataJson;
                        writeArray(out, jarray);
                    } else if (dataJson instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) dataJson;
                        writeObject(out, jsonObject);
                    } else {
                        writeValue(out, dataJson);
                    }
                } else if (json instanceof JSONArray) {
                    JSONArray jArray = (JSONArray) json;
                    writeArray(out, jArray);
                } else {
                    writeValue(out, json);
                }
            } catch (JSONException e) {
                // The exception is printed, and null is written in place of the value.
                e.printStackTrace();
                out.nullValue();
            }
        }

        @Override
        public RawJson read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // The value is consumed but not deserialized
            in.nextString();
            // Reading always yields null: the token is consumed with nextString, which accepts
            // string and number tokens, so Gson never rebuilds a RawJson.
            return null;
        }
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       SETTERS                                              *
     *                                                                                            *
     * ****************************************************************************************** */

    public void setStatusError(String error) {
        // Switches status from success to error; the message is kept alongside.
        this.status = "error";
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        // Each call starts a new list, so only the last code set is kept.
        this.error_codes = new ArrayList<>();
        this.error_codes.add(errorCode);
    }

    public void setData(Object data) {
        // Gson serializes data by its runtime type, which is how a RawJson here reaches the
        // registered adapter.
        this.data = data;
    }
}
