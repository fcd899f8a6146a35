/*
 * Gson-bound lists of ad server URL strings, one list per placement key in the JSON
 * (checkin_modal, checkin_showpage_slider, showpage_slider); a list stays null when its key is
 * absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdServerUrls extends AModel {

	private static final long serialVersionUID = -3404417117885916483L;

	@SerializedName("checkin_modal")
	List<String> checkinModels;
	
	@SerializedName("checkin_showpage_slider")
	List<String> checkinShowPageSliders;
	
	@SerializedName("showpage_slider")
	List<String> showpageSliders;

	public List<String> getCheckinModels() {
		return checkinModels;
	}

	public List<String> getCheckinShowPageSliders() {
		return checkinShowPageSliders;
	}

	public List<String> getShowpageSliders() {
		return showpageSliders;
	}
	
}
