/*
 * Sends a fan or unfan request for one show and turns its result into a listener callback and,
 * when possible, a timed popup. setFanStatus stores whether the show is being fanned and whether a
 * popup is wanted, then hands this object to ViggleAPIRequestController as the completion
 * listener. When the request ends, onSuccess or onFailure reads the weakly held listener and
 * context. The listener is told the outcome, and a popup is shown only if the context is still an
 * Activity. Every finishing path asks ShowsController to reset its fan callback and releases both
 * weak references.
 */
package com.cydalor.viggle.controller.shows;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.Data;

import java.util.Date;

/**
 * This class holds a callback object when user taps on fan a show, and bubbles the completion/failure to interested subscriber.
 */
class FanShowCallback implements OnRequestFinishedListener<Data> {
    /**
     * Held weakly and set to null once the request finishes, so every read must handle both a
     * collected referent and a null field.
     */
    private ViggleWeakReference<Context> mContextRef;
    private final String mShowTitle;
    private final String mShowImageUrl;

    /**
     * Written by setFanStatus and read only when the result arrives; it picks both the success
     * branch and the failure wording.
     */
    private boolean mIsLiking = false;
    /**
     * Defaults to true but is always overwritten by setFanStatus before a request is sent.
     */
    private boolean mShouldShowTimedNotification = true;
    private ViggleWeakReference<ShowsController.OnShowActionPerformedListener<Void>> mOnShowActionPerformedListenerRef = null;

    public FanShowCallback(Context context, String showTitle, String showImageUrl,
                           ShowsController.OnShowActionPerformedListener<Void> listener) {
        mContextRef = new ViggleWeakReference<>(context);
        mShowTitle = showTitle;
        mShowImageUrl = showImageUrl;
        mOnShowActionPerformedListenerRef = new ViggleWeakReference<>(listener);
    }

