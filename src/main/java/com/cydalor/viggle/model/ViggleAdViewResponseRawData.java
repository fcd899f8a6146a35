/*
 * Holds a reply that is built up step by step: the request name is set, parameters are added one
 * key at a time, and the result stays a raw Gson JsonObject instead of a typed model. The status
 * starts as "success" until setStatusError switches it and records the message.
 */
package com.cydalor.viggle.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a response object from the ViggleAdView Sdk. 
 * 
 *
 */
public class ViggleAdViewResponseRawData {
	
	
	private static final String SUCCESS_STRING = "success"; 
	private static final String ERROR_STRING = "error";
	
	private String status = SUCCESS_STRING;
	private String request;
	private String error;	
	/**
	 * Created up front so that putParameter never meets a null map; putting a key again replaces
	 * its earlier value.
	 */
	private Map<String,String> parameters = new HashMap<String, String>();

	@SerializedName("data")
	private JsonObject data = null;
	
	public String toJson() {
		Gson gson = new Gson();		
		return gson.toJson(this);
	}

	
	@Override
	public String toString() {
		return "VADResponse [request=" + request + ", data=" + data + "]";
	}
		
	public void setRequest(String request) {
		this.request = request;
	}

	public void setStatusSuccess() {
		this.status = SUCCESS_STRING;
	}
	
	public void setStatusError(String errorMessage) {
		this.status = ERROR_STRING;
		this.error = errorMessage;
	}

	/**
	 * Changes only the message text; the status stays as it was.
	 */
	public void setErrorMessage(String errorMessage) {
		this.error = errorMessage;
	}
		
	public void putParameter(String key, String val) {
		this.parameters.put(key, val);
	}

	public void setData(JsonObject data) {
		this.data = data;
	}	
}
