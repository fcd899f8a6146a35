package com.cydalor.viggle.model.perk.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped point thresholds and dollar values for the card order, read from the "plastik"
 * section of the settings payload. Each field's initializer is the value used when its key is
 * absent, or when Settings builds a fresh instance because the whole section is missing.
 */
public class PlastikSettings implements Serializable {

    private static final long serialVersionUID = -4334473722022573530L;

    /**
     * The JSON keys differ from the field names; "viggle_points" and "points" are the two order
     * minimums, 50000 and 3000 by default.
     */
    @SerializedName("viggle_points")
    private long mMinimumVigglePointsRequiredForPlastikCardOrder = 50000;

    @SerializedName("points")
    private long mMinimumPerkPointsRequiredForPlastikCardOrder = 3000;

    @SerializedName("reorder_points")
    private long mMinimumVigglePointsRequiredForReloadingPerkPlastikCard = 4500;

    /**
     * "viggle_preload" and "preload" are separate keys, both defaulting to 3.
     */
    @SerializedName("viggle_preload")
    private long mPreloadedDollarValueWithVigglePoints = 3;

    @SerializedName("preload")
    private long mPreloadedDollarValueWithPerkPoints = 3;

    /**
     * "conversion_points" and "conversion_dollars" are read as a pair, defaulting to 1100 and 1.
     */
    @SerializedName("conversion_points")
    private long mVigglePointsConversion = 1100;

    @SerializedName("conversion_dollars")
    private long mDollarValueFromConversion = 1;

    public long getDollarValueFromConversion() {
        return mDollarValueFromConversion;
    }

    public long getMinimumPerkPointsRequiredForPlastikCardOrder() {
        return mMinimumPerkPointsRequiredForPlastikCardOrder;
    }

    public long getMinimumVigglePointsRequiredForPlastikCardOrder() {
        return mMinimumVigglePointsRequiredForPlastikCardOrder;
    }

    public long getPreloadedDollarValueWithPerkPoints() {
        return mPreloadedDollarValueWithPerkPoints;
    }

    public long getPreloadedDollarValueWithVigglePoints() {
        return mPreloadedDollarValueWithVigglePoints;
    }

    public long getVigglePointsConversion() {
        return mVigglePointsConversion;
    }
}
