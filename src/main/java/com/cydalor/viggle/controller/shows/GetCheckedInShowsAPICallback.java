/*
 * Supplies ShowsAPICallback with error texts and result handling for the checked-in shows request.
 * Each of the three overrides resets the controller's checked-in callback and consumes the context
 * reference on first use. Only the first of them to run gets the context; later calls fall back to
 * a null action or the default reason. On data, the number of returned shows and the first two
 * entries go to ShowCheckinController.
 */
package com.cydalor.viggle.controller.shows;

import android.content.Context;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.show.checkin.CheckedInShow;
import com.cydalor.viggle.model.perk.show.checkin.CheckedInShows;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;

import java.util.List;

/**
 * This class holds a callback object when fetching checked in the shows from Viggle server, and bubbles the completion/failure to interested subscriber.
 */
class GetCheckedInShowsAPICallback extends ShowsAPICallback<CheckedInShows> {
    /**
     * A one-shot reference: the first override to run takes it and sets the field to null.
     */
    private ViggleWeakReference<Context> mContextRef;

    GetCheckedInShowsAPICallback(Context context) {
        mContextRef = new ViggleWeakReference<>(context);
    }

    /**
     * Returns null when the context is gone; otherwise a network error gets one message and every
     * other error the "go back" variant.
     */
    @Override
    protected String getErrorAction(ErrorType errorType) {
        ShowsController.INSTANCE.resetGetCheckedInShowsAPICallback();

        String error = null;
        Context context = null;
        if (null != mContextRef) {
            context = mContextRef.get();
            mContextRef.clear();
            mContextRef = null;
        }

        if (null == context) {
            return error;
        }

        switch (errorType) {
            case NETWORK_ERROR:
                error = context.getString(R.string.get_checked_in_shows_failure_no_inventory);
                break;
            default:
                error = context.getString(R.string.get_checked_in_shows_failure_no_inventory_go_back);
                break;
        }

        return error;
    }

    /**
     * Falls back to the supplied defaultReason when no context is left; otherwise picks the
     * network or the server wording.
     */
    @Override
    protected String getErrorReason(ErrorType errorType, String defaultReason) {
        ShowsController.INSTANCE.resetGetCheckedInShowsAPICallback();

        String error = defaultReason;
        Context context = null;
        if (null != mContextRef) {
            context = mContextRef.get();
            mContextRef.clear();
            mContextRef = null;
        }

        if (null == context) {
            return error;
        }

        switch (errorType) {
            case NETWORK_ERROR:
                error = context.getString(R.string.get_checked_in_shows_failure_no_inventory_reason_network);
                break;
            default:
                error = context.getString(R.string.get_checked_in_shows_failure_no_inventory_reason_server);
                break;
        }

        return error;
    }

    /**
     * The context is released before data is checked, so a null result still frees the reference
     * and resets the controller.
     */
    @Override
    protected void processData(CheckedInShows data) {
        ShowsController.INSTANCE.resetGetCheckedInShowsAPICallback();
        Context context = null;
        if (null != mContextRef) {
            context = mContextRef.get();
            mContextRef.clear();
            mContextRef = null;
        }

        if (null == data) {
            return;
        }

        final List<CheckedInShow> shows = data.getShows();
        if (null != shows && !shows.isEmpty()) {
            // The first entry is treated as the latest check-in and the second as the one before
            // it. For example, three shows record a count of 3 with entries 0 and 1, and a single
            // show passes null as the second.
            final CheckedInShow lastShow = shows.get(0);
            final CheckedInShow secondLastShow = shows.size() > 1 ? shows.get(1) : null;

            if (null == context) {
                ViggleLog.logError("GetCheckedInShowsAPICallback",
                        "We do not have valid context any more for updating last checked in show details.");
                return;
            }

            ShowCheckinController.INSTANCE.updateTVCheckinsCount(context, shows.size());

            ShowCheckinController.INSTANCE.updateLastCheckedInShow(context, lastShow, secondLastShow);
        }
    }
}
