/*
 * Immutable Gson request body for a points conversion: the same fixed access_token string, plus
 * the count passed to the constructor under "points_to_convert".
 */
package com.cydalor.viggle.model.perk.points;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ConvertPointsRequest implements Serializable {

    private static final long serialVersionUID = -255060459792205574L;

    @SerializedName("access_token")
    private final String mAccessToken = "___perk___access___token___";

    @SerializedName("points_to_convert")
    private final long mVigglePointsToConvert;

    public ConvertPointsRequest(final long vigglePointsToConvert) {
        mVigglePointsToConvert = vigglePointsToConvert;
    }
}
