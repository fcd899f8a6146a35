/*
 * Forwards analytics events from AnalyticsManager to the Flurry SDK. The constructor registers
 * this object as a listener. Manual and automated events both go through trackEvent with their
 * full parameter maps. Activity end closes the Flurry session, activity start does nothing, and
 * tracking errors are passed on to Flurry.
 */
package com.cydalor.viggle.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>A FlurryAnalyticsManager class is used to enable flurry tracking and helps
 * in tracing out the error occurred during analytics tracking.</p>
 * <p>This class provides the convenience to track the events occurred in the application.</p>
 */
class FlurryAnalyticsManager implements AnalyticsManager.OnTrackingEventFiredListener {

	/*----------------------------------------------------------------------------------------------
	 * Instance Members 
	 *--------------------------------------------------------------------------------------------*/
	public FlurryAnalyticsManager(AnalyticsManager analyticsManager) {
		analyticsManager.registerOnTrackingEventFiredListener(this);
	}
	
	@Override
	public void onManualEventFired(Context context, AnalyticsManager.ManualTrackingEvent manualEvent, Map<String, String> eventList) {
		// The switch has only a default branch, so every manual event is tracked by its eventName.
		switch (manualEvent) {
		default:
			trackEvent(manualEvent.eventName, eventList);
			break;
		}
	}

	@Override
	public void onAutomatedEventFired(Context context, String eventName, Map<String, String> params) {
		trackEvent(eventName, params);
	}
	
	@Override
	public void onActivityStarted(Context context) {
	}

	@Override
	public void onActivityEnded(Context context) {
		FlurryAgent.onEndSession(context);
		ViggleLog.d("FlurryAnalyticsManager", "Stopped flurry session for context: " + context.toString());
	}
	
	@Override
	public void onTrackError(String errorTag, String errorMessage, Throwable throwable) {
		FlurryAgent.onError(errorTag, errorMessage, throwable);
	}
	
	/**
	 * Builds a log-only string, for example "\"a\" --> \"1\"\t" for one entry. A null or empty map
	 * gives the text "null".
	 */
	private String paramsToString(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "null";
		}
		StringBuilder builder = new StringBuilder();
		
		Map.Entry<String, String> entry;
		for (Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator(); iter.hasNext();) {
			entry = iter.next();
			builder.append('"')
			.append(entry.getKey())
			.append("\" --> \"")
			.append(entry.getValue())
			.append('"');
			builder.append("\t");
		}
		
		return builder.toString();
	}
	
	private void trackEvent(String eventName, Map<String, String> eventList) {
		// A map with 11 or more entries is logged as an error along with its contents. The full
		// map is still passed to Flurry below.
		if (eventList != null && eventList.size() > 10) {
			ViggleLog.logError("FlurryAnalyticsManager", 
					"There are " + eventList.size() +
					" event parameters. " +
					"Flurry is going to strip the parameters if their are more than 10. " +
					"Parameters that are tracked: " + paramsToString(eventList));
		}
		FlurryAgent.logEvent(eventName, eventList);
		ViggleLog.d("FlurryAnalyticsManager", String.format("Logged analytics event: \"%s\" with parameters: %s", eventName, paramsToString(eventList)));
	}
}
