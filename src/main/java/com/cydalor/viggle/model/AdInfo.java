/*
 * Gson-bound holder for ad server addresses: a nested AdServerUrls object and a flat list read
 * from dart_urls, both exposed through getters only.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdInfo extends AModel {

	private static final long serialVersionUID = 6390362093562601234L;

	@SerializedName("adserver_urls")
	AdServerUrls adServerUrls;
	
	@SerializedName("dart_urls")
	List<String> dartUrls;

	public List<String> getDartUrls() {
		return dartUrls;
	}

	public AdServerUrls getAdServerUrls() {
		return adServerUrls;
	}



}
