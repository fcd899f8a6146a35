/*
 * Carries one HTML body as a single string; the field has no serialized-name annotation.
 */
package com.cydalor.viggle.model;

public class RawHtml extends AModel {

	private static final long serialVersionUID = -550139599121244993L;

	String htmlString;

	public String getHtmlString() {
		return htmlString;
	}

	public void setHtmlString(String htmlString) {
		this.htmlString = htmlString;
	}

}
