/*
 * Engagement data for an ad item, parsed by hand from JSON whose type field names one of five
 * engagement kinds. createFromJson reads the type and then the detail fields from the nested
 * object that the type selects. getEngagementType converts the stored type text for callers.
 */
package com.cydalor.viggle.model;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdThingyEngagement extends AModel {

	private static final long serialVersionUID = -4258148923566836111L;

	public static String TAG = AdThingyEngagement.class.getSimpleName();
	
	public static enum EngagementType {
		SHOW_PAGE,
		HTML,
		VIDEO,
		VIGGLE_AD,
		VIGGLE_APP
	}
	
	public static enum CarouselActionType {
		
	}
	
	private String type;
	
	private String showProgramID;
	
	private String videoURL;
	private String videoFailImageURL;
	
	private String htmlURL;
	private String htmlFailImageURL;
	
	private String viggleAdURL;
	
	private String viggleAppURL;
	private int viggleAppLevel;

	/**
	 * Case-insensitive, so "Video" gives VIDEO. A null, blank or unlisted type such as "audio"
	 * gives null, so callers must check the result before switching on it.
	 */
	public EngagementType getEngagementType() {
		
		if(StringUtils.isNotBlank(type)) {
			if(StringUtils.equalsIgnoreCase(type, "show_page")) {
				return EngagementType.SHOW_PAGE;
			} else if(StringUtils.equalsIgnoreCase(type, "html")) {
				return EngagementType.HTML;
			} else if(StringUtils.equalsIgnoreCase(type, "video")) {
				return EngagementType.VIDEO;
			} else if(StringUtils.equalsIgnoreCase(type, "viggle_ad")) {
				return EngagementType.VIGGLE_AD;
			} else if(StringUtils.equalsIgnoreCase(type, "viggle_app")) {
				return EngagementType.VIGGLE_APP;
			}
		}
		
		return null;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the showProgramID
	 */
	public String getShowProgramID() {
		return showProgramID;
	}

	/**
	 * @return the videoURL
	 */
	public String getVideoURL() {
		return videoURL;
	}

	/**
	 * @return the videoFailImageURL
	 */
	public String getVideoFailImageURL() {
		return videoFailImageURL;
	}

	/**
	 * @return the htmlURL
	 */
	public String getHtmlURL() {
		return htmlURL;
	}

	/**
	 * @return the htmlFailImageURL
	 */
	public String getHtmlFailImageURL() {
		return htmlFailImageURL;
	}

	/**
	 * @return the viggleAdURL
	 */
	public String getViggleAdURL() {
		return viggleAdURL;
	}

	/**
	 * @return the viggleAppURL
	 */
	public String getViggleAppURL() {
		return viggleAppURL;
	}

	/**
	 * @return the viggleAppLevel
	 */
	public int getViggleAppLevel() {
		return viggleAppLevel;
	}

	public static AdThingyEngagement createFromJson(String jsonStr) {
		
		AdThingyEngagement item;
		String type;
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		item = new AdThingyEngagement();
		
		try {
			
			// A missing type key leaves type null, and the nested lookup then fails with a
			// JSONException, so the item comes back with every detail field at its default.
			type = jsonObj.has("type") ? jsonObj.getString("type") : null;
			item.type = type;
			
			// type-specific data is stored under a key named after the type
			JSONObject typeDataObj = jsonObj.getJSONObject(type);
			
			// All types share these reads, so any key present in the nested object fills its
			// field; e.g. a video object that also has url sets htmlURL.
			if(typeDataObj != null) {
				item.showProgramID = typeDataObj.has("program_id") ? typeDataObj.getString("program_id") : null;
				item.videoURL = typeDataObj.has("video_url") ? typeDataObj.getString("video_url") : null;
				// Both fail-image fields are read from the one fail_image_url key.
				item.videoFailImageURL = typeDataObj.has("fail_image_url") ? typeDataObj.getString("fail_image_url") : null;
				item.htmlURL = typeDataObj.has("url") ? typeDataObj.getString("url") : null;
				item.htmlFailImageURL = typeDataObj.has("fail_image_url") ? typeDataObj.getString("fail_image_url") : null;
				item.viggleAdURL = typeDataObj.has("viggle_ad_url") ? typeDataObj.getString("viggle_ad_url") : null;
				item.viggleAppURL = typeDataObj.has("viggle_app_url") ? typeDataObj.getString("viggle_app_url") : null;
				// The app level falls back to 1 when the nested object lacks the key, but stays 0
				// if an exception is thrown before this line.
				item.viggleAppLevel = typeDataObj.has("viggle_app_level") ? typeDataObj.getInt("viggle_app_level") : 1;
			}
			
		} catch (JSONException e) {
			// Failures are only logged and the item is still returned. Fields read before the
			// failing key keep their values, and the rest stay null or 0.
			e.printStackTrace();
		}
		
		return item;
	}

	
}
