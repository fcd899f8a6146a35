/*
 * Immutable Gson request body for an ad points award: the same fixed access_token string, plus the
 * type, point count, ads filled and show id given to the constructor.
 */
package com.cydalor.viggle.model.perk.points;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AwardAdPointsRequest implements Serializable {

    private static final long serialVersionUID = -6027536122657484166L;

    @SerializedName("access_token")
    private final String mAccessToken = "___perk___access___token___";

    @SerializedName("type")
    private final String mType;

    @SerializedName("points")
    private final long mPoints;

    @SerializedName("ads_filled")
    private final int mAdsFilled;

    /**
     * Named mShowId but serialized under "tms_id"; the constructor's showId argument fills it.
     */
    @SerializedName("tms_id")
    private final String mShowId;

    public AwardAdPointsRequest(final String type, long points, int adsFilled, String showId) {
        mType = type;
        mPoints = points;
        mAdsFilled = adsFilled;
        mShowId = showId;
    }
}
