/*
 * Wraps a caller's request listener so that every response passes through app-wide handling before
 * the caller sees it. Success is forwarded unchanged. On failure, an unauthorized or
 * account-suspended error shows a session expired modal that logs the user out, and a force-update
 * error shows an upgrade modal built from the error's app details. The caller's listener is held
 * in a PerkWeakReference and fetched with remove() only when a result arrives, and it is called
 * only if that yields non-null. Both modals use whatever activity ApplicationUtil reports as
 * current, and whether the session modal is up is tracked in ViggleApp rather than in this
 * wrapper.
 */
package com.cydalor.viggle.request.perk;

import android.app.Activity;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.modals.view.ActionModalView;
import com.cydalor.viggle.modals.view.ForceUpgradeModalView;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.model.update.App;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Map;

@AnonymousClassAnnotation
public class PerkRequestFinishedListener<T> implements OnRequestFinishedListener<T>
{
    /**
     * Tag for the error and debug logs from this class and its anonymous listeners.
     */
    private final static String LOG_TAG = PerkRequestFinishedListener.class.getSimpleName();

    /**
     * Whether an unauthorized or account suspended response should show the session expired modal or not.
     */
    private final boolean mShouldTreatForbiddenResponseAsAccountSuspended;

    // original OnRequestFinishedListener passed from clients (view components or other callers)
    private final PerkWeakReference<OnRequestFinishedListener<T>> mOriginalListenerRef;

    /**
     * Defaults to showing the session expired modal on unauthorized or suspended responses.
     */
    public PerkRequestFinishedListener(OnRequestFinishedListener<T> originalListener) {
        this(originalListener, true);
    }

    public PerkRequestFinishedListener(OnRequestFinishedListener<T> originalListener, boolean shouldTreatForbiddenResponseAsAccountSuspended) {
        mOriginalListenerRef = new PerkWeakReference<>(originalListener);
        mShouldTreatForbiddenResponseAsAccountSuspended = shouldTreatForbiddenResponseAsAccountSuspended;
    }

    @Override
    public void onSuccess(T data, String message) {
        // The listener is looked up only now; if remove() gives null, the success is dropped
        // without any log.
        OnRequestFinishedListener<T> originalListener = mOriginalListenerRef.remove();
        if (originalListener != null) {
            originalListener.onSuccess(data, message);
        }
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<T> failureResponse) {
        // Global handling runs before the caller is notified, so a modal may already be on screen
        // when the caller's onFailure runs.
        switch (errorType) {
            case UNAUTHORIZED:
            case ACCOUNT_SUSPENDED:
                // check if we should treat response as account suspension
                if (ApplicationUtil.INSTANCE.getCurrentActivity() != null
                        && mShouldTreatForbiddenResponseAsAccountSuspended && !((ViggleApp) ViggleApp.getAppContext()).isSessionExpiredViewShown()){
                    // Requires a current activity, this wrapper's flag, and no session modal
                    // already up; the last check stops several requests failing together from each
                    // opening their own modal.
                    showSessionExpiredModal();
                }
                break;
            case FORCE_UPDATE:
                // Details come from the ErrorType constant through getErrorDetails(), not from
                // failureResponse.
                handleForceUpdate(errorType.getErrorDetails());
                break;
            // Other error types get no global handling and are only forwarded.
            default:
                break;
        }

        // Handled and unhandled failures alike still reach the caller, so a shown modal does not
        // replace the caller's own error path.
        OnRequestFinishedListener<T> originalListener = mOriginalListenerRef.remove();
        if (originalListener != null) {
            originalListener.onFailure(errorType, failureResponse);
        }
    }

    /**
     * Each of the current activity, the error details and its app details must be non-null; the
     * first missing one is logged and no modal is shown, though onFailure still notifies the
     * caller afterwards.
     */
    private void handleForceUpdate(com.jalsafen.request.model.Error error) {
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity to show the force update modal view");
            return;
        }

        if (error == null) {
            PerkLogger.logError(LOG_TAG, "Error details are not valid when trying to show force update modal.");
            return;
        }

        App appInformation = error.getAppDetails();
        if (appInformation == null) {
            PerkLogger.logError(LOG_TAG, "App details are not valid when trying to show force update modal.");
            return;
        }

        ForceUpgradeModalView modalView = new ForceUpgradeModalView(currentActivity, appInformation);
        modalView.show(currentActivity);
    }

    private void showSessionExpiredModal(){
        // Captured as final so the click and dismiss listeners log out from the activity the modal
        // was shown on, even if another activity is current by then.
        final Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();

        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity to show the session expired modal view");
            return;
        }

        String modalActionButtonTitle = activity.getString(R.string.ok);

        GenericActionModalView actionModalView = new GenericActionModalView(
                activity.getString(R.string.modal_title_session_expired),
                activity.getString(R.string.modal_message_session_expired), modalActionButtonTitle, null,
                GenericActionModalView.ButtonOrientation.VERTICAL, new GenericActionModalView.OnButtonClickListener()
        {
            @Override
            public void onLeftOrTopButtonClicked(ViggleButton v) {
                ViggleLog.d(LOG_TAG, "Logging out user on session expiry");
                GeneralUtils.logOut(activity);
            }

            @Override
            public void onRightOrBottomButtonClicked(ViggleButton v) {
                // no op
            }

        }, new GenericActionModalView.OnButtonEventParameterCallback()
        {
            @Override
            public String getDialogName() {
                // Name reported through the modal's button event callback; both extra-parameter
                // methods below return null.
                return "session_expired";
            }

			@Override
			public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(
					View actionModalView) {
				return null;
			}

			@Override
			public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(
					View actionModalView) {
				return null;
			}


        });

        actionModalView.setOnActionModalDismissedListener(new ActionModalView.OnActionModalDismissedListener()
        {
            // Runs on every dismissal whatever its cause, and always clears the shown flag in
            // ViggleApp so a later unauthorized response can show the modal again.
            @Override
            public void onActionModalDismissed(ActionModalView actionModalView, boolean isModalDismissedBecauseOfUserActionInModal) {
                ViggleLog.d(LOG_TAG, "onActionModalDismissed(): actionModalView: " + actionModalView + " isModalDismissedBecauseOfUserActionInModal: " + isModalDismissedBecauseOfUserActionInModal);
                // Log out when the modal was dismissed without using its button; the button logs out by itself
                if (!isModalDismissedBecauseOfUserActionInModal) {
                    ViggleLog.d(LOG_TAG, "Logging out user on dialog dismiss");
                    GeneralUtils.logOut(activity);
                }
                ((ViggleApp)ViggleApp.getAppContext()).onSessionExpiredViewDismissed();
            }
        });

        // The shown flag is set right after show(); onFailure reads it to avoid stacking session
        // modals.
        actionModalView.show(activity);
        ((ViggleApp)ViggleApp.getAppContext()).onSessionExpiredViewShown();
    }

}
