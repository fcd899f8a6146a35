package com.cydalor.viggle.model;

/**
 * The answer to a check-in submission. Declares no fields: the app reads only whether the
 * submission succeeded.
 */
public class CheckinResponse extends AModel {

	private static final long serialVersionUID = 2893001469405136842L;
}
