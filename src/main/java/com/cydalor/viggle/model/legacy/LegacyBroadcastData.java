/*
 * Holds one broadcast record from a legacy JSON payload as plain strings. Gson fills the
 * package-private fields from the mapped keys, and the setters let code build or patch a record by
 * hand. There are no getters, so code in this package reads the fields directly.
 */
package com.cydalor.viggle.model.legacy;

import com.cydalor.viggle.model.AModel;
import com.google.gson.annotations.SerializedName;

public class LegacyBroadcastData extends AModel {
	private static final long serialVersionUID = 5622193871863235721L;
	/**
	 * Both date-times are kept as the raw JSON strings; nothing in this class parses or checks
	 * their format.
	 */
	@SerializedName("air_date_time")
	String airDateTimeRaw;
	@SerializedName("channel")
	String channel;

	/**
	 * Duration stays a string here, unlike the Integer run time in LegacyProgramData, so callers
	 * must parse it themselves.
	 */
	@SerializedName("duration")
	String duration;
	@SerializedName("end_date_time")
	String endDateTimeRaw;
	@SerializedName("network_name")
	String networkName;
	@SerializedName("program_id")
	String programId;
	@SerializedName("program_title")
	String programTitle;
	@SerializedName("provider_name")
	String providerName;

	/**
	 * These two ids are stored as separate values with separate setters; nothing here links either
	 * of them to programId.
	 */
	@SerializedName("scheduled_program_id")
	String scheduledProgramId;
	@SerializedName("submitted_program_id")
	String submittedProgramId;

	/**
	 * Each setter only assigns its field, with no check for null or empty values.
	 */
	public void setProgramTitle(final String title) {
		this.programTitle = title;
	}

	public void setEndDateTimeRaw(final String endDateTimeRaw) {
		this.endDateTimeRaw = endDateTimeRaw;
	}

	public void setAirDateTimeRaw(final String airDateTimeRaw) {
		this.airDateTimeRaw = airDateTimeRaw;
	}

	public void setDuration(final String duration) {
		this.duration = duration;
	}

	public void setScheduledProgramId(final String scheduledProgramId) {
		this.scheduledProgramId = scheduledProgramId;
	}

	public void setSubmittedProgramId(final String submittedProgramId) {
		this.submittedProgramId = submittedProgramId;
	}

	public void setNetworkName(final String networkName) {
		this.networkName = networkName;
	}

	public void setChannel(final String channel) {
		this.channel = channel;
	}

	public void setProviderName(final String providerName) {
		this.providerName = providerName;
	}

	public void setProgramId(final String programId) {
		this.programId = programId;
	}

}
