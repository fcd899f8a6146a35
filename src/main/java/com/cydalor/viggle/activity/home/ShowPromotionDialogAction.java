package com.cydalor.viggle.activity.home;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.view.ActionModalView;
import com.cydalor.viggle.modals.view.PromotionModalView;
import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.cydalor.viggle.util.DateTimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for showing the dialog promoting Viggle.tv if
 * necessary.
 */
@AnonymousClassAnnotation
@com.jalsafen.util.reference.AnonymousClassAnnotation
class ShowPromotionDialogAction extends ExecutableAction implements ActionModalView.OnActionModalDismissedListener, OnRequestFinishedListener<Announcement> {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowPromotionDialogAction.class.getSimpleName();

    /** The reference of home activity {@link HomeActivity} inside which promotion dialog is to be shown */
    private PerkWeakReference<HomeActivity> mHomeActivityRef = null;

    @Override
    public void execute(HomeActivity activity) {
        PerkLogger.d(LOG_TAG, "Showing promotion modal if required");
        long lastTimeVigglePromotionDialogShownTimeStamp;
        Date currentTime;
        long timeSinceShown;
        boolean shouldCheckForAnnouncement;

        // Epoch milliseconds from Date.getTime(), written in onSuccess after a promotion is shown.
        lastTimeVigglePromotionDialogShownTimeStamp = PreferencesController.UserLongPreferences.LAST_TIME_VIGGLE_TV_PROMOTION_DIALOG_SHOWN_TIME_STAMP.getValue(activity);
        currentTime = new Date();
        timeSinceShown = currentTime.getTime() - lastTimeVigglePromotionDialogShownTimeStamp;
        PerkLogger.d(LOG_TAG, "Time since last time promotion dialog is shown:" + DateTimeUtil.getReadableTimeElapsedString(timeSinceShown));
        // Whole seconds compared strictly against 86400 (24 h). For example, 86400999 ms rounds
        // down to 86400 s and does not qualify, while 86401000 ms does. A clock set back gives a
        // negative span, and no request is made.
        shouldCheckForAnnouncement = (timeSinceShown / 1000) > 86400;

        //Show the promotion modal at most once every 24 hours
        if(!shouldCheckForAnnouncement) {
            // Within the window no request is sent and the action completes at once.
            notifyActionCompleteEvent();
            return;
        }

        PerkLogger.d(LOG_TAG, "Sending request to Perk announcements API to check if Viggle.tv promotion should be shown or not.");
        //Store a weak reference to activity that will later be needed when response from announcement request is available and use that later to show dialog if required
        mHomeActivityRef = new PerkWeakReference<>(activity);

        //Make an API request to Perk API to check if Viggle.tv promotion modal should be shown
        PerkAPIRequestController.INSTANCE.getAnnouncement(activity, "viggle_tv", this);
    }

    @Override
    public void onSuccess(Announcement announcement, String responseString) {
        PerkWeakReference<HomeActivity> activityReference = mHomeActivityRef;
        HomeActivity activity = activityReference != null ? activityReference.remove() : null;
        // Cleared so the activity is taken at most once per request.
        mHomeActivityRef = null;

        String announcementType;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot complete the action when response is received from announcement API.");
            return;
        }

        announcementType = announcement.getAnnouncementType();
        // Any other type, including null (equalsIgnoreCase returns false), ends the action with no
        // dialog and no timestamp update.
        if(!"viggle_tv".equalsIgnoreCase(announcementType)) {
            PerkLogger.logError(LOG_TAG, "Announcement type is not returned for the announcement. Announcement type received:" + announcementType);
            notifyActionCompleteEvent();
            return;
        }

        PerkLogger.d(LOG_TAG, "Showing promotion dialog");
        //Show the promotion dialog
        PromotionModalView promotionModalView = new PromotionModalView(announcement);
        promotionModalView.setOnActionModalDismissedListener(this);
        promotionModalView.show(activity);

        //Update the last time when promotion was shown
        PreferencesController.UserLongPreferences.LAST_TIME_VIGGLE_TV_PROMOTION_DIALOG_SHOWN_TIME_STAMP.setValue(activity, new Date().getTime());
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Announcement> perkResponse) {
        HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.remove() : null;
        mHomeActivityRef = null;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot complete the action when response is received from announcement API.");
            return;
        }

        //Log the error unless no announcement was found (404) or a forced update is pending
        if(!(errorType == ErrorType.CLIENT_ERROR && errorType.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) && ErrorType.FORCE_UPDATE != errorType) {
            String responseAsString = null;

            try {
                responseAsString = new Gson().toJson(perkResponse);
            } catch (JsonSyntaxException e) {}

            PerkLogger.logError(LOG_TAG, "Error while checking if promotion should be shown or not. Response received:" + responseAsString);
        }

        // Every failure completes the action, whether or not it was logged.
        notifyActionCompleteEvent();
    }

    @Override
    public void onActionModalDismissed(ActionModalView actionModalView, boolean isUserCancelled) {
        // Dismissal of the promotion modal ends the action.
        notifyActionCompleteEvent();
    }
}
