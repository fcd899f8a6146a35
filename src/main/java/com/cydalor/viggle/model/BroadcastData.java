package com.cydalor.viggle.model;

import android.text.TextUtils;

import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class that simply represents a TV program broadcast time slot.
 *
 * @deprecated Use {@link com.cydalor.viggle.model.perk.show.BroadcastDetails BroadcastDetails}
 */
@Deprecated
public class BroadcastData extends AModel {

    private static final long serialVersionUID = 5622193871863235721L;

    @SerializedName("air_date_time")
    private String airDateTime;

    @SerializedName("channel")
    private String channel;

    @SerializedName("connector_id")
    private String connectorId;

    @SerializedName("duration")
    private int duration;

    @SerializedName("end_date_time")
    private String endDateTime;

    @SerializedName("network_name")
    private String networkName;

    @SerializedName("program_title")
    private String programTitle;

    @SerializedName("provider_name")
    private String providerName;

    @SerializedName("scheduled_program_id")
    @Deprecated
    private String scheduledProgramId;

    @SerializedName("show_image_url")
    private String showImageUrl;

    @SerializedName("submitted_program_id")
    @Deprecated
    private String submittedProgramId;


    private Date startTime = null;
    private Date endTime = null;

    public BroadcastData() {
    }

    /**
     * The broadcast of a stored reminder, for the older screens that show reminders as
     * BroadcastData. Reminders keep their times in FULL_DATE_FULL_TIME (see ReminderManager).
     */
    public BroadcastData(BroadcastDetails reminder) {
        this.connectorId = reminder.getShowId();
        this.scheduledProgramId = reminder.getShowId();
        this.programTitle = reminder.getShowTitle();
        this.showImageUrl = reminder.getShowImageUrl();
        this.duration = (int) reminder.getDuration();
        if (reminder.getNetworkDetails() != null) {
            this.networkName = reminder.getNetworkDetails().getChannelName();
            this.channel = reminder.getNetworkDetails().getChannelNumber();
        }
        this.startTime = reminder.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);
        this.endTime = reminder.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);
        if (this.startTime != null) {
            this.airDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(this.startTime);
        }
    }

    /**
     * This broadcast as the reminder ReminderManager stores, the way Reminders converts the
     * legacy list, with its times rewritten in FULL_DATE_FULL_TIME as setReminder reads them.
     */
    public BroadcastDetails toReminderDetails() {
        final BroadcastDetails details = new BroadcastDetails(getConnectorId(), getProgramTitle(),
                getShowImageUrl(), getStartTime(), getEndTime(), getDuration(),
                new Network(getNetworkName(), getChannel()));
        return BroadcastDetails.cloneBroadcastDetailsForReminders(details,
                BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE, getShowImageUrl());
    }


    /**
     * Gets the channel number of the station the
     * show is broadcast on.
     *
     * @return Channel number of broadcaster.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Gets the CONNECTOR ID for this program. This is a formatted identifier
     * used by Viggle.
     *
     * @return String identifer of this TV program.
     */
    public String getConnectorId() {
        // The stored connector ID takes priority. The submitted ID is used only when no connector
        // ID came back and both legacy program IDs are present.
        if(TextUtils.isEmpty(this.connectorId) &&
                !TextUtils.isEmpty(this.scheduledProgramId) &&
                !TextUtils.isEmpty(this.submittedProgramId)) {
            // The submitted ID is adopted unless the two IDs are equal and start with "EP". In
            // that case the result stays empty.
            if(!this.scheduledProgramId.equals(this.submittedProgramId) ||
                    !this.submittedProgramId.startsWith("EP")) {

                // The result is cached in the field, so later calls skip the check.
                this.connectorId = this.submittedProgramId;
            }
        }
        return this.connectorId;
    }

    /**
     * Gets the duration of the broadcast in minutes.
     *
     * @return Duration of the broadcast in minutes.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the ending time/date of the broadcast.
     *
     * @return The date and time of when the program broadcast ends.
     */
    public Date getEndTime() {
        // The parsed end time is cached. A null from the parser leaves it null, and the duration
        // path below runs instead.
        if(this.endTime == null && !TextUtils.isEmpty(this.endDateTime)) {
            this.endTime = DateTimeUtil.getDateFromRawDate(this.endDateTime);
        }

        // Falls back to start time plus duration in minutes. For example, a start of 23:45 with
        // duration 30 gives 00:15 on the next day, because Calendar carries the rollover. If the
        // duration is 0 or less, or there is no start time, the result is null.
        if(this.endTime == null) {
            final int duration = getDuration();
            if(duration > 0) {
                final Date start = getStartTime();
                if(start != null) {
                    final Calendar calendar = Calendar.getInstance();
                    // Works on a fresh Date so the cached start time is never touched.
                    calendar.setTime(new Date(start.getTime()));
                    calendar.add(Calendar.MINUTE, duration);
                    this.endTime = calendar.getTime();
                }
            }
        }

        return this.endTime;
    }

    /**
     * The event provider network name.
     *
     * @return The name of the network, channel provider, etc.
     */
    public String getNetworkName() {
        return this.networkName;
    }

    /**
     * Gets the name of the program.
     *
     * @return The program name.
     */
    public String getProgramTitle() {
        return this.programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    /**
     * Gets the name of the TV provider the broadcast is listed for.
     */
    public String getProviderName() {
        return this.providerName;
    }

    /**
     * Gets the start of the broadcast as the server sent it, unparsed.
     */
    public String getAirDateTimeRaw() {
        return this.airDateTime;
    }

    /**
     * Gets the day the broadcast starts on: its start time with the time of day set to midnight
     * in the device's time zone, or null without a start time.
     */
    public Date getAirDateOnly() {
        final Date start = getStartTime();
        if (start == null) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        DateTimeUtil.setTimePartToZero(calendar);
        return calendar.getTime();
    }

    @Deprecated
    public String getScheduledProgramId() {
        return this.scheduledProgramId;
    }

    @Deprecated
    public String getSubmittedProgramId() {
        return this.submittedProgramId;
    }

    /**
     * Gets the show image URL.
     *
     * @return Show image URL.
     */
    public String getShowImageUrl() {
        return this.showImageUrl;
    }

    /**
     * Gets the starting time/date of the broadcast.
     *
     * @return The date and time of when the program broadcast starts.
     */
    public Date getStartTime() {
        // Parsed once and cached. An empty raw value leaves the start time null.
        if(this.startTime == null && !TextUtils.isEmpty(this.airDateTime)) {
            this.startTime = DateTimeUtil.getDateFromRawDate(this.airDateTime);
        }
        return this.startTime;
    }

}
