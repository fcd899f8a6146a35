/*
 * Shows one action modal view at a time inside the dimmed popup window of ModalWindowController.
 * The public showActionModal drops a repeat request, replaces any modal already shown and then
 * records the new type and view. It registers this singleton as a popup listener and as a
 * timed-notification callback, opens the dimmed window, and adds the view in a posted step. When
 * the controller reports the dismissal, onPopupDismissed tells the view, clears all state,
 * unregisters itself and releases deferred timed notifications on the stored activity.
 */
package com.cydalor.viggle.modals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalor.viggle.modals.view.ActionModalView;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Iterator;

/**
 * Shows an action modal view inside the dimmed popup window of {@link ModalWindowController}.
 * Timed notifications are held back while an action modal is shown.
 */
public enum ActionModalPopup implements ModalWindowController.OnPopupVisibilityChangedListener, TimedNotificationPopup.Callback {
	INSTANCE;

	public enum ActionType {
		AGREEMENT_CONSENT_REQUIRED, ASK_MATCH_TYPE, CANCEL_ACCOUNT, CONFIRM_TV_MATCH, FORGOT_PASSWORD, GENERIC, LINK_FACEBOOK_ACCOUNT, LOGIN_REQUIRED, PERK_EXCHANGE, PERK_PLASTIK, PERK_PROMOTION
	}

	/**
	 * Clearing the type here lets the same type be shown again at once; the rest of the state is
	 * cleared by onPopupDismissed when the controller reports the dismissal.
	 */
	public void dismiss(boolean byUserAction) {
		mCurrentActionType = null;
		ModalWindowController.INSTANCE.dismissPopupWindow(byUserAction);
	}

	public boolean isActionModalShown() {
		return ModalWindowController.INSTANCE.isPopupWindowVisible(true);
	}

	public void showActionModal(final Activity activity, final ActionType actionType, final ActionModalView actionModalView) {
		// If the same action modal is already shown for this activity, ignore the request
		Activity activityFromReferrence = mCallingActivityRef != null ? mCallingActivityRef.get() : null;
		// Identity check: a cleared or missing reference yields null, which never equals a real
		// activity.
		boolean areSameActivity = activityFromReferrence == activity;

		if (areSameActivity && actionType == mCurrentActionType) {
			return;
		}

		final View contentView = activity.findViewById(android.R.id.content);
		// The old modal is dismissed in a posted step, so onPopupDismissed clears its state before
		// the new modal is recorded.
		if (mCurrentActionModalView != null) {
			contentView.post(new Runnable() {
				@Override
				public void run() {
					dismiss(false);
					showActionModal(activity, actionType, actionModalView, contentView);
				}
			});

		} else {
			showActionModal(activity, actionType, actionModalView, contentView);
		}
	}

	@Override
	public void onPopupDismissed(Iterator<ModalWindowController.OnPopupVisibilityChangedListener> iterator, boolean byUserAction) {
		if (mCurrentActionModalView != null) {
			ViggleLog.d(TAG, "Dismissing action modal view: " + mCurrentActionModalView.getActionType());
			mCurrentActionModalView.onModalDismissed(byUserAction);
		} else {
			ViggleLog.logError(TAG, "Action modal view is not available when popup is dismissed");
		}

		mCurrentActionType = null;
		mCurrentActionModalView = null;

		// Removal goes through the iterator because the controller is walking its listener list
		// and refuses direct changes during that walk.
		iterator.remove();
		TimedNotificationPopup.INSTANCE.removeCallback(this);

		// The activity is read before the reference is dropped so deferred notifications can still
		// be shown on it.
		Activity activity = mCallingActivityRef != null ? mCallingActivityRef.remove() : null;
		mCallingActivityRef = null;

		if (activity != null) {
			// Show deferred notifications once the action modal is gone
			TimedNotificationPopup.INSTANCE.showDeferredNotifications(activity);
		}
	}

	@Override
	public void onPopupShown() {
	}

	@Override
	public boolean canShowTimedNotifications() {
		// We do not want to show any timed notification when the ActionModal is being displayed
		return false;
	}

	private static final String TAG = "ActionModalPopup";

	private ActionType mCurrentActionType = null;
	private ViggleWeakReference<Activity> mCallingActivityRef = null;
	private ActionModalView mCurrentActionModalView = null;

	private void showActionModal(final Activity activity, final ActionType actionType, final ActionModalView actionModalView, final View contentView) {
		mCurrentActionType = actionType;
		mCurrentActionModalView = actionModalView;

		showPopupWindow(activity, "Valid activity is not passed. That's why cannot show the action modal.");

		// This post runs after the controller's own posted showAtLocation on the same content
		// view, so the popup is shown and padded before the view is added.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout contentView = ModalWindowController.INSTANCE.getPopupWindowContentView();

				// The view can be cleared by a dismissal in between; the popup is then closed
				// instead of left empty.
				if (mCurrentActionModalView != null) {
					View actionModalView = mCurrentActionModalView.getView(activity, contentView);
					ModalWindowController.INSTANCE.addNotificationView(actionModalView);
				} else {
					dismiss(false);
				}
			}
		});
	}

	private void showPopupWindow(Activity activity, String activityNotValidMessage) {
		if (activity == null) {
			ViggleLog.logError(TAG, activityNotValidMessage);
			return;
		}

		mCallingActivityRef = new ViggleWeakReference<>(activity);
		// While registered, canShowTimedNotifications returns false, so no new timed notification
		// covers the modal.
		TimedNotificationPopup.INSTANCE.dismissAllNotifications();
		TimedNotificationPopup.INSTANCE.addCallback(this);

		// Dismiss an already visible dimmed popup before showing the new one
		if (ModalWindowController.INSTANCE.isPopupWindowVisible(true)) {
			ModalWindowController.INSTANCE.dismissPopupWindow(false);
		}

		// Registration is renewed on every show, because onPopupDismissed removes this listener
		// each time.
		ModalWindowController.INSTANCE.addOnPopupVisibilityChangedListener(this, null);

		ModalWindowController.INSTANCE.showPopupWindow(activity, true);
	}

}
