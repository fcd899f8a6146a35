package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One check-in of a user: the program (and its show) and broadcast checked into, the channel and
 * the time of the check-in in milliseconds since the epoch.
 */
public class CheckinHistory extends AModel {

	private static final long serialVersionUID = 5219478214870386105L;

	@SerializedName("program_guid")
	private String programGuid;

	@SerializedName("show_id")
	private String showID;

	@SerializedName("program_data")
	private ProgramData programData;

	@SerializedName("broadcast_data")
	private BroadcastData broadcastData;

	@SerializedName("channel_id")
	private String channelID;

	@SerializedName("checkin_time")
	private Long checkInTime;

	public String getProgramGuid() {
		return programGuid;
	}

	public String getShowID() {
		return showID;
	}

	public ProgramData getProgramData() {
		return programData;
	}

	public BroadcastData getBroadcastData() {
		return broadcastData;
	}

	public String getChannelID() {
		return channelID;
	}

	public Long getCheckInTime() {
		return checkInTime;
	}
}
