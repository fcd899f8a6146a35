/*
 * Holds one request passed in as JSON under the keys request, token and parameters: a request
 * name, a token and a list of string parameters. ViggleVAppResponse copies the request name and
 * the parameter list from it to build its reply. The fields can be filled by Gson or through the
 * setters.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JSInterfaceRequest extends AModel {
	
	/* ****************************************************************************************** *
	 *                                                                                            *
	 *                                       CONSTANTS                                            *
	 *                                                                                            *
	 * ****************************************************************************************** */

    private static final long serialVersionUID = -4612745543073409834L;
    
	/* ****************************************************************************************** *
	 *                                                                                            *
	 *                                       MEMBER VARIABLES                                     *
	 *                                                                                            *
	 * ****************************************************************************************** */

	@SerializedName("request")
	private String request;
	
	@SerializedName("token")
	private String token;
	
	/**
	 * Stays null when the key is missing; setParam needs it non-null.
	 */
	@SerializedName("parameters")
	private List<String> params;
	
	/* ****************************************************************************************** *
	 *                                                                                            *
	 *                                         GETTERS                                            *
	 *                                                                                            *
	 * ****************************************************************************************** */
	
	public String getRequest() {
		return request;
	}
	
	public String getToken() {
		return token;
	}
	
	public List<String> getParams() {
		// Returns the list itself, which is also the list that a ViggleVAppResponse built from
		// this request keeps.
		return params;
	}
	
	/* ****************************************************************************************** *
	 *                                                                                            *
	 *                                         SETTERS                                            *
	 *                                                                                            *
	 * ****************************************************************************************** */
	
	public void setRequest(String request) {
		this.request = request;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setParams(List<String> params) {
		// Stores the reference as passed, so edits to the caller's list show up here.
		this.params = params;
	}

	/**
	 * Replaces an existing entry only: params must be non-null and position within 0 to size-1, or
	 * a NullPointerException or IndexOutOfBoundsException is thrown; a list that forbids set
	 * throws UnsupportedOperationException.
	 */
	public void setParam(int position, String param) {
		this.params.set(position, param);
	}

	/* ****************************************************************************************** *
	 *                                                                                            *
	 *                                         Object Overrides                                   *
	 *                                                                                            *
	 * ****************************************************************************************** */
	
	@Override
	public String toString() {
		// Replaces AModel's reflective output with three padded lines, each ending in a newline.
		// For example, request getUser, token t and params [x] give "request = getUser", "token
		// = t" and "params  = [x]".
		String str = "";
		
		str += "request = " + request + '\n';
		str += "token   = " + token + '\n';
		str += "params  = " + params + '\n';
		
		return str;
	}
}
