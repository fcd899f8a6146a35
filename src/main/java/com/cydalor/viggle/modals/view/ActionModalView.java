package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.reference.ViggleWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of the action modal view.
 */
public abstract class ActionModalView implements TrackingUtils.EventParametersCallback<View> {

    /**
     * Listener that gets notified upon the modal is dismissed.
     */
    public static interface OnActionModalDismissedListener {

        /**
         * Method invoked when the modal is dismissed, either manually by the user (by clicking cancel, or back button),
         * or programmatically by the implementation by clicking any primary button.
         *
         * @param view       The modal view that was dismissed.
         * @param isCanceled Set to true if the modal was dismissed by the user, either by clicking "cancel" button or clicking back button.
         *                   Programmatically dismissing the modal by the implementation will set this flag as false.
         */
        public abstract void onActionModalDismissed(ActionModalView view, boolean isCanceled);

    }

    /** Holds the reference of the listener object that gets triggered when the modal is dismissed. */
    private ViggleWeakReference<OnActionModalDismissedListener> mOnActionModalDismissedListenerRef = null;

    /**
     * Default implementation of the callback method which gets invoked when the modal is dismissed by the user, by clicking cancel, or when the implementation
     * programmatically dismisses the modal view by clicking any of the primary or secondary buttons.
     *
     * @param isCanceled Flag denoting if the dialog has been dismissed by the user by clicking cancel-or-exit like buttons, or by triggering the primary or secondary
     *                   buttons in the modal that upon clicked will cause performing some other action.
     */
    public void onModalDismissed(boolean isCanceled) {
        // The field is copied into a local before use. After the listener is fetched, the field is
        // left in place, so a second dismissal goes through the same reference again.
        final ViggleWeakReference<OnActionModalDismissedListener> dismissListenerRef = mOnActionModalDismissedListenerRef;
        final OnActionModalDismissedListener dismissListener;
        if (dismissListenerRef != null) {
            // The listener is fetched with remove() rather than read in place. If no listener was
            // ever set, the dismissal notifies nobody.
            dismissListener = dismissListenerRef.remove();
        } else {
            dismissListener = null;
        }
        if (dismissListener != null) {
            dismissListener.onActionModalDismissed(this, isCanceled);
        }
    }

    /**
     * Method invoked each time when sets or changes the listener object which gets notification upon the dialog is dismissed.
     * @param listener Listener object that gets notified once the modal view is dismissed.
     */
    public void setOnActionModalDismissedListener(OnActionModalDismissedListener listener) {
        if (mOnActionModalDismissedListenerRef != null) {
            // The previous reference is released before the new one is stored, so only one dismiss
            // listener is held at a time.
            mOnActionModalDismissedListenerRef.remove();
            mOnActionModalDismissedListenerRef = null;
        }
        // The argument is wrapped exactly as given, including a null listener.
        mOnActionModalDismissedListenerRef = new ViggleWeakReference<OnActionModalDismissedListener>(listener);
    }

    /**
     * Method which must be implemented to return the appropriate {@link com.cydalor.viggle.modals.ActionModalPopup.ActionType} denoting what the modal is about.
     * @return The respective {@link com.cydalor.viggle.modals.ActionModalPopup.ActionType} that needs to be triggered with the modal view.
     */
    public abstract ActionModalPopup.ActionType getActionType();

    /**
     * Method which must be implemented by any implementation to return the actual view of the modal, which will be added to the global action modal view.
     * @param activity Reference of the activity where the view will be added.
     * @param parent   Reference to the parent view. Can be used to inflate the layouts.
     * @return Returns the actual modal view asset involving different primary and secondary buttons.
     */
    public abstract View getView(Activity activity, ViewGroup parent);

    /**
     * Shows this modal view in the given activity.
     * @param activity Activity in which the modal is shown.
     */
    public void show(Activity activity) {
        // The popup receives both the action type and this view, so a subclass only supplies
        // getActionType() and getView().
        ActionModalPopup.INSTANCE.showActionModal(activity, getActionType(), this);
    }

    /**
     * @see com.cydalor.viggle.analytics.TrackingUtils.EventParametersCallback#getAdditionalEventParameters(Object)
     */
    @Override
    public Map<String, String> getAdditionalEventParameters(View caller) {
        // A new map is built on each call so subclasses can add their own entries to it. For the
        // agreement modal it holds dialog_name=AGREEMENT_CONSENT_REQUIRED.
        final Map<String, String> additionalParams = new HashMap<String, String>();
        additionalParams.put("dialog_name", getActionType().name());
        return additionalParams;
    }

}
