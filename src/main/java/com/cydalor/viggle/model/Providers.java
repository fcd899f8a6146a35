/*
 * Wraps the "providers" array as a list of Provider; the list is null when the key is absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Providers extends AModel {
	
	private static final long serialVersionUID = -1994896735744465944L;
	
	@SerializedName("providers")
	List<Provider> providers;

	public List<Provider> getProviders() {
		return providers;
	}
	
	

}
