package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ad server's answer for one ad: the link to the ad's engagement data and the tracking links
 * (pixels) to fire when the ad is requested, shown, started and finished.
 */
public class DartModel extends AModel {

	private static final long serialVersionUID = 3467391730853361728L;

	@SerializedName("engagement_link")
	private String engagementLink;

	@SerializedName("impression_link")
	private String impressionLink;

	@SerializedName("started_link")
	private String startedLink;

	@SerializedName("finished_link")
	private String finishedLink;

	@SerializedName("requested_links")
	private List<String> requestedLinks;

	@SerializedName("additional_impression_links")
	private List<String> additionalImpressionLinks;

	@SerializedName("additional_started_links")
	private List<String> additionalStartedLinks;

	@SerializedName("additional_finished_links")
	private List<String> additionalFinishedLinks;

	public String getEngagementLink() {
		return engagementLink;
	}

	public String getImpressionLink() {
		return impressionLink;
	}

	public String getStartedLink() {
		return startedLink;
	}

	public String getFinishedLink() {
		return finishedLink;
	}

	public List<String> getRequestedLinks() {
		return requestedLinks;
	}

	public List<String> getAdditionalImpressionLinks() {
		return additionalImpressionLinks;
	}

	public List<String> getAdditionalStartedLinks() {
		return additionalStartedLinks;
	}

	public List<String> getAdditionalFinishedLinks() {
		return additionalFinishedLinks;
	}
}
