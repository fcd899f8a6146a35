/*
 * Keeps the alert lead time in minutes and shows it as the summary of a list preference. At
 * construction it reads the stored minute count through the current activity and writes matching
 * summary text. The base class registers this object as its own change listener, so user picks
 * arrive at the override here. The base change check runs first; only when it accepts does the
 * chosen entry's index map through the minute table into mChangedTime and a new summary.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.jalsafen.util.PerkLogger;

/**
 * User can select when to get viggle notifications. Intended usage of this list preference is to provide options to
 * receive viggle alerts in minutes.
 */
public class AlertTimePreference extends ViggleListPreference {

    private static final String LOG_TAG = AlertTimePreference.class.getSimpleName();

    /**
     * Read by the position of the chosen entry, so the entry values must be listed in this order.
     */
    private int[] alertMinutes = { 0, 1, 2, 5, 10, 20, 30, 60 };

    /**
     * Stays -1 until init finds an activity or a change is accepted; getChangedTime returns it as
     * is.
     */
    private int mChangedTime = -1;

    public AlertTimePreference(Context context) {
        super(context);
        init();
    }

    public AlertTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlertTimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public int getChangedTime() {
        return mChangedTime;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The base accepts only a String that differs from the value captured when the list was
        // opened, so picking the same entry again leaves the summary unchanged.
        boolean isPreferenceChanged = super.onPreferenceChange(preference, newValue);
        if (isPreferenceChanged) {
            // For example, the fourth entry (index 3) gives 5 minutes and the summary "5 minutes
            // before".
            int index = findIndexOfValue((String) newValue);
            mChangedTime = getAlertMinutesAtIndex(index);
            setSummary(getSummary(mChangedTime));
        }

        return isPreferenceChanged;
    }

    private void init() {

        // With no current activity the stored value is not read, so the summary stays unset and
        // mChangedTime stays -1.
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity != null) {
            int value = PreferencesController.UserIntPreferences.ALERT_TIME_IN_MINUTES.getValue(currentActivity);
            mChangedTime = value;
            String summary = getSummary(value);
            setSummary(summary);
        } else {
            PerkLogger.logError(LOG_TAG, "Current activity is not valid");
        }
    }

    private int getAlertMinutesAtIndex(int index) {
        // An index at or past the end of the table falls back to 0, which the summary shows as
        // "When show is on".
        if (index < alertMinutes.length) {
            return alertMinutes[index];
        }

        return 0;
    }

    private String getSummary(int value) {

        // 0 and 60 get their own wording and 1 takes the singular, so 20 reads "20 minutes before"
        // and 60 reads "1 hour before".
        if (value == 0) {
            return "When show is on";
        } else if (value == 60) {
            return "1 hour before";
        } else if (value == 1) {
            return value + " minute before";
        } else {
            return value + " minutes before";
        }
    }
 }
