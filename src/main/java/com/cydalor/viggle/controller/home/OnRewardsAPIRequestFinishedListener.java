/*
 * Turns the rewards request's outcome into a list of reward categories for the ResultBuilder
 * shared by the other home-screen requests. HomeScreenController uses it for both featured and
 * purchasable rewards, depending on the user's perk points, and this listener handles both the
 * same way. A success with no categories and any failure both reach the builder as null.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.rewards.RewardCategory;
import com.cydalor.viggle.model.perk.rewards.Rewards;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.List;

@AnonymousClassAnnotation
class OnRewardsAPIRequestFinishedListener extends OnHomeScreenItemRequestFinishedListener
        implements OnRequestFinishedListener<Rewards> {

    private static final String LOG_TAG = HomeScreenController.class.getSimpleName() + "_" +
            OnRewardsAPIRequestFinishedListener.class.getSimpleName();

    OnRewardsAPIRequestFinishedListener(ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    public void onSuccess(Rewards rewards, String requestId) {
        List<RewardCategory> rewardCategories = rewards.getRewards();
        // For example, a response whose getRewards() is an empty list is reported as null, so
        // empty and failed responses look the same to the builder.
        if (rewardCategories == null || rewardCategories.isEmpty()) {
            resultBuilder.onRewardsAPIResultAvailable(null);
            return;
        }

        resultBuilder.onRewardsAPIResultAvailable(rewardCategories);
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Rewards> perkResponse) {
        // As with the carousel, only a 404 CLIENT_ERROR or FORCE_UPDATE goes unlogged.
        if (!(errorType == ErrorType.CLIENT_ERROR &&
                errorType.getResponseCode() == 404) &&
                errorType != ErrorType.FORCE_UPDATE) {
            // Do not log following errors:
            // * If rewards API returned 404
            // * If force update is true
            PerkLogger.logError(LOG_TAG, "There is an error while getting the result from rewards API");
        }

        resultBuilder.onRewardsAPIResultAvailable(null);
    }
}
