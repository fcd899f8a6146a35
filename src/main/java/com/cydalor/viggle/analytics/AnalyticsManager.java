package com.cydalor.viggle.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.ViggleLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all tracking logic for our application. This includes both automatically tracking events specified via the analytics map
 * and manually firing events as the need arises.
 *
 */
public class AnalyticsManager {

	/*
	 * Keys used to read the automated tracking rules from the analytics map.
	 */
	private static final String EVENT_TRACKING_KEY_NAME = "keyName";
	private static final String EVENT_TRACKING_TRACK_NAME = "trackName";
	private static final String EVENT_TRACKING_TRACKS = "tracks";
	private static final String EVENT_TRACKING_COMPARISONS = "comparisons";
	private static final String EVENT_TRACKING_COMPARISON_KEY = "key";
	private static final String EVENT_TRACKING_COMPARISON_TYPE = "comparisonType";
	private static final String EVENT_TRACKING_COMPARISON_VALUE = "value";

	public static final String TRACKING_KEY_BUTTON_STATE = "button_state";
	public static final String TRACKING_KEY_SCREEN_TYPE = "screen_type";
	public static final String TRACKING_KEY_DATE = "date";
	public static final String TRACKING_KEY_TYPE = "type";
	public static final String TRACKING_KEY_CHECKIN_TYPE = "checkin_type";
	public static final String TRACKING_KEY_PROVIDER_NAME = "provider_name";
	public static final String TRACKING_KEY_PROVIDER_ID = "provider_id";
	public static final String TRACKING_KEY_SHOW_TMS_ID = "show_tms_id";
	public static final String TRACKING_KEY_SHOW_TITLE = "show_title";
	public static final String TRACKING_KEY_REASON = "reason";
	public static final String TRACKING_KEY_TITLE_TEXT = "title_text";
	public static final String TRACKING_KEY_NOTIFICATION_PAYLOAD = "notification_payload";
	public static final String TRACKING_KEY_SHOW_TMS_IDS = "show_tms_ids";
	public static final String TRACKING_KEY_SHOW_CONNECTOR_ID = "show_connector_id";
	public static final String TRACKING_KEY_IS_MANUAL_CHECKIN = "is_manual_checkin";
	public static final String TRACKING_KEY_PREFERENCE_KEY = "pref_key";
	public static final String TRACKING_KEY_PREFERENCE_VALUE = "pref_value";
	public static final String TRACKING_KEY_ACTION = "action";
	public static final String TRACKING_KEY_USER_GUID = "user_guid";
	public static final String TRACKING_KEY_LIST_ITEM_NAME = "list_item_name";
	public static final String TRACKING_KEY_LIST_POSITION = "list_position";
	public static final String TRACKING_KEY_REFERRER = "referrer";
	public static final String TRACKING_KEY_SHOW_GENRE = "show_genre";
	public static final String TRACKING_KEY_SHOW_NETWORK = "show_network";
	public static final String TRACKING_KEY_REWARD_ID = "reward_id";
	public static final String TRACKING_KEY_AD_ID = "ad_id";
	public static final String TRACKING_KEY_TAB_TAG = "tab_tag";
	public static final String TRACKING_KEY_AD_PRIMARY = "ad_primary";
	public static final String TRACKING_KEY_AD_TYPE = "ad_type";
	public static final String TRACKING_KEY_AD_FAILURE_REASON = "ad_failure_reason";
	public static final String TRACKING_KEY_CUSTOM_LINK_SUB_TYPE = "custom_link_sub_type";
	public static final String TRACKING_KEY_DIALOG_NAME = "dialog_name";
	public static final String TRACKING_KEY_LEADERBOARD_ID = "leaderboard_id";
	public static final String TRACKING_KEY_OFFER_WALL_PARTNER = "offer_wall_partner";
	public static final String TRACKING_KEY_AD_UNIT = "ad_unit";
	public static final String TRACKING_KEY_BACK_PRESS_EVENT_TYPE = "back_press_event";
	public static final String TRACKING_KEY_IS_SELECTED = "selected";
	public static final String TRACKING_KEY_SOCIAL_SHARE_FACEBOOK_ENABLED = "social_share_facebook_enabled";
	public static final String TRACKING_KEY_SOCIAL_SHARE_TWITTER_ENABLED = "social_share_twitter_enabled";

	public static final String TRACKING_ERROR_ID_INVALID_PERK_RESPONSE = "invalid_perk_response";

