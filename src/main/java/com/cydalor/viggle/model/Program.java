/*
 * Describes one program, with titles, a listing id, optional sports data and finale, premiere,
 * live and new flags. The object can be filled by Gson through the annotations or by hand from an
 * org.json object through createFromJsonObject. Both routes read the same keys, as in the sample
 * object above the class.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

//{"type":"program","finale":false,"program_title":"Make Me a Millionaire Mom","tms_id":"EP017545670022","episode_title":"","premiere":false,"live":false,"new":false}
public class Program extends AModel{

	private static final long serialVersionUID = -5588574925231071377L;

	@SerializedName("type")
	private String type;
	
	@SerializedName("finale")
	private boolean isFinale;
	
	@SerializedName("program_title")
	private String programTitle;
	
	@SerializedName("tms_id")
	private String tmsId;
	
	@SerializedName("episode_title")
	private String episodeTitle;
	
	@SerializedName("sports_info")
	private SportsInfo sportsInfo;
	
	@SerializedName("premiere")
	private boolean isPremiere;
	
	@SerializedName("live")
	private boolean isLive;
	
	@SerializedName("new")
	private boolean isNew;

	/**
	 * Missing keys leave strings null and flags false. A present but non-boolean flag makes
	 * getBoolean throw JSONException, which stops the fill partway with the earlier fields already
	 * assigned.
	 */
	public void createFromJsonObject(JSONObject jsonObj) throws JSONException {
		type = jsonObj.has("type") ? jsonObj.getString("type") : null;
		isFinale = jsonObj.has("finale") ? jsonObj.getBoolean("finale") : false;
		programTitle = jsonObj.has("program_title") ? jsonObj.getString("program_title") : null;
		tmsId = jsonObj.has("tms_id") ? jsonObj.getString("tms_id") : null;
		episodeTitle = jsonObj.has("episode_title") ? jsonObj.getString("episode_title") : null;
		// Builds sportsInfo only when the key exists and is not JSON null. Otherwise the current
		// sportsInfo is left as it was, not cleared.
		if(jsonObj.has("sports_info") && ! jsonObj.isNull("sports_info")) {
			JSONObject jSportsInfo = jsonObj.getJSONObject("sports_info");
			sportsInfo = new SportsInfo();
			sportsInfo.createFromJsonObject(jSportsInfo);
		}
		isPremiere = jsonObj.has("premiere") ? jsonObj.getBoolean("premiere") : false;
		isLive = jsonObj.has("live") ? jsonObj.getBoolean("live") : false;
		isNew = jsonObj.has("new") ? jsonObj.getBoolean("new") : false;
	}

	public String getType() {
		return type;
	}

	public boolean isFinale() {
		return isFinale;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public String getTmsId() {
		return tmsId;
	}

	public String getEpisodeTitle() {
		return episodeTitle;
	}

	public SportsInfo getSportsInfo() {
		return sportsInfo;
	}

	public boolean isPremiere() {
		return isPremiere;
	}

	public boolean isLive() {
		return isLive;
	}

	public boolean isNew() {
		return isNew;
	}
	
}
