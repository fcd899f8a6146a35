package com.cydalor.viggle.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.cydalor.viggle.activity.social.Source;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.show.SubView;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.ViggleLog;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manager responsible for Krux analytics
 */
public enum KruxAnalyticsManager implements AnalyticsManager.OnTrackingEventFiredListener, KruxSegments {

    /**
     * Singleton instance
     */
    INSTANCE;

    /**
     * Class name for logging
     */
    private static final String TAG = "KruxAnalyticsManager";

    /**
     * Krux publisher id
     */
    private static final String KRUX_PUBLISHER_ID = "YOUR_KRUX_PUBLISHER_ID";

    /**
     * User attribute name under which user's Perk uuid is reported to Krux
     */
    private static final String PERK_USER_UUID_ATTRIBUTE_NAME = "perk_uuid";

    /**
     * Value reported for flag-like attributes
     */
    private static final String ATTRIBUTE_VALUE_YES = "yes";

    /**
     * Page name to report to Krux.
     * It should be same for all tracking events
     */
    private static final String VIGGLE_APP_PAGE_URL = "viggle_app";

    /**
     * Time in milliseconds when Krux event should be tracked after Krux initialization
     */
    private static final long TIME_WHEN_KRUX_EVENT_SHOULD_BE_TRACKED_AFTER_INITIALIZATION = 60000;

    /**
     * Social share type values
     */
    private static final String SOCIAL_SHARE_TYPE_FACEBOOK = "facebook";
    private static final String SOCIAL_SHARE_TYPE_EMAIL = "email";
    private static final String SOCIAL_SHARE_TYPE_TWITTER = "twitter";

    /**
     * Enum for managing events tracked by Krux
     */
    private enum TrackingEvent {
        /**
         * Interact events
         */
        OPEN,
        LOGGED_IN,
        /**
         * Main show page events
         */
        TV_CHECK_IN,
        SHOW_FAVORITE,
        SHOW_REMINDER,
        VIGGLE_LIVE_PLAY,
        VIGGLE_FOOTBALL_PLAY,
        /**
         * vGame page events
         */
        MYGUY_PLAY,
        VAPP_GAME_PLAY,
        /**
         * Ad complete event
         */
        AD_COMPLETE,
        SOCIAL_SHARE,
    }

    /**
     * Show page's attributes suffixes.
     * It should be added to TrackingEvent when creating Krux attribute name
     */
    private static final String SHOW_PAGE_ATTRIBUTE_SUFFIX_NETWORK = "network";
    private static final String SHOW_PAGE_ATTRIBUTE_SUFFIX_GENRE = "genre";
    private static final String SHOW_PAGE_ATTRIBUTE_SUFFIX_TITLE = "title";

    /**
     * Ad attributes suffixes.
     * It should be added to TrackingEvent when creating Krux ad's attribute name
     */
    private static final String AD_COMPLETE_ATTRIBUTE_SUFFIX_ENGAGEMENT_TYPE = "engagement_type";

    /**
     * Social share attributes suffix
     */
    private static final String SOCIAL_SHARE_ATTRIBUTE_SUFFIX_SOURCE = "source";
    private static final String SOCIAL_SHARE_ATTRIBUTE_SUFFIX_TYPE = "type";

    /**
     * Null until Krux reports segments, and set back to null whenever it reports none.
     */
    private List<String> mKruxSegments = null;

    /**
     * Time when Krux was initialized. Events fired within 60 seconds after initialization
     * are delayed until that time has passed.
     */
    private long mTimeWhenKruxInitialized = System.currentTimeMillis();

    /**
     * Can return null, so callers must check before reading segments.
     */
    public List<String> getSegments() {
        return mKruxSegments;
    }

