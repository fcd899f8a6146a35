/*
 * Shows a modal offering a physical card order, with the user's available points and order,
 * learn-more and close buttons. getView records the hosting activity in a weak reference, wires
 * the three buttons to this view and fills in the points. Order now dismisses the popup, takes the
 * activity from the reference, and either runs the order action or starts the order screen. Learn
 * more opens a web page and then dismisses; close only dismisses. Event parameters from the
 * superclass are tagged with the referrer passed in.
 */
package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.PerkPlastikOrderActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.activity.home.OrderPerkPlastikAction;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Modal view to notify users about eligibility to order a plastik card
 */
public class PlastikCardOrderModalView extends ActionModalView implements View.OnClickListener {
    private static final String LOG_TAG = "PlastikCardOrderModalView";

    /**
     * Set in getView and cleared on the first order tap, so a second order tap finds no activity
     * and only logs an error.
     */
    private ViggleWeakReference<Activity> mCallingActivityRef = null;
    private ViggleButton mOrderNowButton = null;
    private ViggleButton mLearnMoreButton = null;
    private ViggleImageButton mCardNotificationCloseButton = null;
    /**
     * Its enum name is sent as the referrer event parameter for every button.
     */
    private final Referrer mReferrer;

    public PlastikCardOrderModalView(Referrer referrer) {
        mReferrer = referrer;
    }

    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.PERK_PLASTIK;
    }

    @Override
    public View getView(Activity activity, ViewGroup contentViewGroup) {
        // Order now reads the activity from here rather than from the button's context.
        mCallingActivityRef = new ViggleWeakReference<>(activity);
        View plastikCardPopupView = LayoutInflater.from(activity).inflate(R.layout.fragment_plastik_card_modal, contentViewGroup, false);

        mOrderNowButton = (ViggleButton) plastikCardPopupView.findViewById(R.id.plastik_card_fragment_order_button);
        mLearnMoreButton = (ViggleButton) plastikCardPopupView.findViewById(R.id.plastik_card_fragment_learn_more_button);
        mCardNotificationCloseButton = (ViggleImageButton) plastikCardPopupView.findViewById(R.id.plastik_card_fragment_close_button);
        SelectableFontTextView viggleCreditPointText = (SelectableFontTextView) plastikCardPopupView.findViewById(R.id.plastik_card_fragment_viggle_credit_points_text);

        mOrderNowButton.setOnClickListener(this);
        mLearnMoreButton.setOnClickListener(this);
        mCardNotificationCloseButton.setOnClickListener(this);

        mOrderNowButton.setAdditionEventParametersCallback(this);
        mLearnMoreButton.setAdditionEventParametersCallback(this);
        mCardNotificationCloseButton.setAdditionEventParametersCallback(this);

        long availablePerkPoints = PerkUserController.INSTANCE.getAvailableVigglePoints(activity);
        ViggleLog.d(LOG_TAG, "viggle point = " + availablePerkPoints);

        // A negative value or a missing text view leaves the points text as the layout defines it.
        // For example, 0 shows "0", but -1 changes nothing.
        if (viggleCreditPointText != null && availablePerkPoints >= 0) {
            viggleCreditPointText.setText(String.valueOf(availablePerkPoints));
        }

        return plastikCardPopupView;
    }

    @Override
    public void onClick(View v) {
        if (v == mOrderNowButton) {
            onOrderNowButtonClicked();
        } else if (v == mLearnMoreButton) {
            onLearnMoreButtonClicked(v.getContext());
        } else if (v == mCardNotificationCloseButton) {
            ActionModalPopup.INSTANCE.dismiss(true);
        }
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        // The superclass may return null, in which case a new map is created. Either way the
        // referrer is added, for example referrer=FIRST_TIME_EXCHANGE_POINTS_MODAL.
        Map<String, String> eventParameters = super.getAdditionalEventParameters(view);
        if (eventParameters == null) {
            eventParameters = new HashMap<>();
        }
        eventParameters.put("referrer", mReferrer.name());
        return eventParameters;
    }

    /**
     * Method to handle user clicks when clicked on learn more button.
     *
     * @param context
     *          Context of view.
     */
    private void onLearnMoreButtonClicked(Context context) {

        // The page opens before the popup is dismissed, whereas order now dismisses first.
        IntentUtil.openUrl(context, "http://rewards.example/card");

        ActionModalPopup.INSTANCE.dismiss(true);

    }

    /**
     * Method to handle user clicks when clicked on order now button.
     *
     */
    private void onOrderNowButtonClicked() {
        ActionModalPopup.INSTANCE.dismiss(true);
        Activity context = null;
        if (mCallingActivityRef != null) {
            context = mCallingActivityRef.remove();
        }
        mCallingActivityRef = null;
        // Reached when getView never ran, the reference yielded no activity, or an earlier order
        // tap already cleared it.
        if (context == null) {
            ViggleLog.logError(LOG_TAG, "We don't have valid activity instance. That's why we cannot perform card order.");
            return;
        }

        // A host of the app's base activity type runs the order action in place. Any other
        // activity starts the order screen directly, with full_ssn set to false.
        if(context instanceof ViggleBaseActivity){
            new OrderPerkPlastikAction().execute((ViggleBaseActivity)context);
        }else{
            Intent orderPlastikIntent = new Intent(context, PerkPlastikOrderActivity.class);
            orderPlastikIntent.putExtra("full_ssn", false);
            context.startActivity(orderPlastikIntent);
        }
    }

    /**
     * Identifies which screen opened the modal; the constant's name becomes the referrer event
     * value.
     */
    public enum Referrer {
        EXCHANGE_POINTS_ACTIVITY,
        FIRST_TIME_EXCHANGE_POINTS_MODAL,
    }
}