	//Events fired manually through trackManualEvent
	public enum ManualTrackingEvent{
		EVENT_APPLICATION_LAUNCH("Application.Launch"),
		EVENT_APPLICATION_OPEN("Application.Open"),
		EVENT_APPLICATION_CLOSE("Application.Close"),
		EVENT_INSTALL_COMPLETED("Installed"),
		EVENT_REGISTRATION_COMPLETED("RegistrationCompleted"),
		EVENT_NAVIGATION_DRAWER_OPENED("NavigationDrawer.Opened"),
		EVENT_NAVIGATION_DRAWER_CLOSED("NavigationDrawer.Closed"),
		EVENT_NOTIFICATION_FIRED("Notification.Fired"),
		EVENT_MESSAGE_CENTER_NOTIFICATION_DELETED("MessageCenter.Notification.Deleted"),
		EVENT_MESSAGE_CENTER_NOTIFICATIONS_SELECT_ALL("MessageCenter.Notification.SelectAll"),
		EVENT_MESSAGE_CENTER_NOTIFICATION_MARK_AS_READ("MessageCenter.Notification.MarkAsRead"),
		EVENT_EMAIL_LOGIN_SUCCESSFUL("Login.Success.Email"),
		EVENT_FACEBOOK_LOGIN_SUCCESSFUL("Login.Success.Facebook"),
		EVENT_VAPP_MESSAGE_FIRED("Vapp.Message.Fired"),
		EVENT_BONUS_ITEM_SHOWN("FeaturedShow.CarouselItem.Display"),
		EVENT_CHECKIN_INITIATED("Checkin.Initiated"),
		EVENT_CHECKIN_TYPE_SELECTED("Checkin.Type.Selected"),
		EVENT_CHECKIN_STARTED("Checkin.Started"),
		EVENT_CHECKIN_MATCH_FOUND("Checkin.Match.Found"),
		EVENT_CHECKIN_MATCH_NOT_FOUND("Checkin.Match.Not.Found"),
		EVENT_CHECKIN_COMPLETED("Checkin.Completed"),
		EVENT_CHECKIN_FAILED("Checkin.Failed"),
		EVENT_AD_DOWNLOADED("Ad.Downloaded"),
		EVENT_AD_DOWNLOAD_FAILED("Ad.Download.Failed"),
		EVENT_AD_VIEWED("Ad.Viewed"),
		EVENT_AD_CLICKED("Ad.Clicked"),
		EVENT_AD_STARTED("Ad.Started"),
		EVENT_AD_START_FAILED("Ad.Start.Failed"),
		EVENT_AD_FINISHED("Ad.Finished"),
		EVENT_AD_PLAY_CANCELLED("Ad.Aborted"),
		EVENT_AD_PLAY_ERROR("Ad.Play.Error"),
		EVENT_PERK_FB_LIKE_DIALOG_OPENED("Perk.Facebook.Like.Dialog.Opened"),
		EVENT_PERK_FB_LIKE_DIALOG_CLOSED("Perk.Facebook.Like.Dialog.Closed"),
		EVENT_PERK_FB_LIKE_BUTTON_CLICKED("Perk.Facebook.Like.Button.Clicked"),
		EVENT_PERK_FB_LIKED("Perk.Facebook.Liked"),
		EVENT_CUSTOM_REMINDER_SHOWN("Show.Custom.Reminder.Shown"),
		EVENT_OFFER_WALL_OPENED("OfferWall.Opened"),
		EVENT_OFFER_WALL_CLOSED("OfferWall.Closed"),
		EVENT_OFFER_WALL_LOAD_ERROR("OfferWall.Load.Error"),
		EVENT_USER_INFO_UPDATE_DIALOG_OPENED("Perk.User.Info.Update.Dialog.Opened"),
		EVENT_USER_INFO_UPDATE_DIALOG_CLOSED("Perk.User.Info.Update.Dialog.Closed"),
		EVENT_USER_INFO_UPDATED("Perk.User.Info.Updated");

		public String eventName = null;

		ManualTrackingEvent(String eventName){
			this.eventName = eventName;
		}
	}

	public interface OnTrackingEventFiredListener{
		public abstract void onActivityStarted(Context caller);
		public abstract void onActivityEnded(Context caller);
		public abstract void onTrackError(String errorId, String description, Throwable error);
		public abstract void onManualEventFired(Context caller, ManualTrackingEvent event, Map<String, String> map);
		public abstract void onAutomatedEventFired(Context caller, String eventTrackingId, Map<String, String> map);
	}

