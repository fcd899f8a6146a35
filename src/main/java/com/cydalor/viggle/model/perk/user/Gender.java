/*
 * Maps gender between enum constants, integer codes and the server's one-letter strings, with
 * NONE, whose letter is null, as the fallback for anything not recognised.
 */
package com.cydalor.viggle.model.perk.user;

import android.text.TextUtils;

import com.cydalor.viggle.util.ViggleLog;

public enum Gender {

	NONE(0, null), MALE(1, "m"), FEMALE(2, "f"), UNKNOWN(3, "u");

	private static final String sLogTag = Gender.class.getSimpleName();

	public int intValue = 0;
	public String stringValue = null;

	private Gender(int genderValue, String valueString) {
		intValue = genderValue;
		stringValue = valueString;
	}

	/**
	 * Only 1 and 2 are matched; any other value, 0 and 3 included, returns NONE.
	 */
	public static Gender fromIntValue(int intValue){
		switch (intValue) {
		case 1: return Gender.MALE;
		case 2: return Gender.FEMALE;
		default:return Gender.NONE;
		}
	}

	public static Gender fromStringValue(String stringValue) {
		// Null or empty input logs an error and returns NONE before any constant's letter is
		// compared.
		if (TextUtils.isEmpty(stringValue)) {
			ViggleLog.logError(sLogTag, "Invalid gender is passed.");
			return NONE;
		} 
		// The letter "m" matches in any case, while "f" and "u" must match exactly; the names MALE
		// and FEMALE match in any case.
		if (MALE.stringValue.equalsIgnoreCase(stringValue) || MALE.name().equalsIgnoreCase(stringValue)) {
			return MALE;
		}else if (FEMALE.stringValue.equals(stringValue) || FEMALE.name().equalsIgnoreCase(stringValue)) {
			return FEMALE;
		} else if (UNKNOWN.stringValue.equals(stringValue) || FEMALE.name().equalsIgnoreCase(stringValue)) {
			return UNKNOWN;
		} else if ("unknown".equalsIgnoreCase(stringValue)) {
			return NONE;
		} else {
			ViggleLog.logError(sLogTag, "Invalid gender is passed. Gender passed:" + stringValue);
			return NONE;
		}

	}

}
