package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a team's name and numeric id, filled either by Gson or by createFromJsonObject.
 */
public class Team extends AModel {

	private static final long serialVersionUID = -457351093242512246L;

	@SerializedName("name")
	private String name;

	@SerializedName("id")
	private int id;

	public Team() {
	}

	/**
	 * A missing name becomes null and a missing id becomes -1, whereas Gson mapping would leave id
	 * at 0. getInt throws JSONException when the value cannot be read as a number.
	 */
	public void createFromJsonObject(JSONObject json) throws JSONException {
		this.name = json.has("name") ? json.getString("name") : null;
		this.id = json.has("id") ? json.getInt("id") : -1;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
