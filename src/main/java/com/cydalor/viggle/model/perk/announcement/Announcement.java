/*
 * Exposes one announcement parsed from the "announcements" key. Each getter forwards to the
 * wrapped AnnouncementData, whose accessors are package-private, so code outside this package
 * reads announcement fields only through this class.
 */
package com.cydalor.viggle.model.perk.announcement;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class Announcement extends Data {

    private static final long serialVersionUID = 1349548647298855025L;
    /**
     * When the key is missing, this stays null and every getter below returns null rather than
     * throwing.
     */
    @SerializedName("announcements")
    private AnnouncementData mAnnouncement;

    public String getAnnouncementType() {
        return mAnnouncement != null ? mAnnouncement.getAnnouncementType() : null;
    }

    public String getButtonText() {
        return mAnnouncement != null ? mAnnouncement.getButtonText() : null;
    }

    public String getDescription() {
        return mAnnouncement != null ? mAnnouncement.getDescription() : null;
    }

    public String getImageUrl() {
        return mAnnouncement != null ? mAnnouncement.getImageUrl() : null;
    }

    public String getTitle() {
        return mAnnouncement != null ? mAnnouncement.getTitle() : null;
    }

    public String getUrl() {
        return mAnnouncement != null ? mAnnouncement.getUrl() : null;
    }
}
