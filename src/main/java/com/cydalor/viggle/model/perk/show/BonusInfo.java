/*
 * Holds a bonus's end time and refresh value as read from JSON, and turns the raw end-time string
 * into a Date only when asked. The string is stored unparsed, so the caller picks which of the two
 * DateFormat parsers in DateTimeUtil interprets it at read time.
 */
package com.cydalor.viggle.model.perk.show;

import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model for Bonus Info parsed from json response from perk.
 */
public class BonusInfo implements Serializable {
    private static  final String LOG_TAG = BonusInfo.class.getSimpleName();

    private static final long serialVersionUID = 853753589845144800L;

    /**
     * Supported date time formats in this class
     */
    public enum DateFormat {
        FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE,
        FULL_DATE_FULL_TIME
    }


    /**
     * Kept as the raw JSON string; it is parsed on each getEndTime call, not cached.
     */
    @SerializedName("end_time")
    private String mEndTime;

    @SerializedName("refresh_time")
    private long mExpiresInSeconds;

    public Date getEndTime(final DateFormat dateFormat) {
        return getDate(dateFormat, mEndTime);
    }

    public long getExpiresInSeconds() {
        return mExpiresInSeconds;
    }

    /**
     * Uses one DateTimeUtil parser per format. dateFormat must be non-null, since a switch on a
     * null enum throws NullPointerException. The default branch runs only for a constant that has
     * no case; it logs and returns null.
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
