/*
 * Remembers one current check-in as "programId|endTime" in the general preferences, and reports it
 * only until that end time passes; after that the stored entry reads as no check-in.
 */
package com.cydalor.viggle.util;

import android.content.SharedPreferences;

import com.cydalor.viggle.ViggleApp;

import org.apache.commons.lang3.StringUtils;

public class CurrentCheckinManager {
	
	public static String TAG = "CurrentCheckinManager";
    private static String CURRENT_CHECKED_IN_PROGRAM_PROGRAM_ID_KEY = "CURRENT_CHECKED_IN_SHOW_PROGRAM_ID_KEY_1";
    private static  String strFormat = "%s|%s";

    /**
     * endTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. A new
     * call overwrites any earlier check-in.
     */
    public static void setCurrentlyCheckedInProgram(String programID, long endTime) {
        SharedPreferences.Editor editor = PreferencesUtil.getSharedPreferencesEditor(ViggleApp.getAppContext());
        String storedValue = String.format(CurrentCheckinManager.strFormat, programID, endTime);
        editor.putString(CURRENT_CHECKED_IN_PROGRAM_PROGRAM_ID_KEY, storedValue);
        editor.commit();
    }

    public static boolean isCurrentlyCheckedIntoSomething() {
    	return getCurrentlyCheckedInProgram() != null;
    }

    /**
     * For example, a stored "123|5000" read at time 4000 returns "123". At time 5000 or later it
     * returns null, as it does for a missing value or one that does not split into exactly two
     * parts, such as a program ID containing "|". A non-numeric end time throws
     * NumberFormatException.
     */
    public static String getCurrentlyCheckedInProgram() {
        SharedPreferences preferences = PreferencesUtil.getSharedPreferences(ViggleApp.getAppContext());
        String storedCheckin = preferences.getString(CURRENT_CHECKED_IN_PROGRAM_PROGRAM_ID_KEY, null);
        if (StringUtils.isNotBlank(storedCheckin)) {
            String[] split = StringUtils.split(storedCheckin, "|");
            if (split != null && split.length == 2) {
                String programId = split[0];
                long endTime = Long.parseLong(split[1]);
                long currentTime = System.currentTimeMillis();
                if (currentTime < endTime) {
                    return programId;
                }
            }

        }
    	return null;
    }

}
