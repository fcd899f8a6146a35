/*
 * Gson reads the "likes" array into a list, one Like per entry.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All the shows a user likes.
 */
public class LikesResponse extends AModel {

	private static final long serialVersionUID = 6079466431806356190L;

	@SerializedName("likes")
	private List<Like> likes;

	/**
	 * Null when the key is absent.
	 */
	public List<Like> getLikes() {
		return likes;
	}
}