	public static enum CheckinType{
		TV,
		STREAMING
	}

	public static enum Referrer{
		//Default Viggle Referrer Value
		NONE,
		//Show Screens consistent Referrer Values
		CHECK_IN_SHOW,
		BONUS_SHOWS,
		HOT_NOW_SHOWS,
		SEARCHED_SHOWS,
		HOME,
		CHECKED_IN_SHOWS,
		FANNED_SHOWS,
		REMINDER_SHOWS,
		SHOW_PAGE_CHECK_IN_HISTORY,
		//Round Chiclet Referrer Value
		CHICLET,
		//Countdown notification Referrer Value
		COUNTDOWN_NOTIFICATION,
		//Generic Referrer Values
		EXTERNAL_ACTION
	}

	//Singleton instance of AnalyticsManager
	private static AnalyticsManager sAnalyticsManager;

	//Preferences elements
	private static final String PREFERENCES_KEY_TRACKING_TYPE = "tracking_type";

	//DEBUG Variables
    private final static String TAG = "AnalyticsManager";

    //Static Constant element(s)
	private static final String AUTOMATED_EVENT_MAP_KEY = "automaticTracking";

	//Instance variables
	private TrackingType mTrackingType = TrackingType.NONE;
	/**
	 * Analytics map keyName to automated tracking event id's
	 */
	private Map<String, List<AnalyticsMapRule>> mAutomatedEventTrackingMap = null;
	/**
	 * List of registered listener's
	 */
	private List<OnTrackingEventFiredListener> mOnTrackingEventFiredListeners = null;

	//Private constructor
	private AnalyticsManager(final Context context){

		//Tracking type from preferences, falling back to build mode
		mTrackingType = getTrackingType(context);

		// The rules are loaded once here. Changing the analytics map later has no effect until the
		// instance is cleared and rebuilt.
		createTrackingMap(context);

		// The analytics managers are created only under this package name. Under any other package
		// nothing is set up here, so events reach only listeners registered elsewhere.
		if ("com.cydalor.viggle".equals(context.getPackageName())) {
			//Instantiate and register analytics manager listener(s)
			new FlurryAnalyticsManager(this);
			new ApsalarAnalyticsManager(context, this);

			KruxAnalyticsManager.INSTANCE.initialize(context.getApplicationContext(), this);
			PerkalyticsManager.INSTANCE.initialize(this);
		}
	}

	/**
	 * Static accessor for singleton.
	 */
	public static AnalyticsManager getInstance(final Context context){
		// The first caller's context builds the instance, and contexts passed on later calls are
		// ignored.
		if(sAnalyticsManager == null){
			sAnalyticsManager = new AnalyticsManager(context);
		}

		return sAnalyticsManager;
	}

	/**
	 * Registers a listener for tracking event reporting
	 */
	public void registerOnTrackingEventFiredListener(final OnTrackingEventFiredListener listener){
		//Create tracking listener list
		if(mOnTrackingEventFiredListeners == null){
			// Registration does not check for duplicates, so a listener added twice is notified
			// twice per event.
			mOnTrackingEventFiredListeners = new ArrayList<OnTrackingEventFiredListener>();
		}

		//Add the listener
		mOnTrackingEventFiredListeners.add(listener);
	}

	/**
	 * Used to indicate that activity has started
	 */
	public void trackActivityStarted(final Context context){
		if(mOnTrackingEventFiredListeners != null){
			for(OnTrackingEventFiredListener listener : mOnTrackingEventFiredListeners){
				listener.onActivityStarted(context);
			}
		}
	}

	/**
	 * Used to indicate that activity has ended
	 */
	public void trackActivityEnded(final Context context){
		if(mOnTrackingEventFiredListeners != null){
			for(OnTrackingEventFiredListener listener : mOnTrackingEventFiredListeners){
				listener.onActivityEnded(context);
			}
		}
	}

