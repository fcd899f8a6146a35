/*
 * Adapts current show and user data into legacy model objects for VApps, formats dates as legacy
 * strings, and awards VApp game points through the Viggle API. getLegacyShowDetails and
 * getLegacyUser each build new objects on every call, and getLegacyShowDetails uses
 * convertDateToLegacy for the air and end times. assignVAPPGamePoints parses the points value,
 * sends the award request, and answers the JavaScript request from the callback. On success it
 * updates the stored points; on failure it returns an error and records an analytics event.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.JsonHashMap;
import com.cydalor.viggle.model.legacy.LegacyBroadcastData;
import com.cydalor.viggle.model.legacy.LegacyProgramData;
import com.cydalor.viggle.model.legacy.LegacyShowDetails;
import com.cydalor.viggle.model.legacy.LegacyUser;
import com.cydalor.viggle.model.perk.points.Award;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.vapp.VAPPGameType;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class to handle API workarounds for running VApps
 */
public class VAppHackUtil {

    public static final String TAG = "VAppHackUtil";

    /**
     * Builds a new program object, broadcast object and details object on each call. The show must
     * be non-null, because its ID is read before any check. A show with no next broadcast still
     * yields a complete object, with that broadcast's fields set to defaults.
     */
    public static LegacyShowDetails getLegacyShowDetails(Show show) {
        LegacyShowDetails showDetails = new LegacyShowDetails();
        LegacyProgramData programData = new LegacyProgramData();
        LegacyBroadcastData broadcastData = new LegacyBroadcastData();

        String showId = show.getShowId();

        // The episode ID serves as the TMS ID. When it is null, the program's TMS ID falls back to
        // the show ID, but the scheduled program ID at the later step still receives the raw,
        // possibly null, episode ID.
        String tmsId = show.getEpisodeId();

        // Set program data
        programData.setTmsId(tmsId != null ? tmsId : showId);
        programData.setShowId(showId);
        programData.setTitle(show.getShowTitle());
        programData.setEpisodeTitle(null);
        programData.setGuid(showId);
        // Watch points and run time are always 0, and so is the like count below, because the show
        // model supplies no values for them here.
        programData.setWatchPoints(0);
        programData.setRunTime(0);
        showDetails.setProgram(programData);

        // Set broadcast data
        BroadcastDetails broadcast = show.getNextBroadcast();
        // With no next broadcast, the network is null. Channel, network name and provider name
        // become null, and duration becomes "0". convertDateToLegacy receives null and returns ""
        // for both times.
        Network networkDetails = broadcast != null ? broadcast.getNetworkDetails() : null;

        broadcastData.setProgramTitle(show.getShowTitle());
        broadcastData.setChannel(networkDetails != null ? networkDetails.getChannelNumber() : null);
        broadcastData.setDuration(String.valueOf(broadcast != null ? broadcast.getDuration() : 0));
        broadcastData.setProgramId(showId);
        broadcastData.setSubmittedProgramId(show.getShowId());
        broadcastData.setScheduledProgramId(show.getEpisodeId());

        // Network name and provider name are both filled from the channel name.
        broadcastData.setNetworkName(networkDetails != null ? networkDetails.getChannelName() : null);
        broadcastData.setProviderName(networkDetails != null ? networkDetails.getChannelName() : null);

        // The start and end times are requested as Date values through the timezone-aware format
        // option, then reformatted to the legacy pattern.
        broadcastData.setAirDateTimeRaw(convertDateToLegacy(broadcast != null ? broadcast.getStartTime(
                BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE) : null));

        broadcastData.setEndDateTimeRaw(convertDateToLegacy(broadcast != null ? broadcast.getEndTime(
                BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE) : null));

        showDetails.setBroadcastData(broadcastData);

        // Set other data
        showDetails.setIsLiked(show.isLikedByUser() ? "t" : "f");
        // The liked flag above is encoded as "t" or "f", not as a boolean.
        showDetails.setNumLikes(0);
        showDetails.setShowId(showId);

        return showDetails;
    }

    /**
     * Each field comes from the PerkUserController singleton for the given context. Date of birth
     * is null when no Viggle user is stored. The Perk UUID is set only when it is non-empty, so an
     * empty or null UUID leaves LegacyUser's own default in place.
     */
    public static LegacyUser getLegacyUser(final Context context) {
        LegacyUser legacyUser = new LegacyUser();

        legacyUser.setDisplayName(PerkUserController.INSTANCE.getUserName(context));
        legacyUser.setEmailAddress(PerkUserController.INSTANCE.getEmailAddress(context));
        legacyUser.setFirstName(PerkUserController.INSTANCE.getFirstName(context));
        legacyUser.setLastName(PerkUserController.INSTANCE.getLastName(context));
        legacyUser.setUserGuid(PerkUserController.INSTANCE.getViggleGUID(context));
        legacyUser.setProfilePhoto(PerkUserController.INSTANCE.getProfileImageUrl(context));
        ViggleUser viggleUser = PerkUserController.INSTANCE.getViggleUser(context);
        legacyUser.setDob(viggleUser != null ? viggleUser.getDateOfBirth() : null);

        String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(context);
        if (!TextUtils.isEmpty(perkUserUUID)) {
            legacyUser.setPerkUUID(perkUserUUID);
        }

        return legacyUser;
    }

