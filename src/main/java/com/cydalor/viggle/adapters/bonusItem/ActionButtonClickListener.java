/*
 * Handles taps on the action button of a show card in the bonus items list. The button's tag map,
 * written by BonusItemViewUtil, carries the action type, the bonus item and its list position.
 * onClick dispatches on the action type to a check-in, set-reminder or remove-reminder path.
 * Check-in and set-reminder keep the button in a loading state until the controllers report back,
 * while remove-reminder switches the button back to the set-reminder state on a later UI pass. The
 * adapter and view holder are held through weak references, so each callback checks that they
 * still exist before updating the card.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.checkin.CheckinController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Map;

class ActionButtonClickListener implements View.OnClickListener {

    private static final String LOG_TAG = "ActionButtonClickListener";

    /**
     * Held weakly so that the listener attached to a button does not keep the adapter alive. It is
     * used only to refresh the card after a reminder is set.
     */
    private final ViggleWeakReference<BonusItemsAdapter> mBonusItemsAdapterRef;

    /**
     * Also handed to the reminder completion listener, which runs after the click and may find the
     * holder already gone.
     */
    private final ViggleWeakReference<ShowViewHolder> mShowViewHolderRef;

    ActionButtonClickListener(final BonusItemsAdapter bonusItemsAdapter, final ShowViewHolder showViewHolder) {
        mBonusItemsAdapterRef = new ViggleWeakReference<BonusItemsAdapter>(bonusItemsAdapter);
        mShowViewHolderRef = new ViggleWeakReference<ShowViewHolder>(showViewHolder);
    }

    @Override
    public void onClick(final View view) {
        // Only ViggleButton offers the loading indicator used below, so any other view is rejected
        // with a log entry.
        if (!(view instanceof ViggleButton)) {
            ViggleLog.logError(LOG_TAG, "View clicked on is not viggle button");
            return;
        }
        final ViggleButton actionButton = (ViggleButton) view;
        final Map<String, Object> tagData = BonusItemViewUtil.getTagData(actionButton);
        if (tagData == null) {
            ViggleLog.logError(LOG_TAG, "Data is not associated with button, that's why ignoring the click on button.");
            return;
        }
        final ShowActionType actionType = (ShowActionType) tagData.get("action_type");
        final BonusItem bonusItem = (BonusItem) tagData.get("bonus_item_data");
        // Unboxes the position stored by appendActionButtonTagData, so the tag must hold an
        // Integer under this key.
        final int position = (Integer) tagData.get("bonus_item_position");
        final Context context = actionButton.getContext();
        // Taps on buttons whose tag lacks an action type or an item are dropped without logging.
        if (actionType == null || bonusItem == null) {
            return;
        }
        // Action types not listed here have no effect.
        switch (actionType) {
            case ACTION_CHECK_IN:
                onCheckInActionButtonClicked(context, actionButton);
                break;
            case ACTION_SET_REMINDER:
                onSetReminderButtonClicked(context, actionButton, bonusItem, position);
                break;
            case ACTION_REMINDER_SET:
                onReminderSetButtonClicked(context, actionButton, bonusItem, position);
                break;
        }
    }

    private void onCheckInActionButtonClicked(final Context context, final ViggleButton actionButton) {
        // Check-in needs a FragmentActivity, so a button hosted in any other kind of context only
        // logs.
        if (!(context instanceof FragmentActivity)) {
            ViggleLog.logError(LOG_TAG, "Activity does not exist and we are trying to checkin.");
            return;
        }
        actionButton.setLoadingVisibility(true);
        FragmentActivity currentActivity = (FragmentActivity) context;
        // The listener is registered before startCheckin is called, so its completion callback is
        // in place to clear the button's loading state.
        CheckinController.INSTANCE.addOnCheckinStateChangeListener(new CheckinController.OnCheckinStateChangedListener() {
            @Override
            public void onCheckinStarted() {
            }

            @Override
            public boolean onCheckinCompleted(final boolean completed) {
                actionButton.setLoadingVisibility(false);
                return true;
            }
        });
        CheckinController.INSTANCE.startCheckin(currentActivity, CheckinController.CheckinReferrer.BONUS_SHOWS_CARD_CHECKIN_ACTION);
    }

    private void onReminderSetButtonClicked(final Context context, final ViggleButton actionButton, final BonusItem bonusItem, final int position) {
        // The reminder is removed right away and the button is switched without waiting for any
        // result.
        ShowsController.INSTANCE.removeReminder(context, bonusItem.getEpisodeId(), bonusItem.getShowTitle(), true);

        // Posting defers the state change to the button's UI queue, after the current click
        // handling has finished.
        actionButton.post(new Runnable() {
            @Override
            public void run() {
                final ShowViewHolder showViewHolder = mShowViewHolderRef.get();
                if (showViewHolder == null) {
                    ViggleLog.logError(LOG_TAG, "Can not get te instance of show view holder for the action button that's why cannot update the status of button.");
                    return;
                }
                // Switches the card back to offering a new reminder for the same item and
                // position.
                showViewHolder.updateActionButton(ShowActionType.ACTION_SET_REMINDER, bonusItem, position);
            }
        });
    }

    private void onSetReminderButtonClicked(final Context context, final ViggleButton actionButton, final BonusItem bonusItem, final int position) {
        BroadcastDetails broadcastDetails = bonusItem.getNextBroadcast();
        // Without a next broadcast there is nothing to schedule, so the tap only logs and the
        // button never enters the loading state.
        if (broadcastDetails == null) {
            ViggleLog.logError(LOG_TAG, "Broadcast details for the show are not available.");
            return;
        }
        if (!(context instanceof Activity)) {
            ViggleLog.logError(LOG_TAG, "Context is not an instance of activity and that's why cannot set the reminder.");
            return;
        }
        final Activity activity = (Activity) context;
        final String showImageURL = bonusItem.getShowImageUrl();
        // Loading starts only after both checks pass, so neither early return can leave the
        // indicator running.
        actionButton.setLoadingVisibility(true);
        // The reminder uses a copy of the broadcast details made for reminders, formatted as full
        // date and time with time zone and carrying the show image URL.
        broadcastDetails = BroadcastDetails.cloneBroadcastDetailsForReminders(broadcastDetails, BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE, showImageURL);
        // The completion listener keeps its own weak reference to the button and shares this
        // listener's adapter and holder references.
        OnReminderSetCompletionListener onReminderSetCompletionListener = new OnReminderSetCompletionListener(actionButton, mBonusItemsAdapterRef, mShowViewHolderRef, bonusItem, position);
        ShowsController.INSTANCE.setReminder(activity, ShowsController.ActionSource.BONUS_ITEM, broadcastDetails, bonusItem.getShowTitle(), showImageURL,
                onReminderSetCompletionListener);
    }

    /**
     * Receives the result of setReminder. On success it stops the loading state, switches the card
     * to the reminder-set state and asks the adapter to refresh. On failure it only stops the
     * loading state. Each view and adapter access goes through a weak reference that may have been
     * cleared by the time the result arrives.
     */
    @AnonymousClassAnnotation
    private static class OnReminderSetCompletionListener implements ShowsController.OnShowActionPerformedListener<Void> {

        private final ViggleWeakReference<ViggleButton> mActionButtonRef;

        private final ViggleWeakReference<BonusItemsAdapter> mBonusItemsAdapterRef;

        private final ViggleWeakReference<ShowViewHolder> mShowViewHolderRef;

        private final BonusItem mBonusItem;

        private final int mPosition;

        OnReminderSetCompletionListener(final ViggleButton actionButton, final ViggleWeakReference<BonusItemsAdapter> bonusItemsAdapterRef,
                final ViggleWeakReference<ShowViewHolder> viewHolderRef, final BonusItem bonusItem, final int position) {
            mActionButtonRef = new ViggleWeakReference<ViggleButton>(actionButton);
            mBonusItemsAdapterRef = bonusItemsAdapterRef;
            mShowViewHolderRef = viewHolderRef;
            mBonusItem = bonusItem;
            // The item and position are captured at click time and used unchanged when the result
            // arrives.
            mPosition = position;
        }

        @Override
        public void onActionSelectingTVProvider() {
            // do nothing.
        }

        @Override
        public void onActionSuccess(final Void response) {
            final ViggleButton actionButton = mActionButtonRef.get();
            if (actionButton != null) {
                actionButton.setLoadingVisibility(false);
            } else {
                ViggleLog.logError(LOG_TAG, "Action button is not valid any more that's why cannot stop the loading indicator on the button");
            }
            ShowViewHolder showViewHolder = mShowViewHolderRef.get();
            if (showViewHolder == null) {
                ViggleLog.logError(LOG_TAG, "Can not get te instance of show view holder for the action button that's why cannot update the status of button.");
                return;
            }
            // The button is updated before the adapter refresh; if the holder is gone, both steps
            // are skipped.
            showViewHolder.updateActionButton(ShowActionType.ACTION_REMINDER_SET, mBonusItem, mPosition);
            BonusItemsAdapter adapter = mBonusItemsAdapterRef.get();
            if (adapter == null) {
                ViggleLog.logError(LOG_TAG, "Bonus items adapter is not valid that's why cannot refresh the view of bonus items.");
                return;
            }
            // Passes this card's position as both arguments.
            adapter.refreshCurrentView(mPosition, mPosition);
        }

        @Override
        public void onActionFailure(final ShowsController.ErrorType errorType) {
            // On failure the card stays in its set-reminder state, and only the loading indicator
            // is cleared.
            final ViggleButton actionButton = mActionButtonRef.get();
            if (actionButton != null) {
                actionButton.setLoadingVisibility(false);
            } else {
                ViggleLog.logError(LOG_TAG, "Action button is not valid any more that's why cannot stop the loading indicator on the button");
            }
        }
    }
}
