package com.cydalor.viggle.model.perk.user;

import android.text.TextUtils;

import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The PerkUser class represents the user as visible on the Perk system.
 */
public class PerkUser extends Data {
		
	/**
	 * This holds the raw object sent under "user". The outer getters read its fields directly and
	 * fall back to null, false or 0 when the whole object is absent.
	 */
	public static class PerkUserDetails implements Serializable {
				
		private static final long serialVersionUID = -949445563987688276L;
		
		@SerializedName("u_email")
		private String mEmail;
		
		@SerializedName("first_name")
		private String mFirstName;
		
		@SerializedName("last_name")
		private String mLastName;
		
		@SerializedName("uuid")
	    private String mUUID;
		
		@SerializedName("profile_image")
	    private String mProfileImageUrl;
		
		@SerializedName("fb_email")
	    private String mFacebookEmail;
		
		@SerializedName("birthday")
		private String mDateOfBirth;
		
		@SerializedName("fb_like")
		private boolean mHasUserLikedPerkOnFacebook;
		
		@SerializedName("available_perks")
		private long mAvailablePerkPoints;
		
		@SerializedName("redeemed_perks")
		private long mRedeemedPerkPoints;
		
		@SerializedName("plastik")
		private String mPlastikCardNumber;
				
		@SerializedName("viggle")
		private ViggleUser mViggleUser;
		
	}

	private static final long serialVersionUID = 4474362527026658770L;
	
	@SerializedName("user")
	private PerkUserDetails mPerkUser;
		
	/**
	 * 
	 * @return perk user's email address.
	 */
	public String getEmailAddress() {
		return mPerkUser != null ? mPerkUser.mEmail : null;
	}
	
	/**
	 * 
	 * @return first name of the user.
	 */
	public String getFirstName() {
		return mPerkUser != null ? mPerkUser.mFirstName : null;
	}
	
	/**
	 * 
	 * @return last name of the user.
	 */
	public String getLastName() {
	    return mPerkUser != null ? mPerkUser.mLastName : null;
	}
	
	/**
	 * 
	 * @return user profile image URL.
	 */
    public String getProfileImageUrl() {
	    return mPerkUser != null ? mPerkUser.mProfileImageUrl : null;
    }
    
    /**
	 * 
	 * @return UUID of the user on the Perk system.
	 */
    public String getUUID() {
	    return mPerkUser != null ? mPerkUser.mUUID : null;
    }
    
    /**
	 * 
	 * @return facebook email address of the user.
	 */
    public String getFacebookEmailAddress() {    	
	    return mPerkUser != null ? mPerkUser.mFacebookEmail : null;
    }
        
	/**
	 * 
	 * @return whether the user has liked Perk on facebook or not.
	 */
	public boolean hasUserLikedPerkOnFacebook() {
		return mPerkUser != null ? mPerkUser.mHasUserLikedPerkOnFacebook : false;
	}
	
	/**
	 * This changes only the locally held value and does nothing when no user details were loaded.
	 */
	public void setPerkAvailablePoints(long perkTotalPoints) {
		if (mPerkUser != null) {
			mPerkUser.mAvailablePerkPoints = perkTotalPoints;
		}
	}
	
	public long getAvailablePerkPoints() {
		// An account with no user details loaded returns 0, the same as an account with no points.
		return mPerkUser != null ? mPerkUser.mAvailablePerkPoints : 0;
	}
	
	public long getRedeemedPerkPoints() {
		return mPerkUser != null ? mPerkUser.mRedeemedPerkPoints : 0;
	}
	
	/**
	 * Gets user's date of birth as string and returns as date.
	 * 
	 * @return date time object which has user's birth date set.
	 */
	public Date getDateOfBirth() {
		// This returns null when there are no details or the birthday string is empty. Otherwise
		// the result is whatever DateTimeUtil gives for that string.
		Date birthDate = null;
		if (mPerkUser != null && !TextUtils.isEmpty(mPerkUser.mDateOfBirth)) {			
			birthDate = DateTimeUtil.getChineseDate(mPerkUser.mDateOfBirth);
		}
		return birthDate;
	}
	
	public long getAge() {
		Date dob = getDateOfBirth();
		// 0 here means no usable birth date, not an age of zero, so callers cannot tell the two
		// apart.
		if (dob == null) {
			return 0;
		}
		Calendar dobCalendar = Calendar.getInstance();
		dobCalendar.setTime(dob);
		
		Calendar currentCalendar = Calendar.getInstance();
		// Get Age
		int age = currentCalendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
		if (currentCalendar.get(Calendar.MONTH) < dobCalendar.get(Calendar.MONTH) || (currentCalendar.get(Calendar.MONTH) == dobCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.DAY_OF_MONTH) < dobCalendar.get(Calendar.DAY_OF_MONTH))) {
			age--;  
		}

		return age;
	}
	
	public String getPlastikCardNumber() {		
		return mPerkUser != null ? mPerkUser.mPlastikCardNumber : null;
	}
	
	public ViggleUser getViggleUser() {
		// This returns null when either the user details or the nested viggle object is missing.
		return mPerkUser != null ? mPerkUser.mViggleUser : null;
	}
	
}
