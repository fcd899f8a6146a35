/*
 * Gson-bound bonus entry tied to a program, carrying its guid, image URL, description, point value
 * and a time offset.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class BonusOpportunities extends AModel {

	private static final long serialVersionUID = -4215162115264545266L;

	@SerializedName("bonus_guid")
    String bonusGuid;

    @SerializedName("program_id")
    String programId;

    @SerializedName("image_url")
    String imageUrl;

    /**
     * offset_time and points use boxed Long and Integer, so a missing key reads as null rather
     * than 0, and unboxing that null throws.
     */
    @SerializedName("offset_time")
    Long offsetTime;

    @SerializedName("description")
    String description;

    @SerializedName("points")
    Integer points;

    public String getBonusGuid() {
        return bonusGuid;
    }

    public String getProgramId() {
        return programId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getOffsetTime() {
        return offsetTime;
    }

    public String getDescription() {
        return description;
    }

    public Integer getPoints() {
        return points;
    }

    

}
