/*
 * Adapts the bonus-items callback to the shared ResultBuilder: a successful list is passed through
 * and any fetch error is reported as null, so the builder gets a call either way.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.List;

@AnonymousClassAnnotation
class OnBonusItemsAPIRequestFinishedListener extends OnHomeScreenItemRequestFinishedListener
        implements BonusItemsController.OnBonusItemsAvailableListener {

    OnBonusItemsAPIRequestFinishedListener(ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    public void onBonusItemsAvailable(List<BonusItem> bonusItems, boolean fromCache) {
        resultBuilder.onBonusShowsAPIResultAvailable(bonusItems);
    }

    @Override
    public void onBonusItemsFetchError(BonusItemsController.ErrorType errorType) {
        // The error type is not passed on; the builder sees the same null for every kind of error.
        resultBuilder.onBonusShowsAPIResultAvailable(null);
    }
}
