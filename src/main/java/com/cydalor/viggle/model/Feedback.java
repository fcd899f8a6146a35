/*
 * Holds a server feedback reply, a status, a message and a list of error strings, under the JSON
 * keys status, message and error. There is no constructor or setter, so the fields are filled only
 * by deserialization, and each stays null when its key is missing. It implements Serializable
 * directly rather than extending AModel, so toString is Object's default.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Feedback implements Serializable {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = -7857280224272626620L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    @SerializedName("error")
    private List<String> mErrors;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("status")
    private String mStatus;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        GETTERS                                             *
     *                                                                                            *
     * ****************************************************************************************** */

    public List<String> getErrors() {
        // Returns the stored list itself; null when the reply carried no error key.
        return mErrors;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStatus() {
        // Returned exactly as the server sent it; no value is checked here.
        return mStatus;
    }
}
