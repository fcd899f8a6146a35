/*
 * Reports list choices to analytics only when the chosen value actually changes. onClick records
 * the current value before the list opens. This object is registered as its own change listener:
 * it compares the picked value with that record, tracks it and accepts it. A subclass overriding
 * onPreferenceChange must call super to keep this check, and another listener set on the
 * preference would replace it.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Viggle list preference.
 */
public class ViggleListPreference extends ListPreference implements Preference.OnPreferenceChangeListener {

    private static final String LOG_TAG = ViggleListPreference.class.getSimpleName();

    /**
     * Value at the last click or the last accepted change; null before the first click.
     */
    private String mCurrentValue = null;

    private String mTrackingKeyActionName = null;

    public ViggleListPreference(Context context) {
        super(context);
        init();
    }

    public ViggleListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViggleListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViggleListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onClick() {
        // The value is recorded before super.onClick opens the list, so it holds the pre-dialog
        // value.
        mCurrentValue = getValue();
        super.onClick();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Values that are not Strings are refused, so the preference keeps its value.
        if (newValue instanceof String) {
            String currentValue = (String) newValue;
            // If the value was "5" and "5" is picked again, the result is false, with no tracking
            // and no store; two nulls also count as equal.
            if (!TextUtils.equals(currentValue, mCurrentValue)) {
                // Updated before trackClick so the event carries the new value.
                mCurrentValue = currentValue;
                trackClick();

                return true;
            }
        }

        return false;
    }

    private void init() {
        if (TextUtils.isEmpty(getKey()) || TextUtils.isEmpty(getTitle())) {
            ViggleLog.logError(LOG_TAG, "List preference has not set the title or key for "
                + "the preference. So, it will not be usable in accessibility mode.");
        }

        setOnPreferenceChangeListener(this);
    }

    private void trackClick() {
        Context context = getContext();
        CharSequence title = getTitle();
        // An untitled preference is reported under its key.
        String preferenceTitle = !TextUtils.isEmpty(title) ? title.toString() : getKey();

        Map<String, String> customDimensions = new HashMap<>();
        customDimensions.put("pref_key", getKey());
        customDimensions.put("pref_value", mCurrentValue);

        TrackingUtils.trackAutomatedEvent(context, preferenceTitle,
                "LIST_PREFERENCE_ITEM_CLICK", customDimensions);
    }
}
