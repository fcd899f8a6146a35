package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for the tv show details used to check in.
 */
public class LastCheckedInShowDetails extends AModel {

    private static final long serialVersionUID = 1581900581877911231L;

    @SerializedName("tms_id")
    private String mTMSId;

    @SerializedName("connector_id")
    private String mConnectorId;

    @SerializedName("show_title")
    private String mShowTitle;

    @SerializedName("show_image_url")
    private String mShowImageUrl;

    /**
     * Stored exactly as given to create(). This class applies no unit or time zone.
     */
    @SerializedName("checked_in_time")
    private long mCheckedInTime;


    /* ****************************************************************************************** *
     *                                                                                            *
     *                                Constructors / Instantiation Methods                        *
     *                                                                                            *
     * ****************************************************************************************** */

    /**
     * Factory method for creating an instance.
     *
     * @param tmsId         The show's TMS ID.
     * @param connectorId   The show's EPISODE ID.
     * @param showTitle     The name of the show.
     * @param imageUrl      The URL of the episode recap/pic.
     * @param checkInTime   The time the show was checked.
     *
     * @return  Instance of {@link LastCheckedInShowDetails} containing the pass in parameters'
     *          values.
     */
    public static LastCheckedInShowDetails create(String tmsId,
                                                  String connectorId,
                                                  String showTitle,
                                                  String imageUrl,
                                                  long checkInTime) {
        // The fields are private with no setters, so this factory and Gson are the only ways to
        // fill them. No argument is checked, and nulls are kept as they are.
        final LastCheckedInShowDetails details = new LastCheckedInShowDetails();
        details.mTMSId = tmsId;
        details.mConnectorId = connectorId;
        details.mShowTitle = showTitle;
        details.mShowImageUrl = imageUrl;
        details.mCheckedInTime = checkInTime;
        return details;
    }

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                           Getters                                          *
     *                                                                                            *
     * ****************************************************************************************** */

    /**
     * Getter for the checked in show's TMS ID.
     *
     * @return  The TMS ID for the checked in show.
     */
    public String getTMSId() {
        return this.mTMSId;
    }

    /**
     * Getter for the checked in show's EPISODE ID.
     *
     * @return  The string identifier.
     */
    public String getConnectorId() {
        // The same value that was passed as connectorId to create(), or read from "connector_id".
        return this.mConnectorId;
    }

    /**
     * Getter for the image URL of a checked in show.
     *
     * @return  The image URL for a checked in show.
     */
    public String getShowImageUrl() {
        return this.mShowImageUrl;
    }

    /**
     * Getter for the Checked In Time.
     *
     * @return  The time the user checked in the show.
     */
    public long getCheckedInTime() {
        // Zero when the JSON has no "checked_in_time" value.
        return mCheckedInTime;
    }
}
