/*
 * Fetches featured and purchasable rewards through a Retrofit RewardsAPI client that is built
 * lazily for the current environment and rebuilt whenever the environment switches. Both public
 * calls make sure the client exists, then run the request asynchronously with the caller's
 * listener wrapped in a PerkRequestFinishedListener. Exceptions during setup are logged and turned
 * into UNEXPECTED_ERROR with a null response. The singleton is a static final instance whose
 * private constructor registers it for environment switches.
 */
package com.cydalor.viggle.request.perk.rewards;

import android.content.Context;

import com.cydalor.viggle.model.perk.rewards.Rewards;
import com.cydalor.viggle.request.perk.PerkRequestFinishedListener;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.util.EnvironmentUtil;

public class RewardsAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    private static final String LOG_TAG = RewardsAPIRequestController.class.getSimpleName();
    /**
     * Created during class initialization after LOG_TAG; the URL constants further down are
     * compile-time constant strings, so their later position does not matter.
     */
    public static final RewardsAPIRequestController INSTANCE = new RewardsAPIRequestController();

    /**
     * Null until the first request or the first switch; each switch replaces it.
     */
    private RewardsAPI mRewardsAPI = null;

    private RewardsAPIRequestController() {
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }

    public void getFeaturedRewards(Context context, boolean isFeatured, long limit, long offset,
            OnRequestFinishedListener<Rewards> onRequestFinishedListener) {
        try {
            createRewardsAPI(context);
            mRewardsAPI.getFeaturedRewards(isFeatured, limit, offset).executeAsync(context,
                    new PerkRequestFinishedListener<>(onRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while fetching list of featured rewards", e);
            onRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * maxValue is sent as the denomination query parameter, together with the featured flag and
     * the paging values.
     */
    public void getPurchasableRewards(Context context, long maxValue, boolean isFeatured, long limit, long offset, final OnRequestFinishedListener<Rewards> onRequestFinishedListener) {
        try {
            createRewardsAPI(context);
            mRewardsAPI.getPurchasableRewards(maxValue, isFeatured, limit, offset).executeAsync(context,
                    new PerkRequestFinishedListener<>(onRequestFinishedListener));
        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while fetching list of purchasable rewards", e);
            onRequestFinishedListener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * An unknown environment logs an error and falls back to the PROD URL.
     */
    private String getRewardsAPIBaseUrl(EnvironmentUtil.Environment env) {
        final String rewardsAPIBaseUrl;
        switch (env) {
            case DEV:
                rewardsAPIBaseUrl = DEV_REWARDS_API_REQUEST_URL;
                break;
            case PROD:
                rewardsAPIBaseUrl = PROD_REWARDS_API_REQUEST_URL;
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Environment is not supported for rewards API requests.");
                rewardsAPIBaseUrl = PROD_REWARDS_API_REQUEST_URL;
                break;
        }
        return rewardsAPIBaseUrl;
    }

    private static final String DEV_REWARDS_API_REQUEST_URL = "https://api-v2-dev.backend.example";
    private static final String PROD_REWARDS_API_REQUEST_URL = "https://api-v2.backend.example";

    private void createRewardsAPI(EnvironmentUtil.Environment env) {
        final String rewardsAPIBaseUrl = getRewardsAPIBaseUrl(env);
        mRewardsAPI = APIRequestFacade.INSTANCE.create(rewardsAPIBaseUrl).create(RewardsAPI.class);
    }

    /**
     * Only the first call reads the environment from the context; later calls reuse the existing
     * client.
     */
    private void createRewardsAPI(Context context) {
        //If we have api already, return.
        if (mRewardsAPI != null) {
            return;
        }

        //Create the rewards API with current environment
        EnvironmentUtil.Environment env = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context);
        createRewardsAPI(env);
    }

    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment env) {
        // Always rebuilds, so later requests target the new environment's base URL.
        createRewardsAPI(env);
    }
}
