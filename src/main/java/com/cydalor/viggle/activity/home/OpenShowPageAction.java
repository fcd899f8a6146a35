/*
 * Builds the intent for the show detail screen from a show id and an optional analytics referrer.
 * Both values must be set on this shared instance before it runs, as the handler does.
 */
package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.jalsafen.util.PerkLogger;

/**
 * Defines behavior for opening page with details (specific for TV program, movies, events) shown
 * in the {@link ShowPageActivity}.
 */
class OpenShowPageAction extends OpenActivityAction {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" +
            OpenShowPageAction.class.getSimpleName();
    /**
     * Both fields keep their values after a run. A later run reuses them unless new values are
     * set.
     */
    private String mTmsId = null;
    private AnalyticsManager.Referrer mReferrer = null;

    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        // Returning null makes the base class skip starting anything, so an empty id just logs an
        // error.
        if (TextUtils.isEmpty(mTmsId)) {
            PerkLogger.logError(LOG_TAG, "TMS ID is not valid that's why cannot return valid intent");
            return null;
        }

        Intent showPageIntent = new Intent(fromActivity, ShowPageActivity.class);
        // If the show screen is already in the task, the activities above it are cleared instead
        // of a second copy being stacked.
        showPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showPageIntent.putExtra("programId", mTmsId);
        // The referrer is optional. The key is spelled "referer" and must match what the show
        // screen reads.
        if (mReferrer != null) {
            showPageIntent.putExtra("referer", mReferrer);
        }
        return showPageIntent;
    }

    void setReferrer(AnalyticsManager.Referrer referrer) {
        mReferrer = referrer;
    }

    void setTmsId(String tmsId) {
        mTmsId = tmsId;
    }
}
