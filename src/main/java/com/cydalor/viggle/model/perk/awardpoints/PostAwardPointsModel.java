/*
 * Gson response model that carries only the optional toast message returned after points are
 * awarded.
 */
package com.cydalor.viggle.model.perk.awardpoints;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class PostAwardPointsModel extends Data {

    @SerializedName("toast_message")
    private String toastMessage;


    public String getToastMessage() {
        return toastMessage;
    }
}
