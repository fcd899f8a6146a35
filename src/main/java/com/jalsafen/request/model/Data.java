/*
 * Error envelope read by Gson: an error type string and a nested Error with code, reason and app
 * update details; either is null when absent from the response.
 */
package com.jalsafen.request.model;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.annotation.NullableData;

import java.io.Serializable;

@NullableData
public class Data implements Serializable {

    @SerializedName("error_type")
    private String errorType;

    @SerializedName("error")
    private Error errorDetails;

    public Error getErrorDetails() {
        return errorDetails;
    }

    public String getErrorType() {
        return errorType;
    }
}
