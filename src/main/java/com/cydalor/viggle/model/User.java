/*
 * Holds a user's profile, points, check-in data, notification flags and provider settings as Gson
 * maps them from JSON. Counts and yes/no flags arrive as strings and are returned as stored, so
 * callers must interpret the text. Two getters compute their values: getPrimaryTvProvider falls
 * back to a fixed code when the stored value is blank, and getUserSettings parses the settings
 * string anew on every call. Most other getters return the stored field unchanged.
 */
package com.cydalor.viggle.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class User extends AModel {
    private static final long serialVersionUID = -5330212127972326981L;
    /**
     * Taken from the simple class name, so it reads "User"; getTAG returns its current value.
     */
    public static String TAG = User.class.getSimpleName();

    /**
     * Viggle Points
     */
    @SerializedName("points")
    Points points;

    @SerializedName("user_guid")
    String userGuid;

    @SerializedName("email_address")
    String emailAddress;

    @SerializedName("city")
    String city;

    @SerializedName("dob")
    String dob;

    @SerializedName("first_name")
    String firstName;

    @SerializedName("gender")
    String gender;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("phone_number")
    String phoneNumber;

    @SerializedName("zipcode")
    String zipcode;

    @SerializedName("street_address")
    String streetAddress;

    @SerializedName("state")
    String state;

    @SerializedName("profile_photo")
    String profilePhoto;

    @SerializedName("latest_checkin")
    List<CheckinHistory> latestCheckin;

    @SerializedName("latest_checkin_info")
    LatestCheckinInfo latestCheckinInfo;

    /**
     * The history and like counts are strings, not numbers, so a caller needing arithmetic must
     * parse them and handle null when a key is absent.
     */
    @SerializedName("bonus_history_count")
    String bonusHistoryCount;

    @SerializedName("redemption_history_count")
    String redemptionHistoryCount;

    @SerializedName("checkin_history_count")
    String checkinHistoryCount;

    @SerializedName("likes_count")
    String likeCount;

    /**
     * The reminder, HD channel and notify settings are kept as the raw strings sent in JSON; no
     * getter turns them into booleans.
     */
    @SerializedName("global_reminder_value")
    String globalReminders;

    @SerializedName("use_hd_channels")
    String useHdChannels;

    @SerializedName("notify_show_reminder")
    String notifyShowReminder;

    @SerializedName("notify_new_follower")
    String notifyNewFollower;

    @SerializedName("notify_buddy_checkin")
    String notifyBuddyCheckin;

    @SerializedName("notify_entertain_summary")
    String notifyEntertainSummary;

    @SerializedName("notify_weekly_summary")
    String notifyWeeklySummary;

    @SerializedName("notify_promosweeps")
    String notifyPromosweeps;

    @SerializedName("notify_new_reward")
    String notifyNewReward;

    @SerializedName("public_profile")
    String publicProfile;

    @SerializedName("display_name")
    String displayName;

    @SerializedName("freeform_tv_provider")
    String freeformTvProvider;

    @SerializedName("primary_tv_provider")
    String primaryTvProvider;

    /**
     * Holds the settings as an escaped JSON string, which getUserSettings decodes when called.
     */
    @SerializedName("user_settings")
    String userSettingsRaw;

    UserSettings userSettings;

    @SerializedName("dtv_id")
    String directTvId;

    @SerializedName("dtv_etoken")
    String direcTvEToken;


    public User() {
    }

    public static String getTAG() {
        return TAG;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrimaryTvProvider() {
        // A blank value (null, empty or only whitespace) is replaced by a fixed default code, so
        // this getter never returns null even when the field is null. freeformTvProvider has no
        // such fallback.
        return StringUtils.isBlank(primaryTvProvider)?"NY31519":primaryTvProvider;
    }

    public String getFreeformTvProvider() {
        return freeformTvProvider;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * profilePhoto is the only profile field with a setter, so the photo can be replaced on an
     * existing object after parsing.
     */
    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getPublicProfile() {
        return publicProfile;
    }

    public String getNotifyNewReward() {
        return notifyNewReward;
    }

    public String getNotifyPromosweeps() {
        return notifyPromosweeps;
    }

    public String getNotifyWeeklySummary() {
        return notifyWeeklySummary;
    }

    public String getNotifyEntertainSummary() {
        return notifyEntertainSummary;
    }

    public String getNotifyBuddyCheckin() {
        return notifyBuddyCheckin;
    }

    public String getNotifyNewFollower() {
        return notifyNewFollower;
    }

    public String getNotifyShowReminder() {
        return notifyShowReminder;
    }

    public String getUseHdChannels() {
        return useHdChannels;
    }

    public String getGlobalReminders() {
        return globalReminders;
    }

    public Points getPoints() {
        return points;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCheckinHistoryCount() {
        return checkinHistoryCount;
    }

    public String getBonusHistoryCount() {
        return bonusHistoryCount;
    }

    public String getRedemptionHistoryCount() {
        return redemptionHistoryCount;
    }

    /**
     * Returns the stored list, which is null when latest_checkin was absent.
     */
    public List<CheckinHistory> getLatestCheckin() {
        return latestCheckin;
    }

    public LatestCheckinInfo getLatestCheckinInfo() {
        return latestCheckinInfo;
    }

    /**
     * Parses the escaped JSON settings string; returns default settings when it is blank.
     *
     * @return the parsed user settings
     */
    public UserSettings getUserSettings() {
        UserSettings settings;
        // isNotBlank also skips strings of only whitespace, so those fall through to default
        // settings instead of being parsed.
        if (StringUtils.isNotBlank(userSettingsRaw)) {
            // unescapeJava turns escape sequences back into plain characters, so
            // {\"fb_post_like\":true} becomes {"fb_post_like":true}, which Gson can read.
            String unescapedString = StringEscapeUtils.unescapeJava(userSettingsRaw);
            // A new Gson instance is built on each call and nothing is cached. Each call returns a
            // separate object, and changes made to it are not written back to userSettingsRaw.
            Gson gson = new Gson();
            // Keys missing from the JSON leave the matching boolean false. Malformed JSON makes
            // Gson throw JsonSyntaxException out of this getter.
            settings = gson.fromJson(unescapedString, UserSettings.class);
        } else {
            // With no settings string, all four Facebook posting flags of the new object start
            // false.
            settings = new UserSettings();
        }
        return settings;
    }

    /**
     * @return the directTvId
     */
    public String getDirectTvId() {
        return directTvId;
    }

    /**
     * @return the direcTvEToken
     */
    public String getDirecTvEToken() {
        return direcTvEToken;
    }

}
