package com.cydalor.viggle.activity.home;

import android.text.TextUtils;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.modals.view.ActionModalView;
import com.cydalor.viggle.modals.view.PerkExchangePointsModalView;
import com.cydalor.viggle.modals.view.PlastikCardOrderModalView;
import com.cydalor.viggle.model.perk.settings.PlastikSettings;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for showing the dialog informing user if eligible to
 * Viggle Points to value exchange.
 */
@AnonymousClassAnnotation
@com.jalsafen.util.reference.AnonymousClassAnnotation
class ShowExchangeVigglePointsDialogAction extends ExecutableAction implements ActionModalView.OnActionModalDismissedListener, OnRequestFinishedListener<PerkUser> {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowExchangeVigglePointsDialogAction.class.getSimpleName();

    /** The reference of home activity {@link HomeActivity} inside which exchange dialog is to be shown */
    private PerkWeakReference<HomeActivity> mHomeActivityRef = null;

    @Override
    public void execute(HomeActivity activity) {
        PerkLogger.d(LOG_TAG, "Showing exchange Viggle points modal if applicable");
        mHomeActivityRef = new PerkWeakReference<>(activity);
        // The fetched user drives the decision; this instance receives success or failure.
        ViggleAPIRequestController.INSTANCE.getUser(activity, this);
    }

    @Override
    public void onSuccess(PerkUser perkUser, String message) {
        HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.remove() : null;

        // Null means the activity was collected; the action then returns without reporting
        // completion.
        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot complete the action when response is received from user details API.");
            return;
        }

        // Points come from the controller, while perkUser supplies only the card number.
        long availableVigglePoints = PerkUserController.INSTANCE.getAvailableVigglePoints(activity);

        //Open dialog informing user that he is eligible to Points to value exchange only if user has a non-zero availablePoints
        if(!PreferencesController.UserBooleanPreferences.SHOULD_SHOW_POINTS_EXCHANGE_MODAL.getValue(activity) || availableVigglePoints <= 0) {
            // A cleared show preference also skips the modal, just as zero or negative points do.
            notifyActionCompleteEvent();
            return;
        }

        showVigglePointsExchangeDialog(activity, perkUser, availableVigglePoints);
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<PerkUser> perkResponse) {
        HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.remove() : null;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot log out the user when error response is received from user details API.");
            return;
        }

        // FORCE_UPDATE is expected and not logged. Every failure still completes the action below.
        if(ErrorType.FORCE_UPDATE != errorType) {
            String responseAsString = null;

            try {
                // The whole response is serialised for the log; if the catch is hit, the string
                // stays null.
                responseAsString = new Gson().toJson(perkResponse);
            } catch (JsonSyntaxException e) {}

            PerkLogger.logError(LOG_TAG, "Error while checking if promotion should be shown or not. Response received:" + responseAsString);
        }

        notifyActionCompleteEvent();
    }

    @Override
    public void onActionModalDismissed(ActionModalView actionModalView, boolean isUserCancelled) {
        // Dismissal of either modal ends the action.
        notifyActionCompleteEvent();
    }

    /**
     * Show the dialog to user informing him that he is eligible for Viggle Points to value exchange.
     *
     * @param activity The reference of {@link HomeActivity}
     * @param perkUser The reference of {@link PerkUser}
     * @param availablePoints The Viggle points available to the user
     */
    private void showVigglePointsExchangeDialog(HomeActivity activity, PerkUser perkUser, long availablePoints) {
        String cardNumber;
        PlastikSettings plastikSettings;

        plastikSettings = SettingsController.INSTANCE.getPlastikSettings();
        // A missing card may arrive empty or as the literal text "null"; both count as having no
        // card.
        cardNumber = perkUser.getPlastikCardNumber();

        //Should show plastik card ordering modal to users who does not have valid perk plastik and if have available points more than or equal to minimum points required for plastik card order
        if ((availablePoints >= plastikSettings.getMinimumVigglePointsRequiredForPlastikCardOrder()) && (TextUtils.isEmpty(cardNumber) || cardNumber.equals("null"))){
            // Example: with a minimum of 5000, a user with 6000 points and no card gets the card
            // order modal. With 4000 points, or with any card, the user gets the exchange modal.
            PlastikCardOrderModalView plastikCardOrderModalView = new PlastikCardOrderModalView(PlastikCardOrderModalView.Referrer.FIRST_TIME_EXCHANGE_POINTS_MODAL);
            plastikCardOrderModalView.setOnActionModalDismissedListener(this);
            plastikCardOrderModalView.show(activity);
        } else {
            PerkExchangePointsModalView exchangePointsModalView = new PerkExchangePointsModalView(availablePoints);
            exchangePointsModalView.setOnActionModalDismissedListener(this);
            exchangePointsModalView.show(activity);
        }

        // Cleared right after either modal is shown, so the modal appears once until the
        // preference is set again.
        PreferencesController.UserBooleanPreferences.SHOULD_SHOW_POINTS_EXCHANGE_MODAL.setValue(activity, false);
    }
}
