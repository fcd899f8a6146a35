/*
 * Gson fills this list from the "friends" array, one Friend per entry.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's friends who use Viggle.
 */
public class Friends extends AModel {

	private static final long serialVersionUID = 4710229961935368712L;

	@SerializedName("friends")
	private List<Friend> friends;

	/**
	 * Null when the key is absent.
	 */
	public List<Friend> getFriends() {
		return friends;
	}
}