    /**
     * Initializes {@linkplain KruxEventAggregator} with given parameters and registers itself as a listener of tracking events
     * @param applicationContext Application context to be used for Krux initialization
     * @param analyticsManager AnalyticsManager to register as a listener
     */
    void initialize(Context applicationContext, AnalyticsManager analyticsManager) {
        KruxEventAggregator.initialize(applicationContext,
                KRUX_PUBLISHER_ID,
                this,
                Constants.BuildMode.PROD != Constants.BUILD_MODE); //Only disable debug mode for production app
        analyticsManager.registerOnTrackingEventFiredListener(this);
        // Restarts the 60-second delay window from the moment Krux is initialized rather than from
        // when this enum was created.
        mTimeWhenKruxInitialized = System.currentTimeMillis();
    }

    @Override
    public void onManualEventFired(Context context, AnalyticsManager.ManualTrackingEvent event, Map<String, String> eventParams) {
        switch (event) {
            case EVENT_APPLICATION_LAUNCH: {
                Bundle pageAttributes = new Bundle();
                // The attribute name is the lower-cased event name, here "open", with the value
                // "yes".
                pageAttributes.putString(TrackingEvent.OPEN.name().toLowerCase(Locale.ENGLISH), ATTRIBUTE_VALUE_YES);
                // Launch is always sent without user attributes, even when a user UUID exists.
                trackEvent(pageAttributes, null);
                break;
            }
            case EVENT_REGISTRATION_COMPLETED:
            case EVENT_EMAIL_LOGIN_SUCCESSFUL:
            case EVENT_FACEBOOK_LOGIN_SUCCESSFUL: {
                Bundle pageAttributes = new Bundle();
                pageAttributes.putString(TrackingEvent.LOGGED_IN.name().toLowerCase(Locale.ENGLISH), ATTRIBUTE_VALUE_YES);
                // getUserAttributes returns null when no UUID is stored, and the event is then
                // sent without user attributes.
                trackEvent(pageAttributes, getUserAttributes(context));
                break;
            }
            case EVENT_CHECKIN_COMPLETED: {
                // eventParams must be non-null for this event.
                String checkInTypeString = eventParams.get("checkin_type");
                if (TextUtils.isEmpty(checkInTypeString)) {
                    ViggleLog.logError(TAG, "Checkin type is not available for checkin complete event");
                    break;
                }
                try {
                    // valueOf needs the exact constant name. Unknown names throw and are logged by
                    // the catch below.
                    AnalyticsManager.CheckinType checkinType = AnalyticsManager.CheckinType.valueOf(checkInTypeString);
                    Bundle pageAttributes;
                    // Only TV and STREAMING check-ins are sent to Krux. Other check-in types are
                    // dropped without logging.
                    switch (checkinType) {
                        case TV:
                        case STREAMING:
                            pageAttributes = getTVAttributes(TrackingEvent.TV_CHECK_IN, eventParams);
                            trackEvent(pageAttributes, getUserAttributes(context));
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    ViggleLog.logError(TAG, "Checkin type '" + checkInTypeString + "'is not available for checkin complete event");
                }
                break;
            }
            case EVENT_AD_FINISHED: {
                trackEvent(getAdAttributes(eventParams), getUserAttributes(context));
                break;
            }
        }
    }

    @Override
    public void onAutomatedEventFired(Context context, String eventName, Map<String, String> eventParams) {
        Bundle pageAttributes = null;
        switch (eventName) {
            case "Show.Like": {
                pageAttributes = getTVAttributes(TrackingEvent.SHOW_FAVORITE, eventParams);
                break;
            }
            case "Show.Reminder.Set": {
                pageAttributes = getTVAttributes(TrackingEvent.SHOW_REMINDER, eventParams);
                break;
            }
            case "Show.CustomLink.Open":
            case "GamesCenter.Game.Open": {
                String gameType = eventParams.get("custom_link_sub_type");
                if (TextUtils.isEmpty(gameType)) {
                    ViggleLog.logError(TAG, "Custom link sub type is not provided.");
                    break;
                }
                // Sub type values are matched to SubView.Type constant names after upper-casing,
                // so "quiz" becomes QUIZ. Any constant not listed below leaves pageAttributes null
                // and sends nothing.
                SubView.Type gameSubVieType = SubView.Type.valueOf(gameType.toUpperCase(Locale.ENGLISH));
                switch (gameSubVieType) {
                    case VIGGLE_LIVE:
                        pageAttributes = getViggleLiveAttributes(eventParams);
                        break;
                    case STREAK:
                    case QUIZ:
                    case BACHELORETTE:
                    case POLL:
                    case PICKEM:
                    case WORDSCRAMBLE:
                    case QUEST_BLUE:
                    case QUEST_GREEN:
                    case QUEST_ORANGE:
                    case QUEST_PEACH:
                    case QUEST_RED:
                    case TRIVIA:
                    case OTHER:
                        // Game events report the sub type itself as the game title.
                        pageAttributes = getGameAttributes(eventParams);
                        break;
                }
                break;
            }
            case "Share.Email": {
                pageAttributes = new Bundle();
                pageAttributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE, SOCIAL_SHARE_ATTRIBUTE_SUFFIX_TYPE),
                        SOCIAL_SHARE_TYPE_EMAIL);
                // Email shares always report TELL_YOUR_FRIEND_SHARE as the source, whatever the
                // event parameters hold.
                pageAttributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE, SOCIAL_SHARE_ATTRIBUTE_SUFFIX_SOURCE),
                        Source.TELL_YOUR_FRIEND_SHARE.name());
                break;
            }
            case "Share.Submit":
                Bundle attributes = getSocialShareAttributes(eventParams);
                String socialShareFacebookEnabled = eventParams.get("social_share_facebook_enabled");
                // Boolean.valueOf is true only for "true" in any case, so any other value skips
                // Facebook. Facebook and Twitter can both be sent from one submit, each as its own
                // page view.
                if (!TextUtils.isEmpty(socialShareFacebookEnabled) && Boolean.valueOf(socialShareFacebookEnabled)) {
                    //A separate event is tracked for each social network
                    Bundle facebookAttributes = new Bundle();
                    facebookAttributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE, SOCIAL_SHARE_ATTRIBUTE_SUFFIX_TYPE),
                            SOCIAL_SHARE_TYPE_FACEBOOK);
                    // The shared bundle holds only the source and show-title keys, so copying it
                    // cannot overwrite the share type set above.
                    facebookAttributes.putAll(attributes);
                    trackEvent(facebookAttributes, getUserAttributes(context));
                }
                String socialShareTwitterEnabled = eventParams.get("social_share_twitter_enabled");
                if (!TextUtils.isEmpty(socialShareTwitterEnabled) && Boolean.valueOf(socialShareTwitterEnabled)) {
                    //A separate event is tracked for each social network
                    Bundle twitterAttributes = new Bundle();
                    twitterAttributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE, SOCIAL_SHARE_ATTRIBUTE_SUFFIX_TYPE),
                            SOCIAL_SHARE_TYPE_TWITTER);
                    twitterAttributes.putAll(attributes);
                    trackEvent(twitterAttributes, getUserAttributes(context));
                }
                break;
        }

        // Share.Submit sends its own events and leaves pageAttributes null, so nothing is sent
        // twice here. Cases that found no usable parameters also leave it null and send nothing.
        if (pageAttributes != null) {
            trackEvent(pageAttributes, getUserAttributes(context));
        }
    }

    @Override
    public void onTrackError(String errorId, String description, Throwable throwable) {

    }


    @Override
    public void getSegments(String segmentIds) {
        ViggleLog.d(TAG, "List of segments available from Krux: " + segmentIds);
        if (!TextUtils.isEmpty(segmentIds)) {
            // Splits a comma-separated id list, so "a,b,c" gives three entries. Parts are not
            // trimmed, and String.split drops trailing empty parts. The ArrayList copy makes the
            // list modifiable.
            mKruxSegments = new ArrayList<>(Arrays.asList(segmentIds.split(",")));
        } else {
            mKruxSegments = null;
        }
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as page attributes for an ad complete event
     * @param eventParams attributes and their values
     * @return prepare attributes
     */
    private Bundle getAdAttributes(Map<String, String> eventParams) {
        Bundle pageAttributes = new Bundle();
        // Reported under "ad_complete_engagement_type". With no ad type, the event still goes out
        // with an empty page bundle.
        String engagementType = eventParams.get("ad_type");
        if (!TextUtils.isEmpty(engagementType)) {
            pageAttributes.putString(getPageAttributeName(TrackingEvent.AD_COMPLETE, AD_COMPLETE_ATTRIBUTE_SUFFIX_ENGAGEMENT_TYPE),
                    engagementType);
        } else {
            ViggleLog.logError(TAG, "Ad engagement type is not available for tracking.");
        }
        return pageAttributes;
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as page attributes for Game event (Relevant to Vgame only)
     * @param eventParams attributes and their values
     * @return prepare attributes
     */
    private Bundle getGameAttributes(Map<String, String> eventParams) {
        Bundle attributes = new Bundle();
        // Reported under "vapp_game_play_title".
        String title = eventParams.get("custom_link_sub_type");
        if (!TextUtils.isEmpty(title)) {
            attributes.putString(getPageAttributeName(TrackingEvent.VAPP_GAME_PLAY, SHOW_PAGE_ATTRIBUTE_SUFFIX_TITLE), title);
        } else {
            ViggleLog.logError(TAG, "Game title is not available for tracking.");
        }
        return attributes;
    }

    /**
     * Creates a Krux attribute name by combining tracking event and attribute suffix
     * @param event tracking event to add to attribute name
     * @param attributeSuffix attribute suffix to add to attribute name
     * @return attribute name
     */
    private String getPageAttributeName(TrackingEvent event, String attributeSuffix) {
        // Example: TV_CHECK_IN with the suffix "title" gives "tv_check_in_title". Locale.ENGLISH
        // keeps lower-casing the same whatever the device locale.
        return event.name().toLowerCase(Locale.ENGLISH)
                + "_" + attributeSuffix.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as page attributes for social share event
     * @param eventParams attributes and their values
     * @return prepare attributes
     */
    private Bundle getSocialShareAttributes(Map<String, String> eventParams) {
        Bundle attributes = new Bundle();
        String source = eventParams.get("referrer");
        if (!TextUtils.isEmpty(source)) {
            attributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE, SOCIAL_SHARE_ATTRIBUTE_SUFFIX_SOURCE)
                    , source);
        }
        String showTitle = eventParams.get("show_title");
        if (!TextUtils.isEmpty(showTitle)) {
            // The suffix is passed as a literal here, giving the key "social_share_show_title".
            attributes.putString(getPageAttributeName(TrackingEvent.SOCIAL_SHARE,
                    "show_title"), showTitle);
        }
        return attributes;
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as page attributes for TV events
     * @param tvEvent TV event {@linkplain TrackingEvent}
     * @param eventParams attributes and their values
     * @return prepare attributes
     */
    private Bundle getTVAttributes(TrackingEvent tvEvent, Map<String, String> eventParams) {
        // Keys are prefixed with the given event, so the same show fields land under different
        // names per event, such as "show_favorite_genre". A missing title is logged, while a
        // missing network or genre is left out without logging.
        Bundle attributes = new Bundle();
        String title = eventParams.get("show_title");
        if (!TextUtils.isEmpty(title)) {
            attributes.putString(getPageAttributeName(tvEvent, SHOW_PAGE_ATTRIBUTE_SUFFIX_TITLE), title);
        } else {
            ViggleLog.logError(TAG, "Show title is not available for tracking.");
        }
        String network = eventParams.get("show_network");
        if (!TextUtils.isEmpty(network)) {
            attributes.putString(getPageAttributeName(tvEvent, SHOW_PAGE_ATTRIBUTE_SUFFIX_NETWORK), network);
        }
        String genre = eventParams.get("show_genre");
        if (!TextUtils.isEmpty(genre)) {
            attributes.putString(getPageAttributeName(tvEvent, SHOW_PAGE_ATTRIBUTE_SUFFIX_GENRE), genre);
        }
        return attributes;
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as user attributes for any event
     * @param context Context used to access user's uuid from PerkUserController
     * @return prepare attributes, or null when user's uuid is not available
     */
    private Bundle getUserAttributes(Context context) {
        Bundle userAttributes;
        // An empty UUID yields null rather than an empty bundle, so the event carries no user
        // attributes at all.
        String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(context);
        if (TextUtils.isEmpty(perkUserUUID)) {
            ViggleLog.logError(TAG, "User UUID is not available while tracking Krux event.");
            return null;
        }
        userAttributes = new Bundle();
        userAttributes.putString(PERK_USER_UUID_ATTRIBUTE_NAME, perkUserUUID);
        return userAttributes;
    }

    /**
     * Creates and returns {@linkplain Bundle} that will be used as page attributes for Viggle Live
     * @param eventParams attributes and their values
     * @return prepare attributes
     */
    private Bundle getViggleLiveAttributes(Map<String, String> eventParams) {
        Bundle attributes = new Bundle();
        String title = eventParams.get("show_title");
        if (!TextUtils.isEmpty(title)) {
            attributes.putString(getPageAttributeName(TrackingEvent.VIGGLE_LIVE_PLAY, SHOW_PAGE_ATTRIBUTE_SUFFIX_TITLE), title);
        } else {
            ViggleLog.logError(TAG, "Show title is not available for tracking.");
        }
        return attributes;
    }

    /**
     * Tracks an event with given page and user attributes
     * @param pageAttributes Attributes associated with a page on which event occurred
     * @param userAttributes Attributes associated with a user who fired an event
     */
    private void trackEvent(final Bundle pageAttributes, final Bundle userAttributes) {
        // Events at or after 60000 ms since initialization go straight to Krux, and earlier ones
        // are deferred below. The attribute bundles are held by reference until they are sent.
        long timeSinceKruxInitialized = System.currentTimeMillis() - mTimeWhenKruxInitialized;
        if (timeSinceKruxInitialized < TIME_WHEN_KRUX_EVENT_SHOULD_BE_TRACKED_AFTER_INITIALIZATION) {
            long timeToWaitBeforeTrackingEvent = TIME_WHEN_KRUX_EVENT_SHOULD_BE_TRACKED_AFTER_INITIALIZATION - timeSinceKruxInitialized;
            // The interval equals the whole wait, so onTick runs only at the start and onFinish
            // sends the event once the 60-second window after initialization has passed. Example:
            // an event fired 15000 ms after initialization waits 45000 ms. Each early event gets
            // its own timer, and every timer ends at the same deadline, so early events all go out
            // close to the same moment. CountDownTimer delivers its callbacks through a Handler on
            // the thread that creates it, which needs a Looper.
            new CountDownTimer(timeToWaitBeforeTrackingEvent, timeToWaitBeforeTrackingEvent) {
                @Override
                public void onTick(long millisRemaining) {
                    //do nothing
                }

                @Override
                public void onFinish() {
                    KruxEventAggregator.trackPageView(VIGGLE_APP_PAGE_URL, pageAttributes, userAttributes);
                }
            }.start();
        } else {
            KruxEventAggregator.trackPageView(VIGGLE_APP_PAGE_URL, pageAttributes, userAttributes);
        }
    }

    @Override
    public void onActivityStarted(Context activityContext) {

    }

    @Override
    public void onActivityEnded(Context activityContext) {

    }
}
