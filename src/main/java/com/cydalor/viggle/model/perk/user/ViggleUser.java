/*
 * Gson model of the Viggle side of a user: profile strings, a gender letter, agreement version
 * numbers and a nested PointsStatus. Age and birth date are derived from the birthDate string
 * through DateTimeUtil.getChineseDate on each call. The agreement check compares the stored
 * versions with the current ones from SettingsController, so those settings must be available
 * before it is called. The points status and headend name can be replaced locally after parsing.
 */
package com.cydalor.viggle.model.perk.user;

import android.text.TextUtils;

import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The ViggleUser class represents the user as visible on the Viggle system.
 */
public class ViggleUser implements Serializable {
		
	private static final long serialVersionUID = -7788458069845428355L;

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("photoUrl")
    private String mProfileImageUrl;

    @SerializedName("birthDate")
    private String mDateOfBirth;

    @SerializedName("headend_name")
    private String mHeadendName;

    @SerializedName("tv_provider")
    private String mTVProvider;

    @SerializedName("email")
    private String mEmailAddress;

    @SerializedName("username")
    private String mUserName;

    @SerializedName("viggle_id")
    private String mGUID;

    @SerializedName("gender")
    // Gender is sent as string from server so model will have it as string and may return via getter enum representation of gender.
    private String mGender;

    @SerializedName("zip")
    private String mZipCode;
   
    /**
     * Compared for exact equality with the current privacy policy version in
     * hasUserAgreedToAllAgreements; stays 0 when the key is missing.
     */
    @SerializedName("privacy_version")
    private int mPrivacyVersion;

    /**
     * Compared for exact equality with the current loyalty terms version; stays 0 when the key is
     * missing.
     */
    @SerializedName("agreement_version")
    private int mAgreementVersion;

    @SerializedName("point_stats")
    private PointsStatus mPointsStatus;
    
    /**
     * Returns 0 both when no birth date is stored and when it cannot be parsed, so 0 cannot be
     * told apart from an unknown age.
     */
    public long getAge() {
    	if (TextUtils.isEmpty(mDateOfBirth)) {
    		return 0;
    	}
    	
    	Date dob = DateTimeUtil.getChineseDate(mDateOfBirth);
    	if (dob == null) {
    		return 0;
    	}
    	
    	Calendar dobCalendar = Calendar.getInstance();
		dobCalendar.setTime(dob);
		Calendar currentCalendar = Calendar.getInstance();
		// Get Age
		int age = currentCalendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
		// Subtracts one while this year's birthday is still ahead: born on the 15th of a month, on
		// the 10th of that month a year difference of 34 gives 33. Both calendars use the default
		// time zone.
		if (currentCalendar.get(Calendar.MONTH) < dobCalendar.get(Calendar.MONTH)
				|| (currentCalendar.get(Calendar.MONTH) == dobCalendar.get(Calendar.MONTH)
				&& currentCalendar.get(Calendar.DAY_OF_MONTH) < dobCalendar.get(Calendar.DAY_OF_MONTH))) {
			age--;  
		}

		return age;
    }
    
    /**
     * Returns null for an empty string and otherwise whatever the parser gives, which may also be
     * null.
     */
    public Date getDOB() {
        if (TextUtils.isEmpty(mDateOfBirth)) {
            return null;
        }
        return DateTimeUtil.getChineseDate(mDateOfBirth);
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Converts on each call; a missing or unrecognised value logs an error and yields Gender.NONE.
     */
    public Gender getGender() {
        return Gender.fromStringValue(mGender);
    }
    
    public String getGUID() {
   	    return mGUID;
    }

    public String getHeadendName() {
        return mHeadendName;
    }

    public String getLastName() {
        return mLastName;
    }

    public PointsStatus getPointsStatus() {
        return mPointsStatus;
    }

    /**
	 * 
	 * @return user profile image URL.
	 */
    public String getProfileImageUrl() {
	    return mProfileImageUrl;
    }

    public String getTVProvider() {
        return mTVProvider;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getZipCode() {
    	return mZipCode;
    }
    
    /**
     * Replaces the nested status object as a whole; later getPointsStatus calls return the new
     * one.
     */
    public void setPointsStatus(PointsStatus pointsStatus) {
    	this.mPointsStatus = pointsStatus;
    }
    
    public void setHeadendName(String headendName) {
    	this.mHeadendName = headendName;
    }
    
    public boolean hasUserAgreedToAllAgreements() {
        
        boolean hasUserAgreedToAllAgreements = false;
        
        ViggleSettings settings = SettingsController.INSTANCE.getViggleSettings();
        // Equality, not at-least, is required: any stored version other than the current one,
        // older or newer, gives false.
        if ((settings.getCurrentLoyaltyTermsVersion() == mAgreementVersion)
                && (settings.getCurrentPrivacyPolicyVersion() == mPrivacyVersion)) {
            hasUserAgreedToAllAgreements = true;
        }
        
        return hasUserAgreedToAllAgreements;
    }

	public String getDateOfBirth() {
		return mDateOfBirth;
	}
	
}
