/*
 * Adds analytics to a checkbox preference. After the base click handling, each click reports the
 * box's ON or OFF state, unless a subclass has turned that off with setShouldTrackOnClick. In that
 * case the subclass calls trackClick itself once its result is known, and uses updatePreference to
 * set title, summary and checked state together.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Viggle check box preference.
 */
public class ViggleCheckBoxPreference extends CheckBoxPreference {

    /**
     * Starts true; subclasses that report their own outcome set it to false.
     */
    private boolean mShouldTrackOnClick = true;

    public ViggleCheckBoxPreference(Context context) {
        super(context);
        initialize();
    }

    public ViggleCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ViggleCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public void setShouldTrackOnClick(boolean shouldTrackOnClick) {
        mShouldTrackOnClick = shouldTrackOnClick;
    }

    /**
     * Title, then summary, then checked state; an empty or null summary clears the summary line.
     */
    void updatePreference(boolean checked, int titleId, String summary) {
        setTitle(getContext().getString(titleId));
        if (!TextUtils.isEmpty(summary)) {
            setSummary(summary);
        } else {
            setSummary(null);
        }

        setChecked(checked);
    }

    void trackClick() {
        Context context = getContext();

        CharSequence title = getTitle();
        // An untitled preference is reported under its key instead.
        String preferenceTitle = !TextUtils.isEmpty(title) ? title.toString() : getKey();

        // Reads the current checked state, so callers run this after setChecked.
        String value = isChecked() ? "ON" : "OFF";
        Map<String, String> customDimensions = new HashMap<>(5);
        customDimensions.put("pref_key", getKey());
        customDimensions.put("pref_value", value);

        TrackingUtils.trackAutomatedEvent(context, preferenceTitle,
                "CHECK_BOX_PREFERENCE_STATE_CHANGE", customDimensions);
    }

    @Override
    protected void onClick() {
        // The base click runs the change listener and flips the box only when the listener
        // accepts, so trackClick then reports the resulting state.
        super.onClick();

        if (mShouldTrackOnClick) {
            trackClick();
        }
    }

    private void initialize() {
        // Missing either the key or the title is logged.
        if (TextUtils.isEmpty(getKey()) || TextUtils.isEmpty(getTitle())) {
            ViggleLog.logError("ViggleCheckBoxPreference", "Check box preference has not set the title or key for "
                    + "the preference. So, it will not be usable in accessibility mode.");
        }
    }
}
