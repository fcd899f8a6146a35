/*
 * Declares no fields, so Gson maps each contestant account entry onto an empty object.
 */
package com.cydalor.viggle.model;

public class SocialGuideContestantAccounts extends AModel {

	private static final long serialVersionUID = -1865741341237068186L;

	public SocialGuideContestantAccounts() {
	}
}
