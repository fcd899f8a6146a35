/*
 * Gson-mapped base response for a remote content API; the outer class declares no fields of its
 * own, and its nested Error type carries one error entry's message and the name of the parameter
 * it concerns.
 */
package com.cydalor.viggle.model.choosedigital;

import com.cydalor.viggle.model.AModel;
import com.google.gson.annotations.SerializedName;

/**
 * Base response model for the Choose Digital API.
 */
public class ChooseDigtialAPIResponse extends AModel {

    private static final long serialVersionUID = -640663860796115062L;

    /**
     * Error has no setters; Gson fills both fields from the "message" and "parameter" keys, and
     * either getter returns null when its key was missing.
     */
    public static class Error extends AModel {
        private static final long serialVersionUID = 8666499227030931144L;

        @SerializedName("message")
        private String mMessage;

        @SerializedName("parameter")
        private String mParameter;

        public String getParameterName() {
            return mParameter;
        }

        public String getErrorMessage() {
            return mMessage;
        }
    }
}
