package com.cydalor.viggle.model;

/**
 * Declares no fields, so nothing from a chatter item's channel entry is kept.
 */
public class Channel extends AModel {

	private static final long serialVersionUID = 6526409101386359874L;

	public Channel() {
	}
}
