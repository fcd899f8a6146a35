/*
 * Base for the home-screen announcement listeners. It checks each successful response and hands
 * either the announcement or null to the subclass's notifyListener, which forwards it to the
 * shared ResultBuilder. Subclasses supply the placement's type string and the method to call.
 * onSuccess and onFailure each call notifyListener exactly once.
 */
package com.cydalor.viggle.controller.home;

import android.text.TextUtils;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.PerkLogger;

abstract class OnHomeScreenAnnouncementRequestFinishedListener extends OnHomeScreenItemRequestFinishedListener
        implements OnRequestFinishedListener<Announcement> {

    private static final String LOG_TAG = HomeScreenController.class.getSimpleName() + "_" + OnHomeScreenAnnouncementRequestFinishedListener.class.getSimpleName();

    OnHomeScreenAnnouncementRequestFinishedListener(ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    /**
     * Receives the checked announcement, or null when the response was rejected or the request
     * failed.
     */
    abstract void notifyListener(Announcement announcement);

    @Override
    public void onSuccess(Announcement announcement, String requestId) {
        // The type check runs first, so an announcement for the wrong placement is rejected even
        // if it has an image.
        if (!TextUtils.equals(getAnnouncementType(), announcement.getAnnouncementType())) {
            PerkLogger.logError(LOG_TAG, "Result is not available for the type of announcement that was " +
                    "requested. Requested announcement: " + getAnnouncementType() + "\tResult " +
                    "announcement: " + announcement.getAnnouncementType());
            notifyListener(null);
            return;
        }

        // A null or empty image URL both count as missing, since TextUtils.isEmpty covers both
        // cases.
        if (TextUtils.isEmpty(announcement.getImageUrl())) {
            PerkLogger.logError(LOG_TAG, "No image is returned for home screen announcement.");
            notifyListener(null);
            return;
        }

        notifyListener(announcement);
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<Announcement> perkResponse) {
        if (!(errorType == ErrorType.CLIENT_ERROR &&
                errorType.getResponseCode() == 404) &&
                errorType != ErrorType.FORCE_UPDATE) {
            // Do not log following errors:
            // * If announcement API returned 404
            // * If force update is true
            PerkLogger.logError(LOG_TAG, "There is an error while getting the result from announcement " +
                    "API for placement: " + getAnnouncementType());
        }

        // Every failure, logged or not, reaches the subclass as null.
        notifyListener(null);
    }

    /**
     * Returns type of announcement, this listener is registered to.
     *
     * @return Type of announcement
     */
    abstract String getAnnouncementType();
}
