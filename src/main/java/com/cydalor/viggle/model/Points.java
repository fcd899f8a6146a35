/*
 * Gson-mapped point amounts, all held as strings exactly as received, with one helper that reads
 * the total as a number.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Points extends AModel {
	
	private static final long serialVersionUID = 1454217555756350460L;

	@SerializedName("bonus_points")
	String bonusPoints;

	@SerializedName("checkin_points")
	String checkinPoints;

	@SerializedName("total_points")
	String totalPoints;

	public String getBonusPoints() {
		return bonusPoints;
	}

	public String getCheckinPoints() {
		return checkinPoints;
	}


	public String getTotalPoints() {
		return totalPoints;
	}
	
	/**
	 * Yields -1 when totalPoints is null or not a plain integer, e.g. "1200" gives 1200 while
	 * "1,200" or "12.5" gives -1.
	 */
	public int getTotalPointsAsInteger() {
		int pointsTotal = -1;
		try{
			pointsTotal = Integer.parseInt(totalPoints);
		}catch(Exception e){
			//noop
		}
		return pointsTotal;
	}

}
