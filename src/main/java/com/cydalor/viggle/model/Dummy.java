package com.cydalor.viggle.model;

/**
 * The data of an answer that carries nothing but its success (like, unlike, resend, cancel,
 * event posts).
 */
public class Dummy extends AModel {

	private static final long serialVersionUID = -4224591740419981542L;
}
