/*
 * Sends requests to the Perk API through one shared PerkAPI client that is built lazily. Each
 * public method makes sure the client exists, builds its request from PerkAPI and runs it
 * asynchronously, wrapping the caller's listener in a PerkRequestFinishedListener so
 * session-expired and force-update handling applies to every call. The client's base address
 * depends on the environment: it is built from the current environment on first use and rebuilt
 * whenever EnvironmentUtil reports a switch, replacing the mPerkAPI field. An exception while
 * building or sending is logged and reported straight to the caller's listener as UNEXPECTED_ERROR
 * with a null response.
 */
package com.cydalor.viggle.request.perk.common;

import android.content.Context;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.model.perk.awardpoints.PostAwardPointsModel;
import com.cydalor.viggle.model.perk.carousel.Carousel;
import com.cydalor.viggle.model.perk.geo.Location;
import com.cydalor.viggle.model.perk.settings.Settings;
import com.cydalor.viggle.model.perk.waterfall.AdWaterfall;
import com.cydalor.viggle.request.perk.PerkRequestFinishedListener;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.util.EnvironmentUtil;

public enum PerkAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    /**
     * The only instance; the enum constructor runs once, when the class is first used.
     */
    INSTANCE;

    private static final String LOG_TAG = PerkAPIRequestController.class.getSimpleName();

    /**
     * Base addresses for the two supported environments; any other environment falls back to the
     * production one.
     */
    private static final String PROD_PERK_API_REQUEST_URL = "https://api.rewards.example";
    private static final String DEV_PERK_API_REQUEST_URL = "https://api-dev.rewards.example";


    /**
     * Null until the first request or environment switch, then replaced by every later switch.
     */
    private PerkAPI mPerkAPI = null;

    /**
     * Registering in the constructor makes the instance follow environment changes from its first
     * use on.
     */
    PerkAPIRequestController() {
        // to handle environment change
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }

    /**
     * Posts an ad view with the bundle, device and product identifiers and the played-ad count as
     * form fields, and reports the PostAwardPointsModel result to the caller's listener.
     */
    public void postAdViewAndAwardPoints(Context context, String bundleIdentifier, String deviceIdentifier,
                                         String productIdentifier, String adPlayedCount, OnRequestFinishedListener<PostAwardPointsModel> postAwardPointsListener) {
        try {
            createPerkAPI(context);
            // note: ___perk___access___token___ is a placeholder string that stands in for the user's access token
            PerkRequest<PostAwardPointsModel> postAwardPoints = mPerkAPI.postAdViewAndAwardPoints("___perk___access___token___",
                    bundleIdentifier, deviceIdentifier, productIdentifier, adPlayedCount);
            // Wrapping lets an unauthorized response open the session expired modal before
            // postAwardPointsListener hears of the failure.
            postAwardPoints.executeAsync(context, new PerkRequestFinishedListener<>(postAwardPointsListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while trying to award user point: ", e);
            // The listener is called directly here, so a local exception never triggers the
            // wrapper's modals, and listeners must accept a null failureResponse.
            postAwardPointsListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * type is sent as the type query parameter of the announcements endpoint.
     */
    public void getAnnouncement(Context context, String type, OnRequestFinishedListener<Announcement> getAnnouncementListener)
    {
        try {
            createPerkAPI(context);
            PerkRequest<Announcement> getAnnouncementRequest = mPerkAPI.getAnnouncement(type);
            getAnnouncementRequest.executeAsync(context, new PerkRequestFinishedListener<>(getAnnouncementListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting announcement", e);
            getAnnouncementListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * placement becomes the last path segment of the carousel endpoint.
     */
    public void getCarousel(Context context, String placement, OnRequestFinishedListener<Carousel> getCarouselItemsListener)
    {
        try {
            createPerkAPI(context);
            PerkRequest<Carousel> getCarousel = mPerkAPI.getCarousel(placement);
            getCarousel.executeAsync(context, new PerkRequestFinishedListener<>(getCarouselItemsListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting carousel items", e);
            getCarouselItemsListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Takes no request parameters; the listener receives a Location.
     */
    public void getGeoLocation(Context context, OnRequestFinishedListener<Location> getGeoLocationListener)
    {
        try {
           createPerkAPI(context);
           PerkRequest<Location> getGeoLocationRequest = mPerkAPI.getGeo();
           getGeoLocationRequest.executeAsync(context, new PerkRequestFinishedListener<>(getGeoLocationListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting carousel items", e);
            getGeoLocationListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }


    /**
     * Takes no request parameters; the listener receives the Settings model.
     */
    public void getSettings(Context context, OnRequestFinishedListener<Settings> settingsListener) {
        try {
            createPerkAPI(context);
            PerkRequest<Settings> getSettings = mPerkAPI.getSettings();
            getSettings.executeAsync(context, new PerkRequestFinishedListener<>(settingsListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting settings", e);
            settingsListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * placement is sent as a query parameter to the waterfalls endpoint.
     */
    public void getWaterfalls(Context context, String placement, OnRequestFinishedListener<AdWaterfall> waterfallsListener)
    {
        try {
            createPerkAPI(context);
            PerkRequest<AdWaterfall> getAdWaterfall = mPerkAPI.getWaterfalls(placement);
            getAdWaterfall.executeAsync(context, new PerkRequestFinishedListener<>(waterfallsListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting waterfall data", e);
            waterfallsListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Rebuilds right away even if no request has been made yet, so the next request goes to the
     * new base address.
     */
    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment environment) {
        createPerkAPI(environment);
    }

    /**
     * Always builds a new client and overwrites mPerkAPI, whether or not one exists.
     */
    private void createPerkAPI(EnvironmentUtil.Environment environment) {
        String perkAPIRequestBaseUrl = getPerkAPIBaseUrl(environment);
        mPerkAPI = APIRequestFacade.INSTANCE.create(perkAPIRequestBaseUrl).create(PerkAPI.class);
    }

    /**
     * Lazy path used by requests: once a client exists it returns at once, so the environment is
     * read from context only the first time and later changes arrive through
     * onEnvironmentSwitched.
     */
    private void createPerkAPI(Context context) {
        if (mPerkAPI != null) {
            return;
        }
        EnvironmentUtil.Environment currentEnvironment = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context);
        createPerkAPI(currentEnvironment);
    }

    /**
     * A null environment makes the switch throw NullPointerException, which the public request
     * methods catch and turn into UNEXPECTED_ERROR.
     */
    private String getPerkAPIBaseUrl(EnvironmentUtil.Environment environment) {
        String perkAPIRequestBaseUrl;
        switch (environment) {
            case PROD:
                perkAPIRequestBaseUrl = PROD_PERK_API_REQUEST_URL;
                break;
            case DEV:
                perkAPIRequestBaseUrl = DEV_PERK_API_REQUEST_URL;
                break;
            // An unsupported environment is logged and still gets the production address, so a
            // client is always built with some base address.
            default:
                ViggleLog.logError(LOG_TAG, "Environment is not supported for Perk API requests.");
                perkAPIRequestBaseUrl = PROD_PERK_API_REQUEST_URL;
                break;
        }
        return perkAPIRequestBaseUrl;
    }
}
