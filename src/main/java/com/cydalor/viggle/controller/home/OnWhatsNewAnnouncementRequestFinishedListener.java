/*
 * Checks the "What's New" announcement and passes it to the ResultBuilder as a single trending
 * show entry, which the builder places at the front of the trending shows item. Every path reports
 * exactly once, with null when there is nothing usable.
 */
package com.cydalor.viggle.controller.home;

import android.text.TextUtils;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

/**
 * This listener will listen to the result from Perk SDK for the "What's New" announcement API.
 *
 */
@AnonymousClassAnnotation
class OnWhatsNewAnnouncementRequestFinishedListener extends OnHomeScreenAnnouncementRequestFinishedListener {

    private static final String LOG_TAG = HomeScreenController.class.getSimpleName() + "_" + OnWhatsNewAnnouncementRequestFinishedListener.class.getSimpleName();

    OnWhatsNewAnnouncementRequestFinishedListener(final ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    void notifyListener(final Announcement announcement) {
        // A missing announcement is reported as null, so the builder still counts this request as
        // answered.
        if (announcement == null) {
            resultBuilder.onWhatsNewAnnouncementAPIResultAvailable(null);
        } else {
            final String announcementImage = announcement.getImageUrl();
            final String announcementTitle = announcement.getTitle();
            final String announcementUrl = announcement.getUrl();

            // All three fields are required. If any one is empty, the announcement is dropped and
            // null is reported instead.
            if (TextUtils.isEmpty(announcementImage) || TextUtils.isEmpty(announcementTitle) || TextUtils.isEmpty(announcementUrl)) {
                PerkLogger.logError(LOG_TAG, "Show details are nor valid in announcement API.");
                resultBuilder.onWhatsNewAnnouncementAPIResultAvailable(null);
            } else {
                // The announcement URL becomes the entry's action URL, run when the entry is
                // tapped.
                resultBuilder.onWhatsNewAnnouncementAPIResultAvailable(new TrendingShowsHomeScreenItem.TrendingShow(announcementImage, announcementTitle, announcementUrl));
            }
        }
    }

    @Override
    String getAnnouncementType() {
        // Fixed type string this subclass supplies for the parent's getAnnouncementType.
        return "WhatsNew";
    }
}
