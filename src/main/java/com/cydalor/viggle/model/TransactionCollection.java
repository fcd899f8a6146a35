package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's points history, newest first.
 */
public class TransactionCollection extends AModel {

	private static final long serialVersionUID = 8911830416395432380L;

	@SerializedName("transactions")
	private List<Transaction> transactions;

	public List<Transaction> getTransactions() {
		return transactions;
	}
}
