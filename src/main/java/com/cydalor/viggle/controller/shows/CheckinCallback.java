package com.cydalor.viggle.controller.shows;

import android.app.Activity;
import android.content.Context;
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
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.model.perk.show.checkin.TVCheckinRequest;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.DetectionType;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.List;
import java.util.Map;

/**
 * Drives one check-in. It asks for a TV provider when none is stored, sends the check-in for the
 * first TMS id and reports the outcome to the listener. Context and listener are held weakly; when
 * the listener is gone the outcome is dropped and ShowsController.resetCheckinCallback is called.
 */
class CheckinCallback implements ShowsController.OnTVProviderSelectedRetryCallback,
        GenericActionModalView.OnButtonClickListener, GenericActionModalView.OnButtonEventParameterCallback,
        OnRequestFinishedListener<CommercialBreakDetails> {
    private ViggleWeakReference<Context> mContextRef;
    private final Show mShowDetails;
    private final boolean mIsCommercial;
    private boolean mIsManualCheckin;
    private List<String> mTMSIds;

    private ViggleWeakReference<ShowsController.OnShowActionPerformedListener<CommercialBreakDetails>>
            mOnShowActionPerformedListenerRef;

    /**
     * Default constructor.
     * @param context              The context.
     * @param showDetails          Details for the show.
     * @param isCommercial         true if currently in commercial break.
     * @param actionPerformedListener The OnShowActionPerformedListener to be notified when the action is performed.
     */
    public CheckinCallback(final Context context, final Show showDetails, final boolean isCommercial,
                           final ShowsController.OnShowActionPerformedListener<CommercialBreakDetails>
                                   actionPerformedListener) {
        mContextRef = new ViggleWeakReference<>(context);
        mShowDetails = showDetails;
        mIsCommercial = isCommercial;
        mTMSIds = null;
        mOnShowActionPerformedListenerRef = null;

        mIsManualCheckin = false;
        mOnShowActionPerformedListenerRef = new ViggleWeakReference<>(actionPerformedListener);
    }

    /**
     * Attempt to check user in to the specified Show.
     * @param activity The current activity.
     * @param tmsIds TMS ids to attempt to checkin to.
     * @param isManualCheckin true if manual checkin, false if show was ACR detected and automatic checkin mechanism.
     */
    public void checkin(final Activity activity, final List<String> tmsIds, final boolean isManualCheckin) {
        // Precondition: tmsIds is non-null and non-empty whenever a provider exists or is later
        // chosen; only the first id is ever sent. These values are kept so a retry after provider
        // selection repeats the same ids and detection type.
        mTMSIds = tmsIds;
        mIsManualCheckin = isManualCheckin;

        // Is tv provider available?
        final String tvProvider = PerkUserController.INSTANCE.getTVProvider(activity);
        if (TextUtils.isEmpty(tvProvider)) {
            // TV provider is not available, prompt user for selecting a tv provider; on selecting tv provider
            // that show is attempted to be checked in
            askUserForSelectingTVProvider(activity);
        } else {
            // Attempt to check in to the first TMS id
            final TVCheckinRequest tvCheckinRequest = new TVCheckinRequest(mTMSIds.get(0), tvProvider, isManualCheckin
                    ? DetectionType.MANUAL : DetectionType.ACR);
            // This instance is the request listener, so onSuccess or onFailure finishes the flow.
            ViggleAPIRequestController.INSTANCE.tvCheckin(activity, tvCheckinRequest, this);
        }
    }

    /**
     * Remove the currently set OnShowActionPerformedListener and the context reference. This is called once the
     * checkin action has finished.
     */
    void removeOnShowActionPerformedListener() {
        // Clear ViggleWeakReference for listener
        if (null != mOnShowActionPerformedListenerRef) {
            // After cleanup, any later notifyFailure finds no listener and returns false.
            mOnShowActionPerformedListenerRef.clear();
            mOnShowActionPerformedListenerRef = null;
        }
        // Clear ViggleWeakReference for context
        if (null != mContextRef) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    /* OnRequestFinishedListener<CommercialBreakDetails> onSuccess(CommercialBreakDetails, String) method override */
    @Override
    public void onSuccess(final CommercialBreakDetails commercialBreakDetails, final String info) {
        // Get listener for callbacks on show check in success
        ShowsController.OnShowActionPerformedListener<CommercialBreakDetails> onShowActionPerformedListener =
                null;
        if (null != mOnShowActionPerformedListenerRef) {
            onShowActionPerformedListener = mOnShowActionPerformedListenerRef.get();
        }

        // The result is discarded, but the shared callback is still reset and references are
        // cleared.
        if (null == onShowActionPerformedListener) {
            // Listener is no longer available
            ShowsController.INSTANCE.resetCheckinCallback();
            // Perform clean up
            removeOnShowActionPerformedListener();
        } else {
            // Save show details
            Context context = null;
            if (null != mContextRef) {
                context = mContextRef.get();
            }
            // A commercial-break check-in does not replace the checked-in program. It is also
            // skipped if the context was collected, though the listener still gets the success.
            if ((null != context) && !mIsCommercial) {
                ShowCheckinController.INSTANCE.setCurrentlyCheckedInProgram(context, mShowDetails);
            }

            onShowActionPerformedListener.onActionSuccess(commercialBreakDetails);
            // Checkin success; reset checkin callback
            ShowsController.INSTANCE.resetCheckinCallback();
            // Perform clean up
            removeOnShowActionPerformedListener();
        }
    }

    /* OnRequestFinishedListener<CommercialBreakDetails> onFailure(ErrorType, PerkResponse<CommercialBreakDetails>) method
     * override */
    @Override
    public void onFailure(final ErrorType errorType, final PerkResponse<CommercialBreakDetails> errorResponse) {
        // Determine ShowsController.ErrorType based on errorType
        final ShowsController.ErrorType showErrorType;
        // Only NETWORK_ERROR and SERVER_ERROR get specific types; every other error becomes
        // ERROR_GENERIC.
        switch (errorType) {
            case NETWORK_ERROR:
                showErrorType = ShowsController.ErrorType.ERROR_NO_INTERNET_CONNECTION;
                break;
            case SERVER_ERROR:
                showErrorType = ShowsController.ErrorType.ERROR_HTTP;
                break;
            default:
                showErrorType = ShowsController.ErrorType.ERROR_GENERIC;
                break;
        }

        // Show specific error dialog
        Context context = null;
        if (null != mContextRef) {
            context = mContextRef.get();
        }
        if ((null != context) && (context instanceof Activity)) {
            final Activity activity = (Activity) context;
            // With no listener no popup is shown; notifyFailure has already reset the callback and
            // cleaned up.
            if (!notifyFailure(showErrorType)) {
                return;
            }

            String message;
            switch (errorType) {
                case NETWORK_ERROR:
                    message = activity.getString(R.string.error_no_internet_connection);
                    break;
                case SERVER_ERROR:
                    message = activity.getString(R.string.http_error);
                    break;
                default:
                    // Other errors show the server's message when present, else a fallback string
                    // resource.
                    message = ((null == errorResponse) || TextUtils.isEmpty(errorResponse.getMessage()))
                            ? activity.getString(R.string.modal_body_checkin_failure)
                            : errorResponse.getMessage();
                    break;
            }
            // Prepare popup notification arguments
            final Bundle notificationArgs = GenericNotificationView.getNotificationArgs(
                    activity.getString(R.string.modal_label_title_dialog_generic_error), message);
            // Notify user of failure: Show error notification
            TimedNotificationPopup.INSTANCE.showNotification(activity, TimedNotificationPopup.NotificationType.GENERIC,
                    notificationArgs, true);
            // The reset is needed here because notifyFailure only resets when the listener is
            // missing.
            ShowsController.INSTANCE.resetCheckinCallback();
        } else {
            ViggleLog.logError("CheckinCallback", "Clicking on checkin button does not have activity context");
            // No popup can be shown without an activity, but the listener is still told of the
            // failure.
            if (notifyFailure(showErrorType)) {
                ShowsController.INSTANCE.resetCheckinCallback();
            }
        }
    }

    /* OnTVProviderSelectedRetryCallback retryOnTVProviderSelected(String) method override */
    @Override
    public void retryOnTVProviderSelected(final String tvProvider) {
        // Check tv provider
        if (TextUtils.isEmpty(tvProvider)) {
            // An empty provider is reported as no provider selected instead of being retried.
            notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
        } else {
            Context context = null;
            if (null != mContextRef) {
                context = mContextRef.get();
            }
            // The context may have been collected while the provider screen was open; the same
            // error is reported then.
            if ((null == context) || !(context instanceof Activity)) {
                notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
                return;
            }

            // Retry checkin with new selected TVProvider
            final Activity activity = (Activity) context;
            // Relies on checkin having stored mTMSIds and mIsManualCheckin first.
            final TVCheckinRequest tvCheckinRequest = new TVCheckinRequest(mTMSIds.get(0), tvProvider, mIsManualCheckin
                    ? DetectionType.MANUAL : DetectionType.ACR);
            ViggleAPIRequestController.INSTANCE.tvCheckin(activity, tvCheckinRequest, this);
        }
    }

    /* GenericActionModalView.OnButtonClickListener onLeftOrTopButtonClicked(ViggleButton) method override */
    @Override
    public void onLeftOrTopButtonClicked(final ViggleButton viggleButton) {
        // This button ends the check-in as no provider selected; no retry follows.
        notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
    }

    /* GenericActionModalView.OnButtonClickListener onRightOrBottomButtonClicked(ViggleButton) method override */
    @Override
    public void onRightOrBottomButtonClicked(final ViggleButton viggleButton) {
        Context context = null;
        if (null != mContextRef) {
            context = mContextRef.get();
        }
        if ((null == context) || !(context instanceof Activity)) {
            ViggleLog.e("CheckinCallback", "Clicking on set reminder button does not have activity context");
            notifyFailure(ShowsController.ErrorType.ERROR_NO_TV_PROVIDER_SELECTED);
            return;
        }

        ShowsController.OnShowActionPerformedListener onShowActionPerformedListener = null;
        if (null != mOnShowActionPerformedListenerRef) {
            onShowActionPerformedListener = mOnShowActionPerformedListenerRef.get();
        }
        if (null != onShowActionPerformedListener) {
            // The listener is told before the provider screen opens; a missing listener does not
            // stop it from opening.
            onShowActionPerformedListener.onActionSelectingTVProvider();
        }

        final Activity activity = (Activity) context;
        // Request code 1984 identifies this result in the activity's onActivityResult.
        activity.startActivityForResult(new Intent(activity, SelectTVProviderActivity.class), 1984);
    }

    /* GenericActionModalView.OnButtonEventParameterCallback getDialogName() method override */
    @Override
    public String getDialogName() {
        // Dialog name reported with button events; the two methods below return null for no extra
        // parameters.
        return "ask_tv_provider";
    }

    /* GenericActionModalView.OnButtonEventParameterCallback getLeftOrTopButtonAdditionalEventParameters(View)
     * method override */
    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(final View view) {
        return null;
    }

    /* GenericActionModalView.OnButtonEventParameterCallback getRightOrBottomButtonAdditionalEventParameters(
     * View) method override */
    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(final View view) {
        return null;
    }

    /**
     * Request the user to select their TV provider before checking in to the show.
     * @param activity The activity.
     */
    private void askUserForSelectingTVProvider(final Activity activity) {
        // Set checkin callback reference in ShowsController; now when user selects the provider the callbacks may
        // go to CheckinCallback instance
        ShowsController.INSTANCE.setOnTVProviderSelectedRetryCallback(this);

        final String title = activity.getString(R.string.select_tv_provider_modal_label_title_dialog);
        final String message = activity.getString(R.string.select_tv_provider_modal_label_message_dialog,
                mShowDetails.getShowTitle());
        final String secondaryButtonLabel = activity.getString(R.string.modal_label_button_dialog_generic_cancel);
        final String primaryButtonLabel = activity.getString(R.string.select_tv_provider_modal_label_button_dialog);

        // Initiate a GenericActionModalView (OnButtonClickListener and OnButtonEventParameterCallback is provided in
        // CheckinCallback.
        new GenericActionModalView(title, message, secondaryButtonLabel, primaryButtonLabel, this, this).show(activity);
    }

    /**
     * Notify provided OnShowActionPerformedListener, if one is available, that an error occurred on attempted
     * checkin.
     * @param showErrorType Error encountered attempting to perform checkin operation.
     * @return true if failure notified, false if there is no OnShowActionPerformedListener to notify
     */
    private boolean notifyFailure(final ShowsController.ErrorType showErrorType) {
        // Get listener for callbacks on show check in failure
        ShowsController.OnShowActionPerformedListener<CommercialBreakDetails> onShowActionPerformedListener =
                null;
        if (null != mOnShowActionPerformedListenerRef) {
            onShowActionPerformedListener = mOnShowActionPerformedListenerRef.get();
        }
        if (null == onShowActionPerformedListener) {
            // Listener is no longer available
            ShowsController.INSTANCE.resetCheckinCallback();
            // Perform clean up
            removeOnShowActionPerformedListener();
            // Callers use false to skip user-facing error UI.
            return false;
        }

        // Failure; notify listener
        onShowActionPerformedListener.onActionFailure(showErrorType);
        // Perform clean up
        removeOnShowActionPerformedListener();
        // When a listener existed the shared callback is not reset here; the caller must do it.
        return true;
    }
}
