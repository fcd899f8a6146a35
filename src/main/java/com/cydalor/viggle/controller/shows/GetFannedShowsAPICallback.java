/*
 * Supplies ShowsAPICallback with error texts and result handling for the fanned shows request.
 * Each override resets the controller's fanned callback and consumes the context on first use, so
 * later calls get a null action or the default reason. processData ignores the returned shows and
 * only cleans up.
 */
package com.cydalor.viggle.controller.shows;

import android.content.Context;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.show.FannedShows;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.jalsafen.request.ErrorType;

/**
 * This class holds a callback object when fetching fanned the shows from Viggle server, and bubbles the completion/failure to interested subscriber.
 */
class GetFannedShowsAPICallback extends ShowsAPICallback<FannedShows> {
    /**
     * A one-shot reference, taken and set to null by the first override that runs.
     */
    private ViggleWeakReference<Context> mContextRef;

    GetFannedShowsAPICallback(Context context) {
        mContextRef = new ViggleWeakReference<>(context);
    }

    /**
     * Returns null with no context; a network error and every other error map to different
     * strings.
     */
    @Override
    protected String getErrorAction(ErrorType errorType) {
        ShowsController.INSTANCE.resetGetFannedShowsAPICallback();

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
                error = context.getString(R.string.get_fanned_shows_failure_no_inventory);
                break;
            default:
                error = context.getString(R.string.get_fanned_shows_failure_no_inventory_go_back);
                break;
        }

        return error;
    }

    /**
     * Returns defaultReason unchanged when the context was already consumed or collected.
     */
    @Override
    protected String getErrorReason(ErrorType errorType, String defaultReason) {
        ShowsController.INSTANCE.resetGetFannedShowsAPICallback();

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
                error = context.getString(R.string.get_fanned_shows_failure_no_inventory_reason_network);
                break;
            default:
                error = context.getString(R.string.get_fanned_shows_failure_no_inventory_reason_server);
                break;
        }

        return error;
    }

    /**
     * The fetched data is not used here; only the reset and the release take place.
     */
    @Override
    protected void processData(FannedShows data) {
        ShowsController.INSTANCE.resetGetFannedShowsAPICallback();
        if (null != mContextRef) {
            mContextRef.clear();
            mContextRef = null;
        }
    }
}
