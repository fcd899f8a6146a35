package com.cydalor.viggle.request.perk.viggle;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.bonus.BonusItems;
import com.cydalor.viggle.model.perk.game.Games;
import com.cydalor.viggle.model.perk.leaderboard.LeaderboardData;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboards;
import com.cydalor.viggle.model.perk.points.Award;
import com.cydalor.viggle.model.perk.points.AwardAdPointsRequest;
import com.cydalor.viggle.model.perk.points.ConvertPointsRequest;
import com.cydalor.viggle.model.perk.points.ConvertPointsResponse;
import com.cydalor.viggle.model.perk.points.TVCheckinPointsRequest;
import com.cydalor.viggle.model.perk.provider.TVProviders;
import com.cydalor.viggle.model.perk.show.FannedShowRequest;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.model.perk.show.checkin.TVCheckinRequest;
import com.cydalor.viggle.model.perk.show.search.SearchRequest;
import com.cydalor.viggle.model.perk.show.search.SearchResults;
import com.cydalor.viggle.model.perk.show.trending.TrendingShows;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.request.perk.PerkRequestFinishedListener;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.util.EnvironmentUtil;

import java.util.Map;

/**
 * Sends the Viggle API requests and recreates the Viggle API object whenever the environment is switched.
 */
public enum ViggleAPIRequestController implements
        EnvironmentUtil.OnEnvironmentSwitchListener {
    /**
     * The enum gives a single shared controller, so every caller shares one mViggleAPI.
     */
    INSTANCE;

    // region Data members
    private static final String DEFAULT_TV_PROVIDER = "USA-DITV-DEFAULT";
    private static final String DEV_VIGGLE_API_REQUEST_URL = "https://api-v2-dev.service.example";
    private static final String LOG_TAG = ViggleAPIRequestController.class.getSimpleName();
    /**
     * The production URL is also used for any environment that getViggleAPIBaseUrl does not
     * recognise.
     */
    private static final String PROD_VIGGLE_API_REQUEST_URL = "https://api-v2.service.example";
    /**
     * This stays null until the first request or the first environment switch, whichever comes
     * first.
     */
    private ViggleAPI mViggleAPI = null;
    // endregion

    // region Constructors
    ViggleAPIRequestController() {
        // The listener is registered once, when INSTANCE is first touched. Environment switches
        // are therefore seen from before the first request onward.
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }
    // endregion

    // region Public interface

    /**
     * Award points to the user for watching ads.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pType                    the type of the points to award.
     * @param pPoints                  the number of points to award.
     * @param pAdsFilled               the number of ads that were filled.
     * @param pShowId                  the id of the show for which the points are awarded.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void awardAdPoints(Context pContext, String pType, long pPoints, int pAdsFilled, String pShowId,
                              OnRequestFinishedListener<Award> pOnRequestFinishedListener) {
        // Any exception thrown while creating the API, building the request or starting execution
        // is turned into UNEXPECTED_ERROR with null data. Failures that happen after executeAsync
        // returns reach the caller through the wrapped listener instead.
        try {
            createViggleAPI(pContext);
            // The points type and amount are forwarded with the ads-filled count and the show id in
            // one request object.
            AwardAdPointsRequest lAwardAdPointsRequest = new AwardAdPointsRequest(pType, pPoints, pAdsFilled, pShowId);
            mViggleAPI.awardAdPoints(lAwardAdPointsRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while awarding points to the user for watching ads", e);
            // The listener is not null-checked here, so a null listener makes the catch block
            // throw NullPointerException. Only getUser and updateUser tolerate a null listener.
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Award points to the user for successfully checking into a show.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pCheckinId               the id of the check-in for which to award the points.
     * @param pAdsFilled               the number of ads that were filled.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void awardTVCheckinPoints(Context pContext, String pCheckinId, int pAdsFilled,
                                     OnRequestFinishedListener<Award> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // The check-in id and the ads-filled count go into the request body together.
            TVCheckinPointsRequest lTVCheckinPointsRequest = new TVCheckinPointsRequest(pCheckinId, pAdsFilled);
            mViggleAPI.awardTVCheckinPoints(lTVCheckinPointsRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG,
                    "Error while awarding points to the user for successfully checking into a TV show.", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for converting Viggle-reward points to Perk points
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pViggleRewardPoints      the number of Viggle-reward points to convert in Perk points.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void convertPoints(Context pContext, long pViggleRewardPoints,
                              OnRequestFinishedListener<ConvertPointsResponse> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // The point count is forwarded unchanged; this method does not check it for zero or
            // negative values.
            ConvertPointsRequest lConvertPointsRequest = new ConvertPointsRequest(pViggleRewardPoints);
            // The caller's listener is wrapped in OnUserPointsStatusUpdatedListener before
            // PerkRequestFinishedListener, so results pass through that wrapper before reaching
            // the caller.
            mViggleAPI.convertPoints(lConvertPointsRequest).executeAsync(pContext, new PerkRequestFinishedListener<>(
                    new OnUserPointsStatusUpdatedListener(pContext, pOnRequestFinishedListener)));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while converting Viggle points to Perk points", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Inform Perk API that user has become a fan of a show.
     * @param pContext                 the context from which this method is invoked.
     * @param pShowId the id of the show in which the user became a fan.
     * @param pShowTitle the title of the show.
     * @param pShowImageUrl the URL of the show's image.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void favoriteShow(Context pContext, String pShowId, String pShowTitle, String pShowImageUrl,
                             OnRequestFinishedListener<Data> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // The show id, title and image URL are passed through unchanged.
            FannedShowRequest lFannedShowRequest = new FannedShowRequest(pShowId, pShowTitle, pShowImageUrl);
            mViggleAPI.favoriteShow(lFannedShowRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while informing Perk API that user has become a fan of a show", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting list of available bonus items.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getBonusItems(Context pContext, OnRequestFinishedListener<BonusItems> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            // The headend id comes from the user's stored TV provider, or from the default when
            // none is set.
            String lHeadendId = getHeadendId(pContext);
            mViggleAPI.getBonusItems(lAccessToken, lHeadendId)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting list of currently running games", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting list of currently active games.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getGames(Context pContext, OnRequestFinishedListener<Games> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            mViggleAPI.getGames(lAccessToken)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting list of currently running games", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting details regarding a running leaderboard
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pLeaderboardId           the ID of the leaderboard for which details are requested.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getLeaderboard(Context pContext, String pLeaderboardId,
                               OnRequestFinishedListener<LeaderboardData> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            mViggleAPI.getLeaderboard(pLeaderboardId, lAccessToken)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            // The leaderboard id is added to the log message so a failed lookup can be traced to
            // its id.
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting details about leaderboard: " + pLeaderboardId, e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting list of currently active leaderboards.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getLeaderboards(Context pContext, OnRequestFinishedListener<Leaderboards> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            mViggleAPI.getLeaderboards()
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting list of active leaderboard", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for retrieving search results from Perk API.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pSearchKeyword           the keyword that user has entered for searching the Perk API
     * @param pLimit                   the number of Search Results to be returned
     * @param pOffset                  the number of Search Results to skip
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getSearchResults(Context pContext, String pSearchKeyword, int pLimit, int pOffset,
                                 OnRequestFinishedListener<SearchResults> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // Limit and offset are forwarded unchanged; any range checking is left to
            // SearchRequest or the server.
            SearchRequest lSearchRequest = new SearchRequest(pSearchKeyword, pLimit, pOffset);
            mViggleAPI.getSearchResults(lSearchRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            // The keyword is added to the log message so a failing search can be traced to its
            // input.
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting list of search results for keyword: " + pSearchKeyword, e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting details of a specific show.
     * @param pContext                 the context from which this method is invoked.
     * @param pShowId the ID of the show for which details will be fetched.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getShowDetails(Context pContext, String pShowId, OnRequestFinishedListener<Show> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            // Show details are requested for the same headend id that getBonusItems uses, so both
            // follow the user's TV provider.
            String lHeadendId = getHeadendId(pContext);
            mViggleAPI.getShowDetails(pShowId, lHeadendId, lAccessToken)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting show details", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting list of trending shows.
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getTrendingShows(Context pContext, OnRequestFinishedListener<TrendingShows> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            mViggleAPI.getTrendingShows()
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting trending shows.", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends request for getting list of supported TV providers
     *
     * @param pContext                 the context from which this method is invoked.
     * @param pZipCode the zip code in order for list of TV providers to be fetched.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getTVProviders(Context pContext, String pZipCode, OnRequestFinishedListener<TVProviders> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // The zip code is forwarded unchanged to the provider lookup.
            mViggleAPI.getTVProviders(pZipCode)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting list of TV providers", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends a request to retrieve user details.
     *
     * @param pContext            the context from which this method is invoked.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void getUser(Context pContext, OnRequestFinishedListener<PerkUser> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            // The result is routed through OnUserUpdatedListener before it reaches the caller's
            // listener; updateUser uses the same wrapping.
            mViggleAPI.getUser(lAccessToken).executeAsync(pContext,
                    new PerkRequestFinishedListener<>(new OnUserUpdatedListener(pContext, pOnRequestFinishedListener)));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting user details", e);
            // Unlike most methods in this class, a null listener is allowed here and the failure
            // is only logged.
            if (pOnRequestFinishedListener != null) {
                pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
            }
        }
    }

    /**
     * Returns the Viggle API requests base URL that corresponds to pEnvironment.
     *
     * @param pEnvironment the environment for which the Viggle API request base URL will be returned.
     * @return the Viggle API requests base URL that corresponds to pEnvironment.
     */
    public String getViggleAPIBaseUrl(EnvironmentUtil.Environment pEnvironment) {
        switch (pEnvironment) {
            case DEV:
                return DEV_VIGGLE_API_REQUEST_URL;
            case PROD:
                return PROD_VIGGLE_API_REQUEST_URL;
            // An environment other than DEV or PROD is logged and then falls back to the
            // production URL rather than failing. A null environment never reaches this branch,
            // because switching on null throws NullPointerException.
            default:
                ViggleLog.logError(LOG_TAG, "Environment is not supported for Viggle API requests.");
                return PROD_VIGGLE_API_REQUEST_URL;
        }
    }

    /**
     * Informs Perk API that user checked into a TV show.
     * @param pContext                 the context from which this method is invoked.
     * @param pTVCheckinRequest the {@link TVCheckinRequest} object representing the check-in request to be sent.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void tvCheckin(Context pContext, TVCheckinRequest pTVCheckinRequest,
                          OnRequestFinishedListener<CommercialBreakDetails> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // The caller builds the check-in request, and it is sent as given.
            mViggleAPI.tvCheckin(pTVCheckinRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while informing that user has checked into tv show", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Inform Perk API that user has un-favorited a show.
     * @param pContext                 the context from which this method is invoked.
     * @param pShowId the id of the show that the user un-favorited.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void unfavoriteShow(Context pContext, String pShowId, OnRequestFinishedListener<Data> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            // Only the show id is put into this request; no title or image URL is sent when
            // unfavoriting.
            FannedShowRequest lFannedShowRequest = new FannedShowRequest(pShowId);
            mViggleAPI.unfavoriteShow(lFannedShowRequest)
                    .executeAsync(pContext, new PerkRequestFinishedListener<>(pOnRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while informing Perk API that user has become a fan of a show", e);
            pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Sends a request to set user details for the currently logged in user.
     *
     * @param pContext           the context from which this method is invoked.
     * @param pNewUserDataMap    the map containing the new detail values that should be submitted so that user gets updated.
     * @param pOnRequestFinishedListener object that will be notified when request has finished
     */
    public void updateUser(Context pContext, Map<String, String> pNewUserDataMap, OnRequestFinishedListener<PerkUser> pOnRequestFinishedListener) {
        try {
            createViggleAPI(pContext);
            String lAccessToken = "___perk___access___token___";
            // The map is passed to the request as given, with the same wrapping through
            // OnUserUpdatedListener as getUser.
            mViggleAPI.updateUser(lAccessToken, pNewUserDataMap).executeAsync(pContext,
                    new PerkRequestFinishedListener<>(new OnUserUpdatedListener(pContext, pOnRequestFinishedListener)));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while updating user details", e);
            // A null listener is allowed here as well, so a failed update with no listener is only
            // logged.
            if (pOnRequestFinishedListener != null) {
                pOnRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
            }
        }
    }

    // endregion

    // region Implemented interfaces methods

    /**
     * Recreates the Viggle API object for the new environment.
     *
     * @param pNewEnvironment the environment we switch to.
     */
    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment pNewEnvironment) {
        // This rebuilds the API even if no request has been sent yet. Every request started
        // afterwards uses the new base URL, while requests already executing keep the call objects
        // they were built with.
        createViggleAPI(pNewEnvironment);
    }

    // endregion

    // region Methods

    /**
     * Initializes the {@link ViggleAPIRequestController#mViggleAPI} object with pEnvironment
     *
     * @param pEnvironment the environment for which the {@link ViggleAPIRequestController#mViggleAPI} will be created.
     */
    private void createViggleAPI(EnvironmentUtil.Environment pEnvironment) {
        // The base URL is resolved from the environment on every call, so a switch to an
        // unsupported environment ends up on production.
        String lViggleAPIBaseUrl = getViggleAPIBaseUrl(pEnvironment);
        // A new service object replaces the old one outright; nothing from the previous
        // environment is reused.
        mViggleAPI = APIRequestFacade.INSTANCE.create(lViggleAPIBaseUrl).create(ViggleAPI.class);
    }

    /**
     * Initializes the {@link ViggleAPIRequestController#mViggleAPI} object with the environment in pContext,
     * unless it has already been created.
     *
     * @param pContext the context from which the environment (belonging to this context) will be fetched.
     */
    private void createViggleAPI(Context pContext) {
        // Creation is lazy: only the first request reads the environment from its context. After
        // that the instance is kept until onEnvironmentSwitched replaces it, so a context passed
        // later cannot change the base URL.
        if (mViggleAPI != null) {
            return;
        }
        // This is called only when no API exists yet, so the context's current environment is read
        // just once per controller until a switch happens.
        EnvironmentUtil.Environment lCurEnvironment = EnvironmentUtil.INSTANCE.getCurrentEnvironment(pContext);
        createViggleAPI(lCurEnvironment);
    }

    /**
     * Returns the user's TV provider as headend id, or the default TV provider if none is set.
     *
     * @param pContext the context from which the headend id will be fetched.
     * @return the headend id of the user that is currently using Viggle.
     */
    private String getHeadendId(Context pContext) {
        String lHeadendId = PerkUserController.INSTANCE.getTVProvider(pContext);
        // Both a null and an empty provider fall back to DEFAULT_TV_PROVIDER, so the headend id
        // sent with a request is never empty.
        return TextUtils.isEmpty(lHeadendId) ? DEFAULT_TV_PROVIDER : lHeadendId;
    }
    // endregion
}
