/*
 * Holds one program's data from a legacy JSON payload. Gson fills the package-private fields, and
 * the setters let callers build or adjust an instance by hand.
 */
package com.cydalor.viggle.model.legacy;

import com.cydalor.viggle.model.AModel;
import com.google.gson.annotations.SerializedName;

public class LegacyProgramData extends AModel {
	private static final long serialVersionUID = -818012509211428974L;

	@SerializedName("episode_title")
	String episodeTitle;
	/**
	 * The JSON key "program_id" maps to the field guid, so setGuid sets what is serialized as
	 * program_id.
	 */
	@SerializedName("program_id")
	String guid;
	/**
	 * Boxed Integers let an absent key stay null rather than becoming 0.
	 */
	@SerializedName("run_time")
	Integer runTime;
	@SerializedName("show_id")
	String showId;
	@SerializedName("program_title")
	String title;
	@SerializedName("tms_id")
	String tmsId;
	@SerializedName("watch_points")
	Integer watchPoints;

	public void setGuid(final String guid) {
		this.guid = guid;
	}

	public void setShowId(final String showId) {
		this.showId = showId;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setEpisodeTitle(final String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}

	public void setRunTime(final Integer runTime) {
		this.runTime = runTime;
	}

	public void setWatchPoints(final Integer watchPoints) {
		this.watchPoints = watchPoints;
	}

	public void setTmsId(final String tmsId) {
		this.tmsId = tmsId;
	}

}