    /**
     * Clears and nulls both references, so the callback no longer reaches the screen or
     * subscriber; a second call does nothing because each field is null-checked.
     */
    void removeOnShowActionPerformedListener() {
        if (null != mOnShowActionPerformedListenerRef) {
            mOnShowActionPerformedListenerRef.clear();
            mOnShowActionPerformedListenerRef = null;
        }

        if (null != mContextRef) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    /**
     * Sets the like status of specified show.
     *
     * @param context Activity context
     * @param showId The show id to be liked/unliked.
     * @param isLiking True if user tends to like the show. Otherwise, unlike the show
     * @param shouldNotify True if fan status needs to be client side notified. Otherwise no notification is sent.
     */
    void setFanStatus(Activity context, String showId, boolean isLiking, boolean shouldNotify) {
        // The request finishes asynchronously, so the flags must be stored before it is sent for
        // onSuccess and onFailure to read them.
        mIsLiking = isLiking;
        mShouldShowTimedNotification = shouldNotify;

        if (mIsLiking) {
            ViggleAPIRequestController.INSTANCE.favoriteShow(context, showId, mShowTitle, mShowImageUrl, this);
        } else {
            ViggleAPIRequestController.INSTANCE.unfavoriteShow(context, showId, this);
        }
    }

    @Override
    public void onSuccess(Data response, String optionalMessage) {
        ShowsController.OnShowActionPerformedListener<Void> listener =
                null != mOnShowActionPerformedListenerRef ? mOnShowActionPerformedListenerRef.get() : null;

        // With no subscriber left, no popup is shown even if the context still exists; the
        // callback only cleans up.
        if (null == listener) {
            ShowsController.INSTANCE.resetFanShowCallback();
            removeOnShowActionPerformedListener();
            return;
        }

        // The subscriber hears of success before the context is checked, so it is told even when
        // no popup can follow.
        listener.onActionSuccess(null);

        final Context context = null != mContextRef ? mContextRef.get() : null;
        // instanceof is false for null, so this covers both a collected context and one that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            ViggleLog.logError("FanShowCallback", "Clicking on fan button does not have activity context");
            ShowsController.INSTANCE.resetFanShowCallback();
            removeOnShowActionPerformedListener();
            return;
        }

        final Activity activity = (Activity) context;
        // Only a fan updates the last action, stamped with the current time in milliseconds; an
        // unfan records nothing.
        if (mIsLiking) {
            ShowsController.INSTANCE.updateLastAction(context, mShowImageUrl,
                    (new Date()).getTime(), ShowsController.Action.FANNED);

            if (mShouldShowTimedNotification) {
                Bundle args = new Bundle();
                args.putString("show_image_url", mShowImageUrl);
                args.putString("show_title", mShowTitle);
                TimedNotificationPopup.INSTANCE.showNotification(activity,
                        TimedNotificationPopup.NotificationType.SHOW_LIKED, args);
            }
        } else {
            // An unfan uses the generic popup with text built from string resources, formatted
            // with the show title.
            if (mShouldShowTimedNotification) {
                Bundle args = GenericNotificationView.getNotificationArgs(
                        context.getString(R.string.rewards_points_awarded_title),
                        context.getString(R.string.unfan_show_success, mShowTitle));
                TimedNotificationPopup.INSTANCE.showNotification(activity,
                        TimedNotificationPopup.NotificationType.GENERIC, args, true);
            }
        }

        ShowsController.INSTANCE.resetFanShowCallback();
        removeOnShowActionPerformedListener();
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Data> response) {
        ShowsController.ErrorType error;
        // Maps the request error to the controller's error type: NETWORK_ERROR gives
        // ERROR_NO_INTERNET_CONNECTION, SERVER_ERROR gives ERROR_HTTP, and anything else gives
        // ERROR_GENERIC.
        switch (errorType) {
            case NETWORK_ERROR:
                error = ShowsController.ErrorType.ERROR_NO_INTERNET_CONNECTION;
                break;
            case SERVER_ERROR:
                error = ShowsController.ErrorType.ERROR_HTTP;
                break;
            default:
                error = ShowsController.ErrorType.ERROR_GENERIC;
                break;
        }

        // Read before notifyFailure, because notifyFailure clears mContextRef and a later read
        // would always give null.
        final Context context = null != mContextRef ? mContextRef.get() : null;

        // If the subscriber is gone, notifyFailure has already reset and released everything, so
        // no popup is shown.
        if (!notifyFailure(error)) {
            return;
        }

        // The references were already released by notifyFailure, so only the controller reset
        // remains here.
        if (null == context || !(context instanceof Activity)) {
            ViggleLog.e("FanShowCallback", "Clicking on fan button does not have activity context");
            ShowsController.INSTANCE.resetFanShowCallback();
            return;
        }

        Activity activity = (Activity) context;
        String additionalInfo = null;

        // The popup text is chosen from the original request error, not the mapped one; the
        // default case names the show and depends on whether it was a fan or an unfan.
        switch (errorType) {
            case NETWORK_ERROR:
                additionalInfo = activity.getString(R.string.generic_error_no_internet_connection);
                break;
            case SERVER_ERROR:
                additionalInfo = activity.getString(R.string.generic_error_try_later);
                break;
            default:
                additionalInfo = mIsLiking ?
                        activity.getString(R.string.fan_show_failure_short, mShowTitle) :
                        activity.getString(R.string.unfan_show_failed, mShowTitle);
                break;
        }

        Bundle args = GenericNotificationView.getNotificationArgs(
                activity.getString(R.string.fan_show_failure_title), additionalInfo);
        TimedNotificationPopup.INSTANCE.showNotification(activity,
                TimedNotificationPopup.NotificationType.GENERIC, args, true);

        ShowsController.INSTANCE.resetFanShowCallback();
    }

    /**
     * Returns whether a subscriber received the failure and always releases the references; only
     * the false path resets the controller, so a caller that gets true must do the reset itself.
     */
    private boolean notifyFailure(ShowsController.ErrorType errorType) {
        ShowsController.OnShowActionPerformedListener<Void> listener =
                null != mOnShowActionPerformedListenerRef ? mOnShowActionPerformedListenerRef.get() : null;

        if (null == listener) {
            ShowsController.INSTANCE.resetFanShowCallback();
            removeOnShowActionPerformedListener();
            return false;
        }

        listener.onActionFailure(errorType);
        removeOnShowActionPerformedListener();
        return true;
    }
}
