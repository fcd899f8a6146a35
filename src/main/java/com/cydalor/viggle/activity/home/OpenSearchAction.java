/*
 * Builds the intent that opens the search screen with its own search action set.
 */
package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.search.SearchActivity;

/**
 * Defines behavior for opening search activity
 */
class OpenSearchAction extends OpenActivityAction {

    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        Intent searchIntent = new Intent(fromActivity, SearchActivity.class);
        // The search screen reads this intent action to know it should show search.
        searchIntent.setAction("com.cydalor.viggle.search.ACTION_SHOW_SEARCH");
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return searchIntent;
    }
}
