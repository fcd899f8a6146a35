/*
 * Describes one section of a show page: a type string that callers compare with the SUB_VIEW_TYPE
 * constants, plus icon, param, title, HTML content, HTML source and an app level. Gson fills the
 * fields from JSON, and the setters let code build or change a subview by hand.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Subview extends AModel {

    private static final long serialVersionUID = -33671542067490901L;

	@SerializedName("type")
	String type;

	/**
	 * These constants are the known type strings. type is a free string, so a value outside this
	 * set is kept as read and is not rejected.
	 */
	public static final String SUB_VIEW_TYPE_VAPP = "viggle_app";

	public static final String SUB_VIEW_TYPE_VADS = "viggle_ad";

	public static final String SUB_VIEW_TYPE_CHECK_IN_NOW = "check-in-now";

	public static final String SUB_VIEW_TYPE_LATEST_CHATTER = "chatter";

	public static final String SUB_VIEW_TYPE_SHARE_MY_CHECK_IN = "share-check-in";

	public static final String SUB_VIEW_TYPE_CHECK_INS = "check-ins";

	public static final String SUB_VIEW_TYPE_ITUNES = "itunes";

	@SerializedName("icon")
	String icon;

    @SerializedName("param")
	String param;

	@SerializedName("html")
	String html;

	@SerializedName("html_source")
	String htmlSource;

	@SerializedName("title")
	String title;

	/**
	 * A primitive int, so it reads 0 when viggle_app_level is absent.
	 */
	@SerializedName("viggle_app_level")
	int viggleAppLevel;

	public Subview() {

	}

	public String getType() {
		return type;
	}

	public String getIcon() {
		return icon;
	}

	public String getParam() {
		return param;
	}

	public String getTitle() {
		return title;
	}

	public String getHtml() {
		return html;
	}

	public String getHtmlSource() {
		return htmlSource;
	}

	public int getViggleAppLevel() {
		return viggleAppLevel;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setViggleAppLevel(int viggleAppLevel) {
		this.viggleAppLevel = viggleAppLevel;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String setHtmlSource() {
		return htmlSource;
	}

}
