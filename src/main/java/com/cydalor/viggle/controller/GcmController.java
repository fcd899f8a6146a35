package com.cydalor.viggle.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalor.viggle.reference.WeakReferenceList;
import com.cydalor.viggle.service.gcm.GcmRegistrationService;
import com.cydalor.viggle.util.ViggleLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * This Controller handles the GCM Messages related Events
 */
public enum GcmController {
    INSTANCE;
    /**
     * TAG for this Controller which helps us to identify its logs
     */
    private static final String TAG = "GcmController";

    /**
     * Request code passed to the Google Play Services error dialog
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /*
    || ===================================================================
    || Public Classes
    || ===================================================================
    */

    /**
     * Interface to listen when the GCM_Token changes.
     */
    public interface OnGcmTokenChangeListener {
        /**
         * If ever the Device is Registered with a new GCM Token this callback would serve the purpose
         * of notifying all the listeners about it
         *
         * @param gcmTokenValue An updated GCM token.
         */
        void onGcmTokenChanged(String gcmTokenValue);
    }

    /*
    || ===================================================================
    || Private Members
    || ===================================================================
    */

    /**
     * This variable stores the current GCM token.
     */
    private String mGcmToken = null;

    /**
     * List of all Listeners that need to be notified whenever the GCM Token changes.
     */
    private WeakReferenceList<OnGcmTokenChangeListener> mOnGcmTokenChangeListeners = null;

    /*
    || ===================================================================
    || Public Methods
    || ===================================================================
    */

    /**
     * Whenever you want to add a listener to the GCM Token change of the system make sure that
     * you add it here
     *
     * @param onGcmTokenChangeListener A listener of type {@link OnGcmTokenChangeListener}
     *                                 which needs to be notified about the status of the change
     *                                 of the token
     */
    @SuppressWarnings("UnusedDeclaration")
    public void addOnGcmTokenChangeListener(
            OnGcmTokenChangeListener onGcmTokenChangeListener
    ) {
        // The list is created on first add; removeOnGcmTokenChangeListener and setGcmToken treat a
        // null list as having no listeners.
        if (mOnGcmTokenChangeListeners == null) {
            mOnGcmTokenChangeListeners =
                    new WeakReferenceList<>();
        }
        mOnGcmTokenChangeListeners.addReferrence(onGcmTokenChangeListener);
    }

    /**
     * Checks whether Google Play Services are available. If the problem can be resolved by the
     * user an error dialog is shown, otherwise the error is logged and the activity is finished.
     *
     * @return {@code true} if Google Play Services are available, {@code false} otherwise
     * @see GoogleApiAvailability#getErrorDialog(Activity, int, int)
     */
    public boolean checkPlayServices(Activity context,
                                     DialogInterface.OnDismissListener onDismissListener) {
        GoogleApiAvailability googleMainActivityAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleMainActivityAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false. The dismiss listener is attached only to
        // the resolution dialog; when the error cannot be resolved, the activity is finished
        // instead and that listener is never called.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleMainActivityAvailability.isUserResolvableError(resultCode)) {
                Dialog playServicesErrorDialog = googleMainActivityAvailability.getErrorDialog(context,
                        resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                playServicesErrorDialog.setOnDismissListener(onDismissListener);
                playServicesErrorDialog.show();
            } else {
                ViggleLog.logError(TAG, "This device is not supported.");
                context.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the cached GCM Token. If there is none yet, the registration service is started.
     *
     * @param context The Context in which we are in
     * @return {@code null} if the token is not available yet or the {@link #mGcmToken}
     *         which is cached
     */
    @SuppressWarnings("ConstantConditions")
    public String getGcmToken(final Context context) {
        // An empty token counts as missing, so every call made before a non-empty token is set
        // posts another start of the registration service and returns null.
        if (!TextUtils.isEmpty(mGcmToken)) {
            return mGcmToken;
        }
        // Starting the service is posted to the main looper, so this method can be called from any
        // thread. The caller gets the token later, from a repeat call or the change listeners.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, GcmRegistrationService.class);
                context.startService(intent);
            }
        });
        return null;
    }

    /**
     * Removes a listener that was previously added.
     *
     * @see #addOnGcmTokenChangeListener(OnGcmTokenChangeListener)
     * @param gcmTokenChangeListener The callback which was initially added
     *
     */
    public void removeOnGcmTokenChangeListener(
            OnGcmTokenChangeListener gcmTokenChangeListener
    ) {
        // Removing when nothing was added is logged as an error and otherwise ignored.
        if(mOnGcmTokenChangeListeners == null || mOnGcmTokenChangeListeners.isEmpty()){
            ViggleLog.logError(TAG, "No listener was previously added " +
                    "and we are trying to remove the listener");
            return;
        }
        mOnGcmTokenChangeListeners.removeReference(gcmTokenChangeListener);
    }

    /**
     * Stores the new GCM token and notifies all the listeners on the main thread
     * @param gcmToken A {@link String} value containing the new gcm Token
     */
    public void setGcmToken(String gcmToken) {
        mGcmToken = gcmToken;
        // The token is stored even with no listeners registered, so a later getGcmToken returns
        // it.
        if(mOnGcmTokenChangeListeners == null || mOnGcmTokenChangeListeners.isEmpty()){
            return;
        }
        Handler mainHandlerRunnable = new Handler(Looper.getMainLooper());
        // Listeners run on the main thread. The runnable reads mGcmToken when it runs, not when it
        // is posted, so two quick updates deliver the latest token twice.
        mainHandlerRunnable.post(new Runnable() {
            @Override
            public void run() {
                // Notify the clients about the GCM Token Change
                for(OnGcmTokenChangeListener tokenChangeListener :
                        mOnGcmTokenChangeListeners
                ){
                    if(tokenChangeListener != null){
                        tokenChangeListener.onGcmTokenChanged(mGcmToken);
                    }
                }
            }
        });
    }
}