	/**
	 * Used to indicate that event should be tracked using the Analytics Map
	 * @return true if the event was sent to the listeners
	 */
	public boolean trackAutomatedEvent(final String keyName, Map<String, String> map, final Context context){

		if(TextUtils.isEmpty(keyName)){
			return false;
		}

		// A non-null map passed in is modified and handed to the listeners as is.
		if(map == null){
			map = new HashMap<String, String>();
		}

		//Try to add the base parameters
		addBaseParameters(map, context);

		String eventTrackingId = null;

		// getTrackingEventId reads the map without a null check, so it is only called once the map
		// exists.
		if(mAutomatedEventTrackingMap != null){
			eventTrackingId = getTrackingEventId(keyName, map);
		}

		boolean isAutoTrackAvailable = false;

		//Determine which tracking statement to send in tracking event
		switch(mTrackingType){
			case ALL: {
				//Send every event, using the key name where no tracking id is mapped
				isAutoTrackAvailable = true;

				// In ALL mode unmapped or blank-mapped keys still go out, named by the key name
				// itself.
				if(StringUtils.isBlank(eventTrackingId)){
					eventTrackingId = keyName;
				}

				break;
			}
			case MAPPED: {
				//Only send key elements with events added in Analytics Map
				//Check for parameters in events
				if(!map.isEmpty()){
					//Look for valid tracking id
					if(!TextUtils.isEmpty(eventTrackingId)){
						//Valid event, send
						//Note: Leaf nodes and key nodes can produce same event, don't auto track if they match
						if(!eventTrackingId.equalsIgnoreCase(keyName)){
							isAutoTrackAvailable = true;
						}
					}
				}

				break;
			}
			case NONE:
			default: {
				//Do nothing
				break;
			}
		}

		if(isAutoTrackAvailable){
			if(mOnTrackingEventFiredListeners != null){
				for(OnTrackingEventFiredListener listener : mOnTrackingEventFiredListeners){
					listener.onAutomatedEventFired(context, eventTrackingId, map);
				}
			}
		}

		return isAutoTrackAvailable;
	}

	/**
	 * Used to indicate that event should be manually tracked, adding base paramters before tracking
	 * @return false if tracking type is NONE
	 */
	public boolean trackManualEvent(final ManualTrackingEvent event, Map<String, String> map, final Context context){

		// Only NONE blocks manual events. MAPPED and ALL both send every manual event.
		if(TrackingType.NONE == mTrackingType){
			return false;
		}

		if(map == null){
			map = new HashMap<String, String>();
		}

		//Try to add base parameters
		addBaseParameters(map, context);

		//Send Event
		if(mOnTrackingEventFiredListeners != null){
			for(OnTrackingEventFiredListener listener : mOnTrackingEventFiredListeners){
				listener.onManualEventFired(context, event, map);
			}
		}

		return true;
	}

	/**
	 * Used to report an error to the listeners
	 * @return false if an error id is given and tracking type is NONE
	 */
	public boolean trackError(final String errorId, final String description, final Throwable throwable){
		// An error with an empty id is still sent when tracking type is NONE.
		if(!TextUtils.isEmpty(errorId) && TrackingType.NONE == mTrackingType){
			return false;
		}

		//Send error(s)
		if(mOnTrackingEventFiredListeners != null){
			for(OnTrackingEventFiredListener listener : mOnTrackingEventFiredListeners){
				listener.onTrackError(errorId, description, throwable);
			}
		}

		return true;
	}

	/**
	 * This changes the caller's map in place. Callback values overwrite caller entries with the
	 * same key, and the user guid overwrites any user_guid passed in.
	 */
	private void addBaseParameters(Map<String, String> map, final Context context){
		//Add key variables
		if(context instanceof Activity && context instanceof TrackingUtils.EventParametersCallback){

			//Check if additional information exists
			final Map<String, String> callbackMap = ((TrackingUtils.EventParametersCallback) context).getAdditionalEventParameters(context);

			if(callbackMap != null && !callbackMap.isEmpty()){
				//Map setup, adding parameters
				map.putAll(callbackMap);
			}
		}

		//Get and send common elements without callback
		if(AuthenticationController.INSTANCE.isAuthenticationSessionValid(context)){
			//Add user guid
			map.put(TRACKING_KEY_USER_GUID, PerkUserController.INSTANCE.getPerkUserUUID(context));
		}

		//Dialog name is not sent with the event
		if(map.containsKey(TRACKING_KEY_DIALOG_NAME)){
			// Removed after the callback values are merged, so a dialog name is dropped whether
			// the caller or the activity supplied it.
			map.remove(TRACKING_KEY_DIALOG_NAME);
		}
	}

	/**
	 * Allows users to unregister an existing listener
	 */
	void unregisterOnTrackingEventFiredListener(final OnTrackingEventFiredListener listener){
		if(mOnTrackingEventFiredListeners == null){
			return;
		}

		// List.remove drops only the first occurrence of a listener registered more than once.
		mOnTrackingEventFiredListeners.remove(listener);
	}

