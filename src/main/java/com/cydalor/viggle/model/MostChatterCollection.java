/*
 * Gson-mapped list of ranked items read from the "guide" key, together with the server-reported
 * "total", which can differ from the number of items actually loaded.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MostChatterCollection extends AModel {

	private static final long serialVersionUID = -7372745530404500800L;

	@SerializedName("guide")
	private List<MostChatterItem> items;

	@SerializedName("total")
	private int total;

	/**
	 * Counts only the loaded list, so it needs "guide" to have been present in the parsed JSON.
	 */
	public int count() {
		return items.size();
	}

	public List<MostChatterItem> getMostChatterItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}
}
