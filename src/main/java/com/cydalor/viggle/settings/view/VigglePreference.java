/*
 * Base for clickable preferences that logs an analytics event on each click while mShouldTrack is
 * true. The event name comes from getTrackingEventName, which subclasses in this package override.
 * The preference is reported under its title, or under its key when the title is empty.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base preference to support tracking. Any preferences that are clickable should extend this class.
 */
public class VigglePreference extends Preference {

    private static final String TAG = VigglePreference.class.getSimpleName();

    private boolean mShouldTrack = true;

    public VigglePreference(Context context) {
        super(context);
        init();
    }

    public VigglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VigglePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VigglePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onClick() {
        // Tracking runs after the base click handling.
        super.onClick();

        if (mShouldTrack) {
            trackClick();
        }
    }

    private void init() {
        // Unlike the checkbox and list bases, this logs only when both key and title are empty.
        if (TextUtils.isEmpty(getKey()) && TextUtils.isEmpty(getTitle())) {
            ViggleLog.logError(TAG, "Preference has not set the title or key for the preference. So, it will not be usable in accessibility mode.");
        }
    }

    private void trackClick() {
        Context context = getContext();
        CharSequence title = getTitle();
        String preferenceTitle = !TextUtils.isEmpty(title) ? title.toString() : getKey();

        Map<String, String> customDimensions = new HashMap<>();
        // The "pref_key" dimension carries the title (or the key when there is no title), not the
        // key itself.
        customDimensions.put("pref_key", preferenceTitle);

        TrackingUtils.trackAutomatedEvent(context, preferenceTitle,
                getTrackingEventName(), customDimensions);
    }

    /**
     * Package-private hook for subclasses to rename the event.
     */
    String getTrackingEventName() {
        return "PREFERENCE_ITEM_CLICK";
    }
}