	/**
	 * Cleans up static elements for testing
	 */
	@VisibleForTesting
	static void clearInstance(){

        //Clear singleton instance of Analytics map manager
		AnalyticsMapManager.clearInstance();
		// The map manager is cleared as well, so the next getInstance reloads the analytics map
		// instead of reusing the old one.
		sAnalyticsManager = null;
	}

	private void createTrackingMap(final Context context){
		final JSONObject analyticsMap = AnalyticsMapManager.getInstance(context).getAnalyticsMap();

		//Check objects before capturing
		if(analyticsMap == null){
			return;
		}

		try{
			// getJSONArray throws JSONException when the key is missing or is not an array. The
			// catch then logs it and the tracking map stays null.
			final JSONArray automatedEventArray = analyticsMap.getJSONArray(AUTOMATED_EVENT_MAP_KEY);

			//Check objects before iterating
			if(automatedEventArray == null || automatedEventArray.length() == 0){
				return;
			}

			//Array setup, iterate events adding to map
			mAutomatedEventTrackingMap = new HashMap<String, List<AnalyticsMapRule>>(automatedEventArray.length());

			for(int i = 0; i < automatedEventArray.length(); i++){

				final JSONObject json = automatedEventArray.optJSONObject(i);

				//Check event before addition
				if(json == null || !json.has(EVENT_TRACKING_KEY_NAME)){
					continue;
				}

				//Check if this event represents an automated tracking event
				if(json.has(EVENT_TRACKING_TRACK_NAME)){
					//If above exists, create a single map rule with nothing to filter
					createAndAddMapRuleFromTrackingObject(json);
				}else if(json.has(EVENT_TRACKING_TRACKS)){
					//If above exists, create multiple maps with rule sets determining which mapping to choose
					createAndAddMapRulesFromTrackingObjects(json);
				}

			}//end for(int i = 0; i < automatedEventArray.length(); i++)

		}catch(final JSONException je){
            ViggleLog.e(TAG, "Unable to retrieve automated event tracking map", je);
		}
	}

	private void createAndAddMapRuleFromTrackingObject(final JSONObject json){
		//Create element
		final AnalyticsMapRule rule = new AnalyticsMapRule();

		//Add member variables
		rule.trackName = json.optString(EVENT_TRACKING_TRACK_NAME);

		//Add track
		List<AnalyticsMapRule> ruleList = new ArrayList<AnalyticsMapRule>(1);
		ruleList.add(rule);

		// A later entry with the same keyName replaces this rule list.
		mAutomatedEventTrackingMap.put(json.optString(EVENT_TRACKING_KEY_NAME), ruleList);
	}

	private void createAndAddMapRulesFromTrackingObjects(final JSONObject jsonObject){
		final JSONArray array = jsonObject.optJSONArray(EVENT_TRACKING_TRACKS);

		final List<AnalyticsMapRule> ruleList = new ArrayList<AnalyticsMapRule>(1);

		for(int i = 0; i < array.length(); i++){

			final JSONObject json = array.optJSONObject(i);

			//Check object before adding
			if(json == null || !json.has(EVENT_TRACKING_TRACK_NAME)
					|| !json.has(EVENT_TRACKING_COMPARISONS) || !json.has(EVENT_TRACKING_COMPARISON_TYPE)){
				continue;
			}

			//Create comparisons list
			final List<AnalyticsMapRule.Entry<String, String>> comparisons = createComparisons(json.optJSONArray(EVENT_TRACKING_COMPARISONS));

			final AnalyticsMapRule rule = new AnalyticsMapRule();

			//Set base track information
			rule.trackName = json.optString(EVENT_TRACKING_TRACK_NAME);
			// The comparisonType text must equal a ComparisonType constant name exactly. Otherwise
			// valueOf throws IllegalArgumentException and this track entry is skipped.
			try{
				rule.comparisonType = AnalyticsMapRule.ComparisonType.valueOf(json.optString(EVENT_TRACKING_COMPARISON_TYPE));
			}catch(final IllegalArgumentException iae){
				ViggleLog.e(TAG, "Unknown comparison type in automated event tracking map", iae);
				continue;
			}
			rule.comparisions = comparisons;

			ruleList.add(rule);
		}

		// If every track entry was skipped, an empty list is stored, and getTrackingEventId treats
		// that key as unmapped. A later entry with the same keyName replaces an earlier one.
		mAutomatedEventTrackingMap.put(jsonObject.optString(EVENT_TRACKING_KEY_NAME), ruleList);
	}

