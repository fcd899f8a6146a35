package com.cydalor.viggle.model;

/**
 * Declares no fields, so nothing from the program's account entry is kept.
 */
public class SocialGuideProgramAccount extends AModel {

	private static final long serialVersionUID = -430178690522960174L;

	public SocialGuideProgramAccount() {
	}
}
