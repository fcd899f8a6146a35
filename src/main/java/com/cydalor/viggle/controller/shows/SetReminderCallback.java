/*
 * Drives the set-reminder flow for one show, including asking for a TV provider when none is
 * stored. setReminder saves the broadcast and either calls ReminderManager or shows a modal that
 * registers this object as ShowsController's retry callback. The modal's decline button reports a
 * no-provider failure, while its accept button opens SelectTVProviderActivity.
 * retryOnTVProviderSelected then resends the saved broadcast. ReminderManager reports back through
 * onSuccess or onFailure, which notify the weakly held listener, show a popup when the activity
 * survives and ask ShowsController to drop this callback.
 */
package com.cydalor.viggle.controller.shows;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.SelectTVProviderActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Date;
import java.util.Map;

/**
 * This class holds a callback object when user taps on set reminder button, and bubbles the completion/failure to interested subscriber.
 */
class SetReminderCallback implements
        ShowsController.OnTVProviderSelectedRetryCallback,
        GenericActionModalView.OnButtonClickListener,
        GenericActionModalView.OnButtonEventParameterCallback,
        ReminderManager.ReminderSetListener {
    // The activity reference, on which reminder is clicked.
    private ViggleWeakReference<Activity> mActivityRef;

    private final String mShowTitle;

    private final String mShowImageUrl;

    /**
     * The references are released only when a caller passes this same source; internal calls pass
     * mActionSource, so they always release.
     */
    private final ShowsController.ActionSource mActionSource;

    /**
     * Kept so the retry after provider selection can resend the same broadcast; null until
     * setReminder runs.
     */
    private BroadcastDetails mBroadcastData = null;

    private ViggleWeakReference<ShowsController.OnShowActionPerformedListener<Void>> mOnShowActionPerformedListenerRef = null;

    public SetReminderCallback(Activity activity, String showTitle, String showImageUrl,
                               ShowsController.ActionSource actionSource,
                               ShowsController.OnShowActionPerformedListener<Void> listener) {
        mActivityRef = new ViggleWeakReference<Activity>(activity);
        mShowTitle = showTitle;
        mShowImageUrl = showImageUrl;
        mActionSource = actionSource;
        mOnShowActionPerformedListenerRef = new ViggleWeakReference<ShowsController.OnShowActionPerformedListener<Void>>(listener);
    }

    /**
     * A call made with another action source has no effect, so one source cannot detach a
     * subscriber registered by another.
     */
    public void removeOnShowActionPerformedListener(ShowsController.ActionSource actionSource) {
        if (mActionSource != actionSource) {
            return;
        }
        if (null != mOnShowActionPerformedListenerRef) {
            mOnShowActionPerformedListenerRef.clear();
            mOnShowActionPerformedListenerRef = null;
        }

        if (null != mActivityRef) {
            mActivityRef.clear();
            mActivityRef = null;
        }
    }

    /**
     * Sets reminder for specified show.
     * @param context The Activity context.
     * @param broadcastDetails The broadcast details to set reminder with.
     */
    public void setReminder(Activity context, BroadcastDetails broadcastDetails) {
        // Saved before the provider check because the modal path needs it later in
        // retryOnTVProviderSelected.
        mBroadcastData = broadcastDetails;
        // A null or empty stored provider both count as missing.
        if (TextUtils.isEmpty(PerkUserController.INSTANCE.getTVProvider(context))) {
            askUserForSelectingTVProvider(context);
        } else {
            ReminderManager.INSTANCE.setReminder(context, broadcastDetails, this);
        }
    }

    @Override
    public void onSuccess() {
        ShowsController.OnShowActionPerformedListener<Void> listener =
                null != mOnShowActionPerformedListenerRef ? mOnShowActionPerformedListenerRef.get() : null;

        // With no subscriber, nothing is shown; the callback is only removed from the controller
        // and released.
        if (null == listener) {
            ShowsController.INSTANCE.removeCallbackOnComplete(this);
            removeOnShowActionPerformedListener(mActionSource);
            return;
        }

        // Success is reported before the activity check, so the subscriber learns of it even when
        // no popup follows.
        listener.onActionSuccess(null);

        final Activity activity = null != mActivityRef ? mActivityRef.get() : null;
        if (null == activity) {
            ViggleLog.logError(
                    "SetReminderCallback",
                    "Clicking on set reminder button does not have activity context"
            );
            ShowsController.INSTANCE.removeCallbackOnComplete(this);
            removeOnShowActionPerformedListener(mActionSource);
            return;
        }

        // Records SET_REMINDER as the last action, stamped with the current time in milliseconds.
        ShowsController.INSTANCE.updateLastAction(activity, mShowImageUrl,
                (new Date()).getTime(), ShowsController.Action.SET_REMINDER);

        Bundle args = new Bundle();
        args.putString("show_image_url", mShowImageUrl);
        args.putString("show_title", mShowTitle);
        TimedNotificationPopup.INSTANCE.showNotification(
                activity, TimedNotificationPopup.NotificationType.REMINDER_SET, args);

        ShowsController.INSTANCE.removeCallbackOnComplete(this);
        removeOnShowActionPerformedListener(mActionSource);
    }

    @Override
    public void onFailure(ShowsController.ErrorType errorType) {
        // Without an activity, no prompt or popup is possible, so the failure is only passed on.
        final Activity activity = null != mActivityRef ? mActivityRef.get() : null;
        if (null == activity) {
            ViggleLog.logError(
                    "SetReminderCallback",
                    "Clicking on set reminder button does not have activity context"
            );
            notifyFailure(errorType);
            return;
        }

        // A missing provider prompts the user again instead of failing; the subscriber is not told
        // at this point.
        if (ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED == errorType) {
            askUserForSelectingTVProvider(activity);
            return;
        }

        // The subscriber is notified and the references released first; if no subscriber remains,
        // no popup is shown.
        if (!notifyFailure(errorType)) {
            return;
        }

        String additionalInfo = null;

        // The controller's error type picks the message: no internet, HTTP, or a generic text for
        // anything else.
        switch (errorType) {
            case ERROR_NO_INTERNET_CONNECTION:
                additionalInfo = activity.getString(R.string.set_reminder_failure_no_internet);
                break;
            case ERROR_HTTP:
                additionalInfo = activity.getString(R.string.set_reminder_failure_http);
                break;
            case ERROR_GENERIC:
            default:
                additionalInfo = activity.getString(R.string.set_reminder_failure);
                break;
        }

        Bundle args = GenericNotificationView.getNotificationArgs(
                activity.getString(R.string.set_reminder_failure_title), additionalInfo);
        TimedNotificationPopup.INSTANCE.showNotification(activity,
                TimedNotificationPopup.NotificationType.GENERIC, args, true);
        ShowsController.INSTANCE.removeCallbackOnComplete(this);
    }

    @Override
    public void retryOnTVProviderSelected(String tvProviderSelected) {
        // An empty selection means the user backed out, so it is reported as a no-provider
        // failure.
        if (TextUtils.isEmpty(tvProviderSelected)) {
            // User did not select a TV provider.
            notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
        } else {
            final Activity activity = null != mActivityRef ? mActivityRef.get() : null;
            if (null == activity) {
                ViggleLog.logError(
                        "SetReminderCallback",
                        "Activity is not valid after providing TV provider."
                );
                notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
                return;
            }
            // Resends the stored broadcast; the result returns through onSuccess or onFailure
            // again.
            ReminderManager.INSTANCE.setReminder(activity, mBroadcastData, this);
        }
    }

    // - OnButtonClickListener
    @Override
    public void onLeftOrTopButtonClicked(ViggleButton button) {
        // The decline button ends the flow as a no-provider failure.
        notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton button) {
        final Activity activity = null != mActivityRef ? mActivityRef.get() : null;
        if (null == activity) {
            ViggleLog.logError(
                    "SetReminderCallback",
                    "Clicking on set reminder button does not have activity context"
            );
            notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
            return;
        }

        // Notify the listener that TV provider selection has started.
        ShowsController.OnShowActionPerformedListener<Void> listener =
                null != mOnShowActionPerformedListenerRef ? mOnShowActionPerformedListenerRef.get() : null;
        // Tells the subscriber that provider selection has started, before the picker opens.
        if (null != listener) {
            listener.onActionSelectingTVProvider();
        }

        Intent selectTVProviderIntent = new Intent(activity, SelectTVProviderActivity.class);
        // Opens the provider picker for a result with request code 1984.
        activity.startActivityForResult(selectTVProviderIntent, 1984);
    }
    // - OnButtonClickListener ends here

    // - OnButtonEventParameterCallback
    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View button) {
        // The decline button adds no extra event parameters.
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View button) {
        // The accept button adds no extra event parameters either.
        return null;
    }
    // - OnButtonEventParameterCallback ends here.

    private void askUserForSelectingTVProvider(Activity activity) {
        // Registered before the modal is shown so that the provider result can reach
        // retryOnTVProviderSelected.
        ShowsController.INSTANCE.setOnTVProviderSelectedRetryCallback(this);
        String title = activity.getString(R.string.set_reminder_select_tv_provider_title);
        String message = activity.getString(R.string.set_reminder_select_tv_provider_message, mShowTitle);
        String cancelButton = activity.getString(R.string.modal_button_no_thanks);
        String okButton = activity.getString(R.string.set_reminder_select_provider_button);

        // This object is passed twice, as the button click listener and as the event-parameter
        // callback.
        GenericActionModalView modal = new GenericActionModalView(title, message, cancelButton, okButton, this, this);
        modal.show(activity);
    }

    /**
     * Returns whether a subscriber received the failure and always releases the references;
     * ShowsController drops this callback here only when no subscriber was found.
     */
    private boolean notifyFailure(ShowsController.ErrorType errorType) {
        ShowsController.OnShowActionPerformedListener<Void> listener =
                null != mOnShowActionPerformedListenerRef ? mOnShowActionPerformedListenerRef.get() : null;

        if (null == listener) {
            ShowsController.INSTANCE.removeCallbackOnComplete(this);
            removeOnShowActionPerformedListener(mActionSource);
            return false;
        }

        listener.onActionFailure(errorType);
        removeOnShowActionPerformedListener(mActionSource);
        return true;
    }

    @Override
    public String getDialogName() {
        // Returns the fixed name "ask_tv_provider" for the provider prompt dialog.
        return "ask_tv_provider";
    }
}
