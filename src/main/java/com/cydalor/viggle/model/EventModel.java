package com.cydalor.viggle.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.json.JSONObject;

/**
 * One event posted to the events endpoints as JSON: what happened, its own id, the user, and
 * either the ad engagement it concerns or the extra data of the event. Fields left null are not
 * sent.
 */
public class EventModel extends AModel {

	private static final long serialVersionUID = 8474590148009311806L;

	@SerializedName("event")
	private String event;

	@SerializedName("event_id")
	private String eventId;

	@SerializedName("user_guid")
	private String userGuid;

	@SerializedName("bpo_guid")
	private String bpoGuid;

	@SerializedName("ad_guid")
	private String adGuid;

	@SerializedName("engagement_type")
	private String engagementType;

	@SerializedName("viggle_ad_url")
	private String viggleAdURL;

	@SerializedName("survey_completed")
	private Boolean surveyCompleted;

	/**
	 * Kept as JSON text; sent as the JSON it holds.
	 */
	@SerializedName("data")
	@JsonAdapter(IdentifyResponse.RawJsonAdapter.class)
	private String data;

	/**
	 * The engagement with a downloaded ad.
	 */
	public EventModel(String eventId, String userGuid, DartWrapperModel dartWrapper) {
		this.eventId = eventId;
		this.userGuid = userGuid;
		AdThingy adThingy = dartWrapper.getAdThingy();
		if (adThingy != null) {
			this.adGuid = adThingy.getAdID();
			if (adThingy.getBpoInfo() != null) {
				this.bpoGuid = adThingy.getBpoInfo().getGuid();
			}
			if (adThingy.getEngagement() != null) {
				this.engagementType = adThingy.getEngagement().getType();
				this.viggleAdURL = adThingy.getEngagement().getViggleAdURL();
			}
		}
	}

	/**
	 * An event of the given type with its extra data.
	 */
	public EventModel(String event, String eventId, String userGuid, Map<String, Object> extraData) {
		this.event = event;
		this.eventId = eventId;
		this.userGuid = userGuid;
		if (extraData != null) {
			this.data = new JSONObject(extraData).toString();
		}
	}

	/**
	 * The engagement with a Viggle ad page, with whether its survey was completed and the data the
	 * page reported.
	 */
	public EventModel(String eventId, String userGuid, String bpoGuid, String adGuid, String viggleAdURL,
			boolean surveyCompleted, JsonHashMap extraData) {
		this.eventId = eventId;
		this.userGuid = userGuid;
		this.bpoGuid = bpoGuid;
		this.adGuid = adGuid;
		this.viggleAdURL = viggleAdURL;
		this.surveyCompleted = surveyCompleted;
		if (extraData != null && extraData.getMap() != null) {
			this.data = new JSONObject(extraData.getMap()).toString();
		}
	}
}
