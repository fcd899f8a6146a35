/*
 * Reports the carousel request's outcome to the ResultBuilder that HomeScreenController shares
 * among all the requests of one refresh. On success it forwards the carousel's item list, and on
 * failure it may log and then forwards null. Each callback calls the builder exactly once.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.carousel.Carousel;
import com.cydalor.viggle.model.perk.carousel.CarouselItem;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.List;

@AnonymousClassAnnotation
class OnCarouselAPIRequestFinishedListener extends OnHomeScreenItemRequestFinishedListener
        implements OnRequestFinishedListener<Carousel> {

    private static final String LOG_TAG = HomeScreenController.class.getSimpleName() + "_" +
            OnCarouselAPIRequestFinishedListener.class.getSimpleName();

    OnCarouselAPIRequestFinishedListener(ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    public void onSuccess(Carousel carousel, String requestId) {
        // The item list is passed on as returned, with no null or empty check here, unlike the
        // rewards listener.
        final List<CarouselItem> carouselItems = carousel.getCarouselItems();
        resultBuilder.onCarouselAPIResultAvailable(carouselItems);
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Carousel> perkResponse) {
        // For example, a CLIENT_ERROR with response code 500 is logged, while a CLIENT_ERROR with
        // 404 or any FORCE_UPDATE is not.
        if (!(errorType == ErrorType.CLIENT_ERROR &&
                errorType.getResponseCode() == 404) &&
                errorType != ErrorType.FORCE_UPDATE) {
            // Do not log following errors:
            // * If carousel API returned 404
            // * If force update is true
            PerkLogger.logError(LOG_TAG, "There is an error while getting the result from carousel API");
        }

        resultBuilder.onCarouselAPIResultAvailable(null);
    }
}
