/*
 * Holds a sport name and its teams, filled either by Gson field mapping or by createFromJsonObject
 * from an org.json object.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsInfo extends AModel {

	private static final long serialVersionUID = 7688686553755629350L;

	@SerializedName("sport")
	private String                sport;

	@SerializedName("teams")
	private List<Team>           teams;

	public SportsInfo() {
	}

	/**
	 * Always replaces teams with a new list, so after this call teams is empty rather than null
	 * when the key is missing. Each team is built by Team.createFromJsonObject. A teams value that
	 * is not an array makes getJSONArray throw JSONException.
	 */
	public void createFromJsonObject(JSONObject json) throws JSONException {
		teams = new ArrayList<>();
		if(json.has("teams")) {
			JSONArray jsonTeams = json.getJSONArray("teams");
			for(int i=0;i<jsonTeams.length();i++) {
				Team team = new Team();
				team.createFromJsonObject(jsonTeams.getJSONObject(i));
				teams.add(team);
			}
		}
		this.sport = json.has("sport") ? json.getString("sport") : null;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public String getSport() {
		return sport;
	}
}
