package com.jalsafen.request;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.util.PerkLogger;

import java.io.Serializable;
import java.util.Locale;

/**
 * POJO wrapper for server response. In addition to the API response, the POJO contains a generic
 * status and a message returned by the API.
 *
 * @param <T> POJO of the API response
 */
public class PerkResponse<T> implements Serializable {

    private static final String TAG = PerkResponse.class.getSimpleName();

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        try {
            // Matching ignores case, so "success" maps to SUCCESS. A missing status or any other
            // value yields null after logging.
            return Status.valueOf(status.toUpperCase(Locale.ENGLISH));
        } catch (NullPointerException | IllegalArgumentException e) {
            PerkLogger.e(TAG, "Error while fetching status from the response", e);
            return null;
        }
    }

    public enum Status {
        SUCCESS,
        FAIL
    }

}
