/*
 * String keys under which check-in data, such as the identify response, a manual check-in flag, a
 * selection, a program id and history, are put into Intents.
 */
package com.cydalor.viggle.checkin;

public class CheckInUtil {

	// Intent --------------------------------------------------------------------------------------
	public static String EXTRA_IDENTIFY_RESPONSE = "EXTRA_IDENTIFY_RESPONSE";
	public static String EXTRA_MANUAL_CHECKIN = "EXTRA_MANUAL_CHECKIN";
	public static String EXTRA_SELECTION = "selection";
    public static String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";
    public static String EXTRA_HISTORY = "EXTRA_HISTORY";

}
