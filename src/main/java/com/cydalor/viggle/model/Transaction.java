package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's points history: points credited or debited, its type, message and
 * creation time (as the server formats it).
 */
public class Transaction extends AModel {

	private static final long serialVersionUID = -3380286932213585526L;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("credit")
	private int credit;

	@SerializedName("debit")
	private int debit;

	@SerializedName("m_type")
	private String type;

	@SerializedName("msg")
	private String message;

	public String getCreatedAt() {
		return createdAt;
	}

	public int getCredit() {
		return credit;
	}

	public int getDebit() {
		return debit;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
