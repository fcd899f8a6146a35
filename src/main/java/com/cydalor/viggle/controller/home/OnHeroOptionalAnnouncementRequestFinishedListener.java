/*
 * Ties the shared announcement checks to the "Hero_Optional" placement and delivers the result, or
 * null, through onHeroOptionalAnnouncementAPIResultAvailable.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

@AnonymousClassAnnotation
class OnHeroOptionalAnnouncementRequestFinishedListener extends OnHomeScreenAnnouncementRequestFinishedListener {

    OnHeroOptionalAnnouncementRequestFinishedListener(ResultBuilder resultBuilder) {
        super(resultBuilder);
    }

    @Override
    void notifyListener(Announcement announcement) {
        resultBuilder.onHeroOptionalAnnouncementAPIResultAvailable(announcement);
    }

    @Override
    String getAnnouncementType() {
        // Must equal the type string in the returned announcement, or onSuccess discards the
        // result.
        return "Hero_Optional";
    }
}
