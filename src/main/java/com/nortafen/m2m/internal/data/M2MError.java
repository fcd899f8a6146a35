package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reported to the listeners: a negative code and a message.
 */
public class M2MError {

    private final int code;
    private final String message;

    public M2MError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            // Only a non-finite number can fail here, and the code is an int.
        }
        return json;
    }
}
