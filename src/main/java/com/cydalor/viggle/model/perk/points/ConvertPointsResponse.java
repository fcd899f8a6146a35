/*
 * Gson-mapped result of a points conversion: how many points were converted, how many were
 * created, and a nested PointsStatus.
 */
package com.cydalor.viggle.model.perk.points;

import com.cydalor.viggle.model.perk.user.PointsStatus;
import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

@SuppressWarnings("unused")
public class ConvertPointsResponse extends Data {

    private static final long serialVersionUID = 5882277421518990501L;

    @SerializedName("perk_points_created")
    private long mPerkPointsEarned;

    @SerializedName("points")
    private PointsStatus mPointsStatus;

    @SerializedName("points_converted")
    private long mVigglePointsConverted;

    public long getPerkPointsEarned() {
        return mPerkPointsEarned;
    }

    /**
     * Unlike the other accessors, it has no get prefix; it returns null when the "points" object
     * is absent.
     */
    public PointsStatus pointsStatus() {
        return mPointsStatus;
    }

    public long getVigglePointsConverted() {
        return mVigglePointsConverted;
    }
}