    /**
     * Formats as year-month-day, a literal T, hour:minute, then an RFC 822 offset such as -0500,
     * in the device's default zone. A new formatter is built per call because SimpleDateFormat
     * keeps mutable state. A null date makes format throw, and the catch turns that into "".
     */
    public static String convertDateToLegacy(Date date) {
        SimpleDateFormat legacyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        legacyDateFormat.setTimeZone(TimeZone.getDefault());

        try {
            return legacyDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This method will assign points to user for specified game type.
     *
     * @param context             The current context.
     * @param pointsData          The map containing the points to be assigned under the "points" key.
     * @param jsInterfaceRequest  The request to be answered in success and failure case.
     * @param tmsId               TMS ID to identify the context of trivia question.
     * @param gameType            The game type for which the points were received from VApp.
     * @param publicJSInterface   Object of {@link JSResponseUtil} class used to send the response.
     */
    public static void assignVAPPGamePoints(final Activity context, final JsonHashMap pointsData, final JSInterfaceRequest jsInterfaceRequest,
                                            final String tmsId, final VAPPGameType gameType, final JSResponseUtil publicJSInterface) {
        //Extract and parse points
        Object pointsValue = (pointsData.getMap() != null) ? pointsData.getMap().get("points") : null;
        // Points default to 0. An Integer is used directly, and a String such as "25" is parsed to
        // 25. A String such as "abc" logs a warning and stays 0, and any other type leaves 0
        // silently. The award request is sent in every case, even with 0.
        int points = 0;

        if (pointsValue instanceof Integer) {
            points = (int) pointsValue;
        } else if (pointsValue instanceof String) {
            try {
                points = Integer.valueOf((String) pointsValue);
            } catch (NumberFormatException nfe) {
                ViggleLog.w(TAG, "Error while parsing integer value for assigned points. Value:" + pointsValue);
            }
        }

        // A missing TMS ID for a Viggle LIVE game is only logged. The award request still goes out
        // with the empty ID.
        if (VAPPGameType.VIGGLE_LIVE == gameType && TextUtils.isEmpty(tmsId)) {
            ViggleLog.logError(TAG, "TMS ID is not available while awarding points for Viggle LIVE question.");
        }

        // gameType must be non-null here, since its pointsType is read. Results arrive only
        // through the listener below; this method returns immediately.
        ViggleAPIRequestController.INSTANCE
                .awardAdPoints(context, gameType.pointsType, points, 1,
                        tmsId, new OnRequestFinishedListener<Award>() {
                    @Override
                    public void onSuccess(Award adPointResponse, String tmsId) {

                        // The tmsId parameter shadows the outer one and comes from the callback.
                        // The stored points are updated first, then the point award is announced
                        // for a non-empty ID, and finally the JavaScript request, if any, is
                        // answered.
                        PerkUserController.INSTANCE.updatePerkPoints(context, adPointResponse.getPerkPoints());

                        // Notify points awarding
                        if (!TextUtils.isEmpty(tmsId)) {
                            PerkUserController.INSTANCE.notifyPointAwarding(context, tmsId);
                        }

                        if (jsInterfaceRequest != null) {
                            publicJSInterface.sendResponse(jsInterfaceRequest);
                        }
                    }

                    @Override
                    public void onFailure(ErrorType errorType, PerkResponse<Award> errorResponse) {
                        //error response
                        if (jsInterfaceRequest == null) {
                            // With no JavaScript request to answer, a failure produces neither an
                            // error reply nor an analytics event.
                            return;
                        }

                        // Stays null when there is no error response, and then appears as the text
                        // "null" in the analytics message.
                        String errorResponseJson = null;
                        try {
                            if (null != errorResponse) {
                                errorResponseJson = (new Gson()).toJson(errorResponse);
                            }
                        } catch (JsonSyntaxException jse) {
                            //Do nothing
                        }

                        //Callback to JS with error
                        publicJSInterface.sendErrorResponse(jsInterfaceRequest, errorResponseJson);

                        //Send analytics error
                        StringBuilder errorMsgBuilder = new StringBuilder("Failure reason: ");
                        // errorType must be non-null, since its name is read. The message is the
                        // fixed prefix, the error type name, the fixed sentence and the JSON,
                        // joined with no extra separators.
                        errorMsgBuilder.append(errorType.name());
                        errorMsgBuilder.append("Response received for award points API: ");
                        errorMsgBuilder.append(errorResponseJson);
                        // The analytics event is recorded only after the error reply has been sent
                        // to JavaScript, under the "invalid_perk_response" name.
                        AnalyticsManager.getInstance(context).trackError(
                                "invalid_perk_response",
                                errorMsgBuilder.toString(), null);
                    }
                });
    }
}
