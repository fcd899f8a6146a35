/*
 * Turns the trending shows response into at most five home screen show entries and hands them to
 * the shared ResultBuilder, which merges them with the other home screen results. Success and
 * failure each end in a single onTrendingShowsAPIResultAvailable call, so the builder always
 * learns that the trending request has finished, with or without data.
 */
package com.cydalor.viggle.controller.home;

import android.text.TextUtils;

import com.cydalor.viggle.model.perk.show.ShowDetails;
import com.cydalor.viggle.model.perk.show.trending.TrendingShows;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * This listener will listen to the result from Perk SDK for the Trending API.
 *
 */
@AnonymousClassAnnotation
class OnTrendingAPIRequestFinishedListener extends OnHomeScreenItemRequestFinishedListener implements OnRequestFinishedListener<TrendingShows> {

    private static final String LOG_TAG = HomeScreenController.class.getSimpleName() + "_" + OnTrendingAPIRequestFinishedListener.class.getSimpleName();

    OnTrendingAPIRequestFinishedListener(final ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    public void onSuccess(final TrendingShows trendingShows, final String message) {
        final List<ShowDetails> trendingShowsDetails = trendingShows.getTrendingShows();
        if (trendingShowsDetails != null && !trendingShowsDetails.isEmpty()) {
            // Capacity matches the five-show cap below, but the list can end up shorter, or even
            // empty, when entries are skipped.
            final List<TrendingShowsHomeScreenItem.TrendingShow> trendingShowList = new ArrayList<TrendingShowsHomeScreenItem.TrendingShow>(5);
            ShowDetails currentShowDetails;
            // Only the first 5 trending shows are considered.
            for (int currentIndex = 0; currentIndex < 5 && currentIndex < trendingShowsDetails.size(); currentIndex++) {
                // Entries are taken in response order, so the home screen shows the first trending
                // shows the response lists.
                currentShowDetails = trendingShowsDetails.get(currentIndex);

                final String imageUrl = currentShowDetails.getShowImageUrl();
                final String showTitle = currentShowDetails.getShowTitle();
                final String tmsId = currentShowDetails.getShowId();

                // An entry missing its image URL, title or id is skipped but still uses one of the
                // five slots. For example, with seven shows where the second lacks a title, four
                // entries result.
                if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(showTitle) || TextUtils.isEmpty(tmsId)) {
                    PerkLogger.logError(LOG_TAG, "Show image or show title for the show is not available.");
                    continue;
                }

                // The show id becomes the tms_id query parameter of the action URL that runs when
                // the entry is tapped.
                final String actionUrl = "perk://viggle/show?tms_id=" + tmsId;
                trendingShowList.add(new TrendingShowsHomeScreenItem.TrendingShow(imageUrl, showTitle, actionUrl));
            }

            // An empty list is handled by the builder like null: no trending item is added, but
            // the request still counts as answered.
            resultBuilder.onTrendingShowsAPIResultAvailable(trendingShowList);
        } else {
            resultBuilder.onTrendingShowsAPIResultAvailable(null);
        }
    }

    @Override
    public void onFailure(final ErrorType errorType, final PerkResponse<TrendingShows> perkResponse) {
        // Logging is skipped for a 404 client error and for a forced update, while every other
        // error type is logged.
        if (!(errorType == ErrorType.CLIENT_ERROR && errorType.getResponseCode() == 404) && errorType != ErrorType.FORCE_UPDATE) {
            PerkLogger.logError(LOG_TAG, "There is an error while getting the result from trending shows API");
        }

        // Null is reported on every failure, so the builder still sets the trending bit and can
        // finish building the home screen.
        resultBuilder.onTrendingShowsAPIResultAvailable(null);
    }
}
