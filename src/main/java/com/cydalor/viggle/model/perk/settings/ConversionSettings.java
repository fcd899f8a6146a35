/*
 * Gson-mapped conversion limits read from the "conversion" section of the settings payload. A
 * freshly built instance keeps the initializer values, which Settings returns when that section is
 * missing.
 */
package com.cydalor.viggle.model.perk.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConversionSettings implements Serializable {

    private static final long serialVersionUID = 7274934231890542364L;

    @SerializedName("viggle_points")
    private long mVigglePointsConversion = 20;

    @SerializedName("perk_points")
    private long mPerkPointsFromConversion = 1;

    @SerializedName("max_converted_points_per_month")
    private long mMaximumVigglePointsConversionAllowedPerMonth = 60000;

    public long getMaximumVigglePointsConversionAllowedPerMonth() {
        return mMaximumVigglePointsConversionAllowedPerMonth;
    }

    public long getPerkPointsFromConversion() {
        return mPerkPointsFromConversion;
    }

    public long getVigglePointsConversion() {
        return mVigglePointsConversion;
    }
}
