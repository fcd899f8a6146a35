package com.cydalor.viggle.controller.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.reference.ViggleWeakReference;

/**
 * Controller to handle the user share actions.
 * <p>
 * The controller is available via {@link ShareController#INSTANCE}.
 * 
 */
public enum ShareController {

    /*
     * ****************************** Singleton ****************************
     */
    INSTANCE;

    /*
     * ***************************** Constants ****************************
     */
    // Log tag
    private static final String TAG = "ShareController";

    /*
     * ************************* Nested Types *****************************
     */
    /**
     * Types of sharing we support.
     */
    public static enum ShareType {
        FACEBOOK, TWITTER, EMAIL
    }

    /**
     * Events lister to capture completion of the share action.
     */
    public static interface OnShareEventCompleteListener {
        /**
         * Invoked when the sharing action has succeeded.
         * 
         * @param shareType the type of sharing performed.
         */
        public void onSuccess(ShareType shareType);

        /**
         * Invoked when the sharing action has failed.
         * 
         * @param shareType the type of sharing performed.
         * @param message if a message error needs to be shown to the user, this message is not <code>null</code>.
         */
        public void onFailure(ShareType shareType, String message);
    }

    /*
     * ****************************** Public Methods ****************************
     */

    /**
     * Share the app via email.
     * 
     * @param activity current activity.
     * @param onShareEventCompleteListener for listening on events at the completion of the share action.
     */
    public void shareViaEmail(Activity activity, OnShareEventCompleteListener onShareEventCompleteListener) {
        // TextUtils.isEmpty is true for both null and "", so a missing display name reaches the
        // settings as an empty string.
        String userDisplayName = PerkUserController.INSTANCE.getDisplayName(activity);
        /*
         * Message body is built with the user's display name, or an empty string if there is none.
         */
        String messageBody = SettingsController.INSTANCE.getViggleSettings()
            .getTellFriendsEmailBody(activity, TextUtils.isEmpty(userDisplayName) ? "" : userDisplayName);

        // This creates the singleton if needed; a send still pending on it is replaced by this
        // one.
        EmailController emailController = EmailController.getInstance(true);
        emailController.sendEmail(activity, messageBody, new EmailShareCompleteActionListener(onShareEventCompleteListener));
    }

    /*
     * ****************************** Private/Protected Methods ****************************
     */

    /**
     * Dispatch a messaging indicating sharing was a failure.
     * 
     * @param shareType the type of sharing performed.
     * @param message optional message indicating failure.
     * @param onShareEventCompleteListener for listening on events at the completion of the share action.
     */
    private void notifyFailureEvent(ShareType shareType, String message, OnShareEventCompleteListener onShareEventCompleteListener) {
        // A null listener is tolerated and the event is dropped.
        if (onShareEventCompleteListener != null) {
            onShareEventCompleteListener.onFailure(shareType, message);
        }
    }

    /**
     * Dispatch a messaging indicating sharing was success.
     * 
     * @param shareType the type of sharing performed.
     * @param onShareEventCompleteListener for listening on events at the completion of the share action.
     */
    private void notifySuccessEvent(ShareType shareType, OnShareEventCompleteListener onShareEventCompleteListener) {
        if (onShareEventCompleteListener != null) {
            onShareEventCompleteListener.onSuccess(shareType);
        }
    }

    /*
     * ****************************** Inner Classes ****************************
     */

    @AnonymousClassAnnotation
    private class EmailShareCompleteActionListener implements EmailController.ActionListener {

        /**
         * Held weakly so the share listener is not kept alive by the pending email flow.
         */
        private ViggleWeakReference<OnShareEventCompleteListener> mOnShareEventCompleteListenerRef = null;

        public EmailShareCompleteActionListener(OnShareEventCompleteListener onShareEventCompleteListener) {
            mOnShareEventCompleteListenerRef = new ViggleWeakReference<OnShareEventCompleteListener>(onShareEventCompleteListener);
        }

        @Override
        public void onSuccess(Bundle result) {
            // Clear listener
            OnShareEventCompleteListener onShareEventCompleteListener = (mOnShareEventCompleteListenerRef != null) ? mOnShareEventCompleteListenerRef
                .remove() : null;
            // The reference is dropped before notifying, so a repeated callback gets a null
            // listener, which notifySuccessEvent ignores.
            mOnShareEventCompleteListenerRef = null;

            // Notify delegate
            ShareController.this.notifySuccessEvent(ShareType.EMAIL, onShareEventCompleteListener);
        }

        @Override
        public void onFailure() {
            // Clear listener
            OnShareEventCompleteListener onShareEventCompleteListener = (mOnShareEventCompleteListenerRef != null) ? mOnShareEventCompleteListenerRef
                .remove() : null;
            mOnShareEventCompleteListenerRef = null;

            // Notify delegate
            ShareController.this.notifyFailureEvent(ShareType.EMAIL, null, onShareEventCompleteListener);
        }
    }
}