	private List<AnalyticsMapRule.Entry<String, String>> createComparisons(final JSONArray array){
		final int arraySize = array.length();
		final List<AnalyticsMapRule.Entry<String, String>> comparisons = new ArrayList<AnalyticsMapRule.Entry<String, String>>(arraySize);

		for(int i = 0; i < arraySize; i++){
			final JSONObject object = array.optJSONObject(i);

			//Check that comparison is valid
			if(object == null || !object.has(EVENT_TRACKING_COMPARISON_KEY)
					|| !object.has(EVENT_TRACKING_COMPARISON_VALUE)){
				continue;
			}

			// optString turns non-string JSON values into text, so a comparison value of 3 is
			// matched against the string "3".
			comparisons.add(new AnalyticsMapRule.Entry<String, String>(object.optString(EVENT_TRACKING_COMPARISON_KEY), object.optString(EVENT_TRACKING_COMPARISON_VALUE)));
		}

		return comparisons;
	}

	private TrackingType getTrackingType(final Context context){

		//Load default preferences
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		//Check to see if trackingType had been previously set by program
		if(preferences.contains(PREFERENCES_KEY_TRACKING_TYPE)){
			// The int default is never used because the key's presence was checked above.
			// fromIntValue decides how a stored int maps to a TrackingType.
			return TrackingType.fromIntValue(preferences.getInt(PREFERENCES_KEY_TRACKING_TYPE, TrackingType.NONE.intValue));
		}else{
			//If none, return value setup for build type
			switch (Constants.BUILD_MODE) {
				case PROD:
				case PROD_WITH_LOGS:
				case QE:
					return TrackingType.MAPPED;
				case DEV:
					return TrackingType.ALL;
				default:
					return TrackingType.NONE;
			}

		}
	}

	@VisibleForTesting
	TrackingType getTrackingType(){
		return mTrackingType;
	}

	@VisibleForTesting
	boolean hasValidAutomatedEventTrackingMap(){
		return mAutomatedEventTrackingMap != null && !mAutomatedEventTrackingMap.isEmpty();
	}

	@VisibleForTesting
	void setTrackingType(final TrackingType trackingType){
		this.mTrackingType = trackingType;
	}

	/**
	 * @return the tracking name of the first matching rule, or null if none matches
	 */
	@VisibleForTesting
	String getTrackingEventId(final String keyName, final Map<String, String> map){
		final List<AnalyticsMapRule> trackingList = mAutomatedEventTrackingMap.get(keyName);

		if(trackingList == null || trackingList.isEmpty()){
			return null;
		}

		//Next check if this is a split tracking key, if so find proper tracking event
		for(AnalyticsMapRule element : trackingList){
			//Skip checking for matching parameters if valid split criteria doesn't exist
			if(!element.shouldCompareTrackingParameters() || isMatchingComparisonCriteria(map, element)){
				return element.trackName;
			}
		}

		return null;
	}

	private boolean isMatchingComparisonCriteria(final Map<String, String> map, final AnalyticsMapRule rule){
		boolean isEntryMatch = false;

		for(AnalyticsMapRule.Entry<String, String> association : rule.comparisions){
			//Compare values for criteria match
			isEntryMatch = association.value != null && association.value.equals(map.get(association.key));

			// Each entry's result is applied as soon as it is known. AND stops at the first
			// mismatch and OR stops at the first match. For example, with comparisons
			// {screen_type=home, type=tv} and a map of {screen_type=home, type=radio}, AND fails
			// on the second entry and OR succeeds on the first.
			switch(rule.comparisonType){
				case AND:{

					if(!isEntryMatch){
						//Does not match and are on and type, criteria failure
						return false;
					}

					break;
				}
				case OR:{

					if(isEntryMatch){
						//First match on an or type, criteria met
						return true;
					}

					break;
				}
			}
		}

		//No early result, decide by comparison type
		switch(rule.comparisonType){
			case AND:
			case NONE:
				return true;
			case OR:
				return false;
			default:
				// Reached only by a ComparisonType constant added without a case here. Such a rule
				// passes.
				ViggleLog.w(TAG, "An additional comparison criteria is added and not handled in isMatchingComparisonCriteria");
				return true;
		}
	}
}
