/*
 * Gson-mapped response carrying two integer counts, "perk_points" and "points_awarded"; both are
 * int primitives, so a missing key reads as 0.
 */
package com.cydalor.viggle.model.perk.points;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class Award extends Data {

    private static final long serialVersionUID = -6943609514632309442L;

    @SerializedName("perk_points")
    private int mPerkPoints;

    @SerializedName("points_awarded")
    private int mPointsAwarded;

    public int getPerkPoints() {
        return mPerkPoints;
    }

    public int getPointsAwarded() {
        return mPointsAwarded;
    }
}
