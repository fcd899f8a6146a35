package com.cydalor.viggle.model.perk.show;

import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model for Broadcast Details parsed from json response from perk.
 */
public class BroadcastDetails implements Serializable {
    private static  final String LOG_TAG = BroadcastDetails.class.getSimpleName();

    private static final long serialVersionUID = -8481867879502673746L;

    /**
     * Supported date time formats in this class
     */
    public enum DateFormat {
        FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE,
        FULL_DATE_FULL_TIME
    }

    @SerializedName("program_id")
    private String mShowId;
    @SerializedName("title")
    private String mShowTitle;
    @SerializedName("image_url")
    private String mShowImageUrl;
    @SerializedName("start_time")
    private String mStartTime;
    @SerializedName("end_time")
    private String mEndTime;
    @SerializedName("duration")
    private long mDuration;
    @SerializedName("network")
    private Network mNetwork;

    /**
     * Copies a broadcast for reminders. Start and end are rewritten in FULL_DATE_FULL_TIME, so
     * later reads of the copy must pass DateFormat.FULL_DATE_FULL_TIME. responseDateFormat must
     * match how existingDetails' strings were written, or parsing goes through the wrong parser.
     */
    public static BroadcastDetails cloneBroadcastDetailsForReminders(final BroadcastDetails existingDetails,
                                                                     final BroadcastDetails.DateFormat responseDateFormat,
                                                                     final String showImageUrl) {
        final BroadcastDetails newDetails = new BroadcastDetails();

        // make sure date is formatted in our preferred format
        newDetails.mStartTime = DateTimeUtil.formatDate(DateTimeUtil.DateFormat.FULL_DATE_FULL_TIME,
                existingDetails.getDate(responseDateFormat, existingDetails.mStartTime), true);
        // End time gets the same parse-and-reformat as start time, so both strings on the copy
        // share one format.
        newDetails.mEndTime = DateTimeUtil.formatDate(DateTimeUtil.DateFormat.FULL_DATE_FULL_TIME,
                existingDetails.getDate(responseDateFormat, existingDetails.mEndTime), true);
        newDetails.mDuration = existingDetails.mDuration;
        newDetails.mShowId = existingDetails.mShowId;
        newDetails.mShowTitle = existingDetails.mShowTitle;
        // The image URL comes from the caller, not from existingDetails.
        newDetails.mShowImageUrl = showImageUrl;
        // The same Network instance is shared with existingDetails, not copied.
        newDetails.mNetwork = existingDetails.mNetwork;
        return newDetails;
    }

    /**
     * Leaves every field unset so JSON deserialization can fill them.
     */
    public BroadcastDetails() {
    }

    /**
     * Dates are written with getStringFromDateAndTimeWithoutTimezone. Read them back with
     * FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE, whose getDate branch uses the matching parser.
     */
    public BroadcastDetails(final String showId, final String showTitle, final String showImageUrl,
                            final Date startTime, final Date endTime, final long duration,
                            final Network networkDetails) {
        mShowId = showId;
        mShowTitle = showTitle;
        mShowImageUrl = showImageUrl;
        mStartTime = DateTimeUtil.getStringFromDateAndTimeWithoutTimezone(startTime);
        mEndTime = DateTimeUtil.getStringFromDateAndTimeWithoutTimezone(endTime);
        mDuration = duration;
        mNetwork = networkDetails;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Get broadcast end time as date object.
     *
     * @param dateFormat pass supported date format to get date object.
     *
     * @return Date if provided date format is supported.
     */
    public Date getEndTime(final DateFormat dateFormat) {
        return getDate(dateFormat, mEndTime);
    }

    public Network getNetworkDetails() {
        return mNetwork;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getShowImageUrl() {
        return mShowImageUrl;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    /**
     * Get broadcast start time as date object.
     *
     * @param dateFormat pass supported date format to get date object.
     *
     * @return Date if provided date format is supported.
     */
    public Date getStartTime(final DateFormat dateFormat) {
        return getDate(dateFormat, mStartTime);
    }

    /**
     * Set show image url.
     *
     * @param showImageUrl pass show image url.
     */
    public void setShowImageUrl(final String showImageUrl) {
        mShowImageUrl = showImageUrl;
    }

    /**
     * A null dateFormat throws NullPointerException at the switch. An enum constant with no case
     * is logged and returns null.
     */
    private Date getDate(final DateFormat dateFormat, final String dateString) {
        Date retDate = null;
        switch (dateFormat) {
            case FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE:
                retDate = DateTimeUtil.getDateFromDateAndTimeWithoutTimezone(dateString);
                break;

            case FULL_DATE_FULL_TIME:
                retDate = DateTimeUtil.getDateFromDateTimeString(dateString);
                break;

            default:
                ViggleLog.logError(LOG_TAG, "Date format is not supported.");
        }

        return retDate;
    }
}
