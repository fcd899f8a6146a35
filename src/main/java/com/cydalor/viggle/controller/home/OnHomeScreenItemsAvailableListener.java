package com.cydalor.viggle.controller.home;

import java.util.List;

/**
 * Listener to be notified when home screen items are available.
 */
public interface OnHomeScreenItemsAvailableListener {

    /**
     * fromCache is true when stored items are returned without a new request.
     */
    void onHomeScreenItemsAvailable(List<HomeScreenItem> homeScreenItems, boolean fromCache);
}
