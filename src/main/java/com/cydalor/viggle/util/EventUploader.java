/*
 * Builds analytics events for ad engagement, errors, social actions and show reminders, and sends
 * each one as JSON to a server endpoint taken from BootstrapUtil. Each public entry point hands a
 * UserListener to UserManager, and only onUserAvailable builds an EventModel from a fresh id and
 * the user's guid; userUnavailable is empty, so without a user nothing is sent. postEvent then
 * turns the model into JSON with Gson and passes it to ReliablePoster inside an ApiRequest. Social
 * share posts are debounced through two static fields that every call shares.
 */
package com.cydalor.viggle.util;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controller.GcmController;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.EventModel;
import com.cydalor.viggle.model.JsonHashMap;
import com.cydalor.viggle.model.User;
import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class EventUploader
{
    public static String TAG = "EventUploader";

    /**
     * postSocialEvent maps each of these codes to an event type, a network, a targeted flag and an
     * endpoint URL.
     */
    public enum SocialEventCode
    {
        SOCIAL_EVENT_CODE_FACEBOOK_LOGIN,
        SOCIAL_EVENT_CODE_TWITTER_LOGIN,
        SOCIAL_EVENT_CODE_FACEBOOK_POST,
        SOCIAL_EVENT_CODE_TWITTER_POST,
        SOCIAL_EVENT_CODE_FACEBOOK_PERSONAL_INVITE,
        SOCIAL_EVENT_CODE_FACEBOOK_WALL_INVITE,
        SOCIAL_EVENT_CODE_TWITTER_INVITE,
        SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_CHECKIN,
        SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_REWARD,
        SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_LIKE,
        SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_PLAY,
        SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_PLANS_TO_WATCH
    }

    /**
     * Gives every event model a new random UUID string in lower case.
     */
    private static String generateUUID()
    {
        return StringUtils.lowerCase(UUID.randomUUID().toString());
    }

    /**
     * The whole JSON body goes in as the single request parameter "event", and delivery is left to
     * ReliablePoster.
     */
    private static void sendURLReliably(String requestUrl, String postPayload)
    {
        ApiRequest request = new ApiRequest();
        request.setRequestUrl(requestUrl);
        request.getParams().put("event", postPayload);
        ReliablePoster.sendRequest(request);
    }

    private static void postEvent(EventModel eventModel, String requestURL)
    {
        // Asks the GCM controller for the token with the app context before each post; the payload
        // below is built from eventModel alone.
        GcmController.INSTANCE.getGcmToken(ViggleApp.getAppContext());

        Gson gson = new Gson();
        // Passing EventModel.class makes Gson serialize by the declared model type.
        String payload = gson.toJson(eventModel, EventModel.class);
        ViggleLog.d(TAG, "eventModel:" + eventModel.toString());
        ViggleLog.d(TAG, "postEvent:" + payload);
        sendURLReliably(requestURL, payload);
    }

    /**
     * Every engagement event, whatever its source, goes to the engagement URL.
     */
    private static void postEngagement(EventModel eventModel)
    {
        postEvent(eventModel, BootstrapUtil.getEventsEngagementURL());
    }

    public static void postEngagementFromDart(final DartWrapperModel dartWrapper, String categoryFromAppContext, String subcategoryFromAppContext)
    {
        // A wrapper that has already fired its finished state posts nothing.
        if (dartWrapper != null && !dartWrapper.hasFiredFinished())
        {
            // The ad, its engagement and a non-blank engagement type are all required; a type of
            // "" or only spaces skips the post.
            if (dartWrapper != null && dartWrapper.getAdThingy() != null && dartWrapper.getAdThingy().getEngagement() != null && StringUtils.isNotBlank(dartWrapper.getAdThingy().getEngagement().getType()))
            {
                UserListener userListener = new UserListener()
                {
                    @Override
                    public void userUnavailable()
                    {
                    }

                    @Override
                    public void onUserAvailable(User user)
                    {
                        EventModel eventModel = new EventModel(generateUUID(), user.getUserGuid(), dartWrapper);
                        EventUploader.postEngagement(eventModel);
                    }
                };
                // The event is built only inside the callback, so the user guid is read at the
                // time the user is delivered.
                UserManager.getUserOutsideOfActivityContext(userListener);
            }
        }
    }

    /**
     * Posts a VAD engagement from ids the caller already holds, with no null checks on them.
     */
    public static void postVADEngagementFromBPOGuid(final String bpoGuid, final String adGuid, final String viggleAdURL, final boolean surveyCompleted, final JsonHashMap extraData, String categoryFromAppContext, String subcategoryFromAppContext)
    {
        UserListener userListener = new UserListener()
        {
            @Override
            public void userUnavailable()
            {
            }

            @Override
            public void onUserAvailable(User user)
            {
                EventModel eventModel = new EventModel(generateUUID(), user.getUserGuid(), bpoGuid, adGuid, viggleAdURL, surveyCompleted, extraData);
                EventUploader.postEngagement(eventModel);
            }
        };
        UserManager.getUserOutsideOfActivityContext(userListener);
    }

    /**
     * Reads the BPO guid, ad id and ad URL from dartWrapper inside the callback and checks none of
     * them, so the caller must pass a wrapper whose ad, BPO info and engagement are all present.
     */
    public static void postVADEngagementFromDart(final DartWrapperModel dartWrapper, final boolean surveyCompleted, final JsonHashMap extraData, String categoryFromAppContext, String subcategoryFromAppContext)
    {
        UserListener userListener = new UserListener()
        {
            @Override
            public void userUnavailable()
            {
            }

            @Override
            public void onUserAvailable(User user)
            {
                EventModel event = new EventModel(generateUUID(), user.getUserGuid(), dartWrapper.getAdThingy().getBpoInfo().getGuid(), dartWrapper.getAdThingy().getAdID(), dartWrapper.getAdThingy().getEngagement().getViggleAdURL(), surveyCompleted, extraData);
                EventUploader.postEngagement(event);
            }
        };
        UserManager.getUserOutsideOfActivityContext(userListener);
    }

    /**
     * errorLevel goes in as the first EventModel argument, and the event goes to the caller's URL
     * rather than to the engagement endpoint.
     */
    public static void postGenericError(final String errorLevel, final String requestURL, final Map<String, Object> extraData)
    {
        UserListener userListener = new UserListener()
        {
            @Override
            public void userUnavailable()
            {
            }

            @Override
            public void onUserAvailable(User user)
            {
                EventModel eventModel = new EventModel(errorLevel, generateUUID(), user.getUserGuid(), extraData);
                EventUploader.postEvent(eventModel, requestURL);
            }
        };
        UserManager.getUserOutsideOfActivityContext(userListener);
    }

    /**
     * Writes network and targeted into the caller's extraData map, so the same map must not be
     * reused for another event. For example, FACEBOOK_WALL_INVITE gives social_invite, facebook,
     * no and the invite-friend URL. FACEBOOK_PERSONAL_INVITE is the only code with targeted set to
     * yes.
     */
    private static void postSocialEvent(SocialEventCode socialEventId, final Map<String, Object> extraData)
    {
        String eventType = null;
        String requestURL = null;
        final String event;
        String network = null;
        String targeted = null;

        //figure out the event, network and endpoint based on the social event that was sent in
        switch (socialEventId)
        {
            case SOCIAL_EVENT_CODE_FACEBOOK_LOGIN:
                eventType = "social_connect";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_TWITTER_LOGIN:
                eventType = "social_connect";
                network = "twitter";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_POST:
                eventType = "social_share";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_TWITTER_POST:
                eventType = "social_share";
                network = "twitter";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_PERSONAL_INVITE:
                eventType = "social_invite";
                network = "facebook";
                targeted = "yes";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_WALL_INVITE:
                eventType = "social_invite";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsInviteFriendURL();
                break;

            case SOCIAL_EVENT_CODE_TWITTER_INVITE:
                eventType = "social_invite";
                network = "twitter";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsInviteFriendURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_LIKE:
                eventType = "fog_post_like";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_CHECKIN:
                eventType = "fog_post_checkin";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_REWARD:
                eventType = "fog_post_reward";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_PLAY:
                eventType = "fog_post_play";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;

            case SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_PLANS_TO_WATCH:
                eventType = "fog_post_recommend";
                network = "facebook";
                targeted = "no";
                requestURL = BootstrapUtil.getEventsSocialURL();
                break;
        }

        extraData.put("network", network);
        extraData.put("targeted", targeted);

        // Copied into a final local so that the anonymous listener can capture it.
        event = eventType;

        //get the user and send the event/request via server
        final String finalRequestURL = requestURL;
        UserListener userListener = new UserListener()
        {
            @Override
            public void userUnavailable()
            {
            }

            @Override
            public void onUserAvailable(User user)
            {
                EventModel eventModel = new EventModel(event, generateUUID(), user.getUserGuid(), extraData);
                EventUploader.postEvent(eventModel, finalRequestURL);
            }
        };
        UserManager.getUserOutsideOfActivityContext(userListener);
    }

    /**
     * Starts from an empty sorted map, so the event's extras hold only network and targeted.
     */
    public static void postSocialConnectEvent(SocialEventCode socialEventId)
    {
        TreeMap<String, Object> extraData = new TreeMap<>();
        postSocialEvent(socialEventId, extraData);
    }

    /**
     * Show id and time of the last share that was sent, shared by all calls to
     * postSocialShareEvent.
     */
    private static String lastSharedShowID;
    private static Long timeLastShared;
    /**
     * Measured in seconds; the check multiplies it by 1000 to compare milliseconds.
     */
    private static final float SOCIAL_SHARE_DEBOUNCE_PERIOD = 10.0F;

    public static void postSocialShareEvent(SocialEventCode socialEventId, String showID, String shareMessage)
    {
        // Posts when there is no show id, when the show differs from the last one, or when the
        // time test fails. The first call never reads timeLastShared, because lastSharedShowID is
        // still null, so the show-id test short-circuits before the unboxing. The period is in
        // seconds and times come from currentTimeMillis, so a repeat 5 s later is dropped, while
        // one 20 s later is sent.
        if (showID == null || !showID.equals(lastSharedShowID) || !(timeLastShared - System.currentTimeMillis() > -SOCIAL_SHARE_DEBOUNCE_PERIOD * 1000))
        {
            // The state is updated before the post is queued. A null showID stores null, so the
            // next share that has a show id always posts.
            lastSharedShowID = showID;
            timeLastShared = System.currentTimeMillis();
            Map<String, Object> extraData = new TreeMap<>();
            // Without a show id the extras carry only the network and targeted values added by
            // postSocialEvent.
            if (showID != null)
            {
                extraData.put("show_id", showID);
                extraData.put("message", shareMessage);
            }
            postSocialEvent(socialEventId, extraData);
        }
    }

    /**
     * Sends a fixed "set_reminder" event with the show id to the reminder endpoint, once the user
     * is available.
     */
    public static void postSetReminder(String showID)
    {
        Map<String, Object> info = new TreeMap<>();
        info.put("show_id", showID);

        //get the user and send the event/request via server
        final String event = "set_reminder";
        final String finalRequestURL = BootstrapUtil.getEventsReminderURL();
        UserListener userListener = new UserListener()
        {
            @Override
            public void userUnavailable()
            {
            }

            @Override
            public void onUserAvailable(User user)
            {
                EventModel eventModel = new EventModel(event, generateUUID(), user.getUserGuid(), info);
                EventUploader.postEvent(eventModel, finalRequestURL);
            }
        };
        UserManager.getUserOutsideOfActivityContext(userListener);
    }
}
