/*
 * One ranked entry of the items list, mapped by Gson. It pairs a program and channel with message
 * and user counts and a fractional buzz score. Primitive fields read as 0 when their key is
 * absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class MostChatterItem extends AModel {

	private static final long serialVersionUID = -3857386333665382085L;
	
	@SerializedName("rank")
	private int rank;
	
	@SerializedName("program")
	private Program program;
	
	@SerializedName("messages_count")
	private int messagesCount;
	
	@SerializedName("channel")
	private Channel channel;
	
	@SerializedName("users_count")
	private int usersCount;
	
	/**
	 * Kept as a double, unlike the integer counts, so fractional scores survive parsing.
	 */
	@SerializedName("buzz")
	private double buzz;

	public int getRank() {
		return rank;
	}

	public Program getProgram() {
		return program;
	}

	public int getMessagesCount() {
		return messagesCount;
	}

	public Channel getChannel() {
		return channel;
	}

	public int getUsersCount() {
		return usersCount;
	}

	public double getBuzz() {
		return buzz;
	}
	
}
