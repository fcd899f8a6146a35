/*
 * Wraps one Announcement for the home screen; the field is set once, at construction.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.announcement.Announcement;

public class AnnouncementHomeScreenItem implements HomeScreenItem {

    public final Announcement announcement;

    AnnouncementHomeScreenItem(Announcement announcement) {
        this.announcement = announcement;
    }
}
