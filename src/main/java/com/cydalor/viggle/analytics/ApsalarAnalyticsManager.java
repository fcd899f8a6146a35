/*
 * Forwards analytics events from AnalyticsManager to the Apsalar SDK. The constructor registers it
 * as a listener and starts the SDK session. Manual events are always sent, and for login and
 * registration events the user's age and gender are pushed to Apsalar first. Automated events
 * whose names consist only of uppercase letters and underscores are skipped. Parameter maps become
 * JSON payloads, or a plain event when the map is null or empty.
 */
package com.cydalor.viggle.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.apsalar.sdk.Apsalar;
import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.Gender;
import com.google.common.base.CharMatcher;
import com.jalsafen.util.PerkLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarAnalyticsManager implements AnalyticsManager.OnTrackingEventFiredListener {
	
	/**
	 * Registers the listener before starting the session, so events fired after construction reach
	 * trackEvent.
	 */
	public ApsalarAnalyticsManager(Context context, AnalyticsManager analyticsManager) {
		analyticsManager.registerOnTrackingEventFiredListener(this);
		Apsalar.setFBAppId(context.getString(R.string.facebook_app_id));
		Apsalar.startSession(context, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
	}

	@Override
	public void onManualEventFired(Context context, AnalyticsManager.ManualTrackingEvent manualEvent, Map<String, String> eventList) {
		// The three account events refresh the user's demographics before the event itself is
		// sent; every other event is sent unchanged.
		switch (manualEvent) {
		case EVENT_FACEBOOK_LOGIN_SUCCESSFUL:
		case EVENT_EMAIL_LOGIN_SUCCESSFUL:
		case EVENT_REGISTRATION_COMPLETED:
			updateUserDetails(context);
			trackEvent(manualEvent.eventName, eventList);
			break;
		default:
			trackEvent(manualEvent.eventName, eventList);
			break;
		}
	}

	@Override
	public void onAutomatedEventFired(Context context, String eventName, Map<String, String> params) {
		// Names such as "SCREEN_VIEW" are skipped, while "ScreenView" is tracked. An empty name
		// also matches and is skipped, since matchesAllOf is true for an empty sequence.
		if (!CharMatcher.javaUpperCase().or(CharMatcher.anyOf("_")).matchesAllOf(eventName)) {
			trackEvent(eventName, params);
		} else {
			PerkLogger.d("ApsalarAnalyticsManager", "Skipping tracking of automated event id: " + eventName);
		}
	}
	
	@Override
	public void onActivityStarted(Context context) {
	}

	@Override
	public void onActivityEnded(Context context) {
	}
	
	@Override
	public void onTrackError(String errorTag, String errorMessage, Throwable throwable) {
	}
	
	/**
	 * Returns null for a null or empty map so trackEvent can fall back to a parameterless event.
	 * putOpt leaves out entries whose key or value is null.
	 */
	private JSONObject toJSON(Map<String, String> eventList) {
		if (eventList == null || eventList.isEmpty()) {
			return null;
		}
		JSONObject json = new JSONObject();
		for (String key : eventList.keySet()) {
			try {
				json.putOpt(key, eventList.get(key));
			} catch (JSONException e) {
				PerkLogger.logError("ApsalarAnalyticsManager", "Error while converting map object to JSON. Key: \"" + key + "\"\tValue: " + eventList.get(key));
			}
		}
		return json;
	}
	
	/**
	 * The catch covers JSONException from this whole block, including the indented toString(4)
	 * used for the debug log.
	 */
	private void trackEvent(String eventName, Map<String, String> eventList) {
		try {
			JSONObject data = toJSON(eventList);
			if (data == null) {
				Apsalar.event(eventName);
			} else {
				Apsalar.eventJSON(eventName, data);
			}
			PerkLogger.d("ApsalarAnalyticsManager" , String.format("Logged analytics event: \"%s\" with parameters:\n %s", eventName, data != null ? data.toString(4) : "null"));
		} catch (JSONException e) {
			PerkLogger.logError("ApsalarAnalyticsManager", "Error while logging Apsalar event: " + eventName);
		}
	}

	private void updateUserDetails(Context context) {
		// The age is cast to int, then clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
		int age = (int) PerkUserController.INSTANCE.getAge(context);
		if (age > 100) {
			age = 100;
		} else if (age < 0) {
			age = 0;
		}
		Apsalar.setAge(age);
		Gender gender = PerkUserController.INSTANCE.getGender(context);
		// Gender is sent only when it is a real value and its string is non-empty; age is set in
		// every case.
		if (gender != null && Gender.UNKNOWN != gender && Gender.NONE != gender) {
			String genderStr = gender.stringValue;
			if (!TextUtils.isEmpty(genderStr)) {
				Apsalar.setGender(genderStr);
			}
			PerkLogger.d("ApsalarAnalyticsManager", "Age: " + age + " and gender: " + genderStr + " is set whenever user logs in.");
		} else {
			PerkLogger.d("ApsalarAnalyticsManager", "Age: " + age + " and gender: " + null + " is set whenever user logs in.");
		}
	}

}
