/*
 * Shows a modal with the user's total points and three controls: exchange now, browse rewards and
 * close. getView inflates the layout, keeps the two action buttons for identity checks, and
 * registers this view as click listener and event-parameter source for all three controls. Every
 * tap dismisses the shared popup first. The two action buttons then post navigation to the main
 * looper, which opens the exchange screen or the home screen's rewards section using the tapped
 * view's context.
 */
package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.PerkExchangeActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleImageButton;

/**
 * Modal view shown to users to notify about exchanging their points.
 */
public class PerkExchangePointsModalView extends ActionModalView implements View.OnClickListener {

    private static final String LOG_TAG = "PerkExchangePointsModalView";

    private ViggleButton mExchangeNowButton = null;
    private ViggleButton mBrowseRewardsButton = null;

    /**
     * Shown as a plain decimal string, so 12500 becomes "12500" with no grouping.
     */
    private final long mTotalVigglePoints;

    public PerkExchangePointsModalView(long totalVigglePoints) {
        mTotalVigglePoints = totalVigglePoints;
    }

    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.PERK_EXCHANGE;
    }

    @Override
    public View getView(Activity activity, ViewGroup contentViewGroup) {
        View perkExchangePointsModalView = LayoutInflater.from(activity).inflate(R.layout.fragment_exchange_modal, contentViewGroup, false);

        mExchangeNowButton = (ViggleButton) perkExchangePointsModalView.findViewById(R.id.exchange_modal_exchange_now);
        mBrowseRewardsButton = (ViggleButton) perkExchangePointsModalView.findViewById(R.id.exchange_modal_browse_rewards);

        // Not kept in a field; onClick recognizes a close tap only because it matches neither
        // action button.
        ViggleImageButton closeButton = (ViggleImageButton) perkExchangePointsModalView.findViewById(R.id.notification_X_button);
        SelectableFontTextView totalPointsView = (SelectableFontTextView) perkExchangePointsModalView.findViewById(R.id.exchange_modal_total_points_text);

        mExchangeNowButton.setOnClickListener(this);
        mBrowseRewardsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        mExchangeNowButton.setAdditionEventParametersCallback(this);
        mBrowseRewardsButton.setAdditionEventParametersCallback(this);
        closeButton.setAdditionEventParametersCallback(this);

        totalPointsView.setText(String.valueOf(mTotalVigglePoints));

        return perkExchangePointsModalView;
    }

    @Override
    public void onClick(final View v) {
        // Runs for all three controls before any navigation. For close this is the only effect.
        ActionModalPopup.INSTANCE.dismiss(true);
        if (v == mBrowseRewardsButton) {
            // Navigation is posted to the main thread's queue so it runs after this click and the
            // dismissal have been handled; the dismissed view's own queue would never run it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openRewards(v.getContext());
                }
            });
        } else if (v == mExchangeNowButton) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openExchangePoints(v.getContext());
                }
            });
        }
    }

    /**
     * Method to handle user clicks on Exchange points button.
     *
     * @param context
     *          Context of view.
     */
    private void openExchangePoints(Context context) {
        // The view's context must be an Activity to start the exchange screen from it. Otherwise
        // the tap ends after logging, with the modal already dismissed.
        if (!(context instanceof Activity)) {
            ViggleLog.logError(LOG_TAG, "Context is not an instance of activity when user has clicked on exchange points button.");
            return;
        }

        Activity hostActivity = (Activity) context;

        //Move user to exchange points selection screen
        Intent openExchangePointsIntent = new Intent(hostActivity, PerkExchangeActivity.class);
        hostActivity.startActivity(openExchangePointsIntent);
    }

    /**
     * Method to handle user clicks on Browse rewards button.
     *
     * @param context
     *          Context of view.
     */
    private void openRewards(Context context) {
        if (!(context instanceof Activity)) {
            ViggleLog.logError(LOG_TAG, "Context is not an instance of activity when we try to open Perk rewards.");
            return;
        }

        Activity hostActivity = (Activity) context;

        // FLAG_ACTIVITY_CLEAR_TOP means that if a home screen is already in the task, the
        // activities above it are closed instead of a second copy being stacked. The intent
        // carries the OPEN_REWARDS action type.
        Intent openRewardsScreenIntent = new Intent(context, HomeActivity.class);
        openRewardsScreenIntent.setAction(HomeActivityAction.OPEN_REWARDS.type);
        openRewardsScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openRewardsScreenIntent);
        // A host that is not HomeActivity is finished after the start. A HomeActivity host is left
        // running because it is the target of the intent.
        if (!(hostActivity instanceof HomeActivity)) {
            hostActivity.finish();
        }
    }
}
