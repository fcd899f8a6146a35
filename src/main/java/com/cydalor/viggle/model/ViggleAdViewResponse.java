/*
 * Builds the reply to a JavaScript-interface request. The constructor copies the request name and
 * its parameters from the incoming request and starts the status as "success". The setters then
 * switch the status, add error text or attach a result object, and toJson sends all of it through
 * Gson.
 */
package com.cydalor.viggle.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * Represents a response object from the ViggleAdView Sdk. 
 * 
 *
 */
public class ViggleAdViewResponse {
	private static final String TAG = ViggleAdViewResponse.class.getSimpleName();
	
	private static final String SUCCESS_STATUS = "success"; 
	private static final String ERROR_STATUS = "error"; 
	
	private List<?> parameters;
	private String status;
	private String request;
	private String error;
	
	private Object data;
	
	public ViggleAdViewResponse(JSInterfaceRequest request) {
		super();
		this.status = SUCCESS_STATUS;
		this.request = request.getRequest();
		this.parameters = request.getParams();
	}
	
	/**
	 * Gson skips static fields and, by default, null ones, so "error" and "data" appear in the
	 * output only after they are set.
	 */
	public String toJson() {
		Gson gson = new Gson();		
		return gson.toJson(this);
	}

	
	@Override
	public String toString() {
		return "VADResponse [request=" + request + ", data=" + data + "]";
	}
	
	/**
	 * Only the status changes; any error text set earlier stays in place.
	 */
	public void setStatusSuccess() {
		this.status = SUCCESS_STATUS;
	}
	
	public void setStatusError(String errorMessage) {
		this.status = ERROR_STATUS;
		this.error = errorMessage;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	/**
	 * Gson builds a new instance of model from json; malformed text makes Gson throw instead of
	 * setting data.
	 */
	public void setDataFromJson(String json, Class model) {
		Gson gson = new Gson();		
		this.data = gson.fromJson(json, model);
	}
}
