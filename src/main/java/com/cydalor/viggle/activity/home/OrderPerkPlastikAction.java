package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.PerkPlastikCardOrderRejectActivity;
import com.cydalor.viggle.activity.PerkPlastikOrderActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.model.perk.plastik.NullableResponse;
import com.cydalor.viggle.request.perk.plastik.PlastikAPIRequestController;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for starting the Perk Plastik card order
 * when command to execute this action is received.
 */
@AnonymousClassAnnotation
public class OrderPerkPlastikAction extends ExecutableAction implements OnRequestFinishedListener<NullableResponse> {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + OrderPerkPlastikAction.class.getSimpleName();

    /** Reference to the activity from where ordering of Perk Plastik is requested */
    private PerkWeakReference<? extends ViggleBaseActivity> mCallingActivityRef = null;

    /** Used for showing progress dialog to indicate that order is being placed */
    private ProgressDialog mProgressDialog = null;

    /**
     * Executes this class for starting the Perk Plastik card order.
     *
     * @param activity The reference of the activity from where the order is started.
     */
    @Override
    public void execute(HomeActivity activity) {
        // The cast only widens to the base type, so the home screen shares the same ordering flow
        // as any other base activity.
        execute((ViggleBaseActivity)activity);
    }

    /**
     * Executes this class for starting the Perk Plastik card order.
     *
     * @param activity The reference of the activity from where the order is started.
     */
    public void execute(ViggleBaseActivity activity) {
        PerkLogger.d(LOG_TAG, "Ordering Perk Plastik");
        // Held weakly so the pending KYC request does not keep the activity alive. Both callbacks
        // take the reference and clear the field, so one callback is expected per execute.
        mCallingActivityRef = new PerkWeakReference<>(activity);

        //Show the progress dialog indicating that order is being placed
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        // The Holo Light wrapper gives the dialog a fixed theme, whatever the calling activity's
        // own theme is.
        mProgressDialog = new ProgressDialog(contextThemeWrapper);

        mProgressDialog.setMessage(activity.getString(R.string.requesting_order_card_message));
        // Neither an outside touch nor back closes the dialog, so only a callback dismisses it. If
        // the activity is gone, the callbacks return before dismissing.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The dialog is shown before the request starts because both callbacks dismiss it. This
        // instance receives the result.
        PlastikAPIRequestController.INSTANCE.checkKYCLimit(activity, this);
    }

    @Override
    public void onSuccess(NullableResponse response, final String message) {
        ViggleBaseActivity activity = mCallingActivityRef.remove();
        mCallingActivityRef = null;

        // Null means the activity was collected. Nothing is shown and the action ends here.
        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Activity from where ordering of Perk Plastik is requested is not valid any more.");
            return;
        }

        dismissDialog(activity);

        PerkLogger.d(LOG_TAG, "checkKYCLimit: onSuccess: message: " + message);
        //The verification limit message may also arrive with a successful response
        if(!TextUtils.isEmpty(message) && (message.contains("User verification only allowed twice a day") || message.contains("User verification only allowed 2 times"))) {
            // Either wording of the verification limit sends the user to the reject screen with
            // orderCardTwiceError. The failure path uses the same route.
            Intent plastikFailedIntent = new Intent(activity,PerkPlastikCardOrderRejectActivity.class);
            plastikFailedIntent.putExtra("orderCardTwiceError", true);
            activity.startActivity(plastikFailedIntent);
        } else {
            Intent intent = new Intent(activity, PerkPlastikOrderActivity.class);
            // From here the order screen is always started with full_ssn set to false.
            intent.putExtra("full_ssn", false);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<NullableResponse> errorResponse) {
        ViggleBaseActivity activity = mCallingActivityRef.remove();
        mCallingActivityRef = null;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Activity from where ordering of Perk Plastik is requested is not valid any more.");
            return;
        }

        dismissDialog(activity);

        // NETWORK_ERROR shows a toast and UNEXPECTED_ERROR only logs. Error types not listed here
        // show nothing.
        switch (errorType) {
            case NETWORK_ERROR:
                Toast.makeText(activity, R.string.internet_connection_error, Toast.LENGTH_LONG).show();
                break;

            case UNEXPECTED_ERROR:
                PerkLogger.logError(LOG_TAG, "Unexpected error while ordering Perk Plastik card");
                break;

            case ACCOUNT_SUSPENDED:
                PerkLogger.e(LOG_TAG, "Authorization error while ordering Perk Plastik card");
                // A suspended account gets the same reject screen and extra as the verification
                // limit.
                Intent plastikFailedIntent = new Intent(activity,PerkPlastikCardOrderRejectActivity.class);
                plastikFailedIntent.putExtra("orderCardTwiceError", true);
                activity.startActivity(plastikFailedIntent);
                break;

            case UNAUTHORIZED:
            case CLIENT_ERROR:
            case SERVER_ERROR:
                // errorResponse may be null. A null or empty message falls through to the generic
                // card order text below.
                String message = errorResponse != null ? errorResponse.getMessage() : null;

                //Check whether the server rejected the order because of the verification limit
                if(!TextUtils.isEmpty(message) && (message.contains("User verification only allowed twice a day") || message.contains("User verification only allowed 2 times"))) {
                    plastikFailedIntent = new Intent(activity, PerkPlastikCardOrderRejectActivity.class);
                    plastikFailedIntent.putExtra("orderCardTwiceError", true);
                    activity.startActivity(plastikFailedIntent);
                } else {
                    PerkLogger.logError(LOG_TAG, "Server error while ordering Perk Plastik card");
                    // Shows the server's own message when there is one, otherwise the generic
                    // string.
                    Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.card_order_error_message) : message, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Dismiss the currently shown progress dialog.
     *
     * @param activity The reference of the activity from where it was requested.
     */
    private void dismissDialog(Activity activity) {
        try {
            // Dismissing a dialog whose window is already gone can throw. A finishing activity is
            // skipped, and the catch logs any other failure instead of crashing.
            if (!activity.isFinishing()) {
                mProgressDialog.dismiss();
            }
        } catch(Exception e) {
            PerkLogger.logErrorWithCause(LOG_TAG, "Error while dismissing the dialog.", e);
        }
    }
}
