package com.cydalor.viggle.model.perk.user;

import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointsStatus implements Serializable {
	
	private static final String LOG_TAG = PointsStatus.class.getSimpleName();

	private static final long serialVersionUID = 1120696074841203022L;

	/** The total number of Perk points available */
    @SerializedName("total_perk_points")
    private long mTotalPerkPoints;

    /** The number of Viggle points the user is still able to convert to Perk points this month. */
    @SerializedName("remaining_points_this_month")
    private long mRemainingVigglePointsCanBeConvertedThisMonth;
    
    /** The total number of Viggle points the user has received from viggle */
    @SerializedName("original_viggle_points")
    private long mOriginalVigglePoints;
    
    /** The total number of Viggle points the user has already converted */
    @SerializedName("total_points_converted")
    private long mTotalVigglePointsConverted;
    
    /** The number of Viggle points the user has already converted this month */
    @SerializedName("points_converted_this_month")
    private long mVigglePointsConvertedThisMonth;
    
    /** The total number of Viggle points the user is still able to convert to Perk points. */
    @SerializedName("total_remaining_viggle_points")
    private long mRemainingVigglePointsCanBeConverted;
    
    public long getAvailablePerkPoints() {
        return mTotalPerkPoints;
    }
    
    /**
     * This replaces the total rather than adding to it. setVigglePointsConverted never changes
     * this value.
     */
    public void setAvailablePerkPoints(long perkPoints) {
        this.mTotalPerkPoints = perkPoints;
    }
    
    /**
     * This is derived rather than sent. For example, 500 received and 200 converted gives 300.
     */
    public long getAvailableVigglePoints() {
    	return mOriginalVigglePoints - mTotalVigglePointsConverted;
    }
    
    public long getRemainingVigglePointsCanBeConvertedThisMonth() {
        return mRemainingVigglePointsCanBeConvertedThisMonth;
    }
    
    /**
     * All four counters move by the amount: both converted totals rise and both remaining counts
     * fall. Calling it twice for one conversion counts the points twice.
     */
    public void setVigglePointsConverted(long vigglePoints) {
    	this.mTotalVigglePointsConverted += vigglePoints;
    	
        //Increment the viggle points converted for this month.
        this.mVigglePointsConvertedThisMonth += vigglePoints;
        //Since these points are converted to perk points so decrement it from remaining points available for conversion.
        this.mRemainingVigglePointsCanBeConvertedThisMonth -= vigglePoints;
        // Remaining counts are clamped at 0 and logged. For example, with 100 left this month and
        // 150 converted, 0 is left while the converted totals still rise by 150.
        if (this.mRemainingVigglePointsCanBeConvertedThisMonth < 0) {
			ViggleLog.logError(LOG_TAG, "User has converted more Viggle points than they are allowed this month.");
			this.mRemainingVigglePointsCanBeConvertedThisMonth = 0;
		}
        
        this.mRemainingVigglePointsCanBeConverted -= vigglePoints;
        if (mRemainingVigglePointsCanBeConverted < 0) {
        	ViggleLog.logError(LOG_TAG, "User has converted more Viggle points than they are allowed.");
        	mRemainingVigglePointsCanBeConverted = 0;
		}
    }	
}
