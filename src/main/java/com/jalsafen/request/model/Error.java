/*
 * Holds the code, reason and app update details of an error response behind read-only getters; a
 * code missing from the JSON reads as 0, since the int field keeps its default.
 */
package com.jalsafen.request.model;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.update.App;

import java.io.Serializable;

public class Error implements Serializable {

    public static final int ERROR_CODE_FORCE_UPDATE = 429001;

    @SerializedName("reason")
    private String errorReason;

    @SerializedName("code")
    private int errorCode;

    @SerializedName("app")
    private App appDetails;

    public App getAppDetails() {
        return appDetails;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }
}
