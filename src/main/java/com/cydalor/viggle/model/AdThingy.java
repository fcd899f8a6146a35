/*
 * Ad item built by hand from a JSONObject. createFromJson reads id and ad_url directly, binds
 * views and bpo_info with Gson, and hands engagement to AdThingyEngagement's own parser. Each key
 * is optional, and its field stays null when the key is absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AdThingy extends AModel {

	private static final long serialVersionUID = -6435112641088394515L;
	
	public static String TAG = AdThingy.class.getSimpleName();

	private String adID;
	
	private String adURL;

	private AdThingyViews views;

	private BPOInfo bpoInfo;
	
	private AdThingyEngagement engagement;
	
	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public AdThingyViews getViews() {
		return views;
	}

	public void setViews(AdThingyViews views) {
		this.views = views;
	}

	public BPOInfo getBpoInfo() {
		return bpoInfo;
	}

	public void setBpoInfo(BPOInfo bpoInfo) {
		this.bpoInfo = bpoInfo;
	}

	public AdThingyEngagement getEngagement() {
		return engagement;
	}

	public void setEngagement(AdThingyEngagement engagement) {
		this.engagement = engagement;
	}

	public String getAdURL() {
		return adURL;
	}

	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}

	
	/**
	 * Returns null when the text is not valid JSON or a JSONObject lookup throws. Gson's own parse
	 * errors from the views and bpo_info reads are not caught here and reach the caller.
	 */
	public static AdThingy createFromJson(String jsonStr) {
		
		AdThingy adThingy = new AdThingy();
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			adThingy.adID = jsonObj.has("id") ? jsonObj.getString("id") : null;
			adThingy.adURL = jsonObj.has("ad_url") ? jsonObj.getString("ad_url") : null;
			
			Gson gson = new Gson();

			adThingy.views = jsonObj.has("views") ? gson.fromJson(jsonObj.getString("views"), AdThingyViews.class) : null;
			adThingy.bpoInfo = jsonObj.has("bpo_info") ? gson.fromJson(jsonObj.getString("bpo_info"), BPOInfo.class) : null;
			adThingy.engagement = jsonObj.has("engagement") ? AdThingyEngagement.createFromJson(jsonObj.getString("engagement")) : null;
			
		} catch (JSONException e) {
			adThingy = null;
			e.printStackTrace();
		}
		
		return adThingy;
	}
	
}
