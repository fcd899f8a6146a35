/*
 * Groups the Twitter accounts tied to a program: a list of cast accounts, a list of contestant
 * accounts and a single program account, as Gson maps them. Both lists are null, not empty, when
 * their keys are absent, and contestant entries carry no fields of their own.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialGuideTwitterAccounts extends AModel {

	private static final long serialVersionUID = -1055833844121439736L;

	@SerializedName("cast_accounts")
	List<SocialGuideCastAccount> castAccounts;

	@SerializedName("contestant_accounts")
	List<SocialGuideContestantAccounts> contestantAccounts;

	@SerializedName("program_account")
	SocialGuideProgramAccount programAccount;

	public SocialGuideTwitterAccounts() {
	}

	public List<SocialGuideContestantAccounts> getContestantAccounts() {
		return contestantAccounts;
	}

	public SocialGuideProgramAccount getProgramAccount() {
		return programAccount;
	}

	public List<SocialGuideCastAccount> getCastAccounts() {
		return castAccounts;
	}

}
