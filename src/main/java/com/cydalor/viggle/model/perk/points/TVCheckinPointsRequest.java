/*
 * Immutable Gson request body sending the same fixed access_token string, a check-in id and an
 * ads-filled count, all set once in the constructor.
 */
package com.cydalor.viggle.model.perk.points;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TVCheckinPointsRequest implements Serializable {

    private static final long serialVersionUID = 5730305853047160664L;

    @SerializedName("access_token")
    private final String mAccessToken = "___perk___access___token___";

    @SerializedName("checkin_id")
    private final String mCheckinId;

    /**
     * Any int, including zero or a negative value, is sent unchanged, since the constructor does
     * no checks.
     */
    @SerializedName("ads_filled")
    private final int mAdsFilled;

    public TVCheckinPointsRequest(final String checkinId, final int adsFilled) {
        mCheckinId = checkinId;
        mAdsFilled = adsFilled;
    }
}
