package com.cydalor.viggle.model;

/**
 * Declares no fields, so nothing from a cast member's account entry is kept.
 */
public class SocialGuideCastAccount extends AModel {

	private static final long serialVersionUID = 2961283914562113058L;

	public SocialGuideCastAccount() {
	}
}
