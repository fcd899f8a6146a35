/*
 * Holds server-supplied texts, URLs and document version numbers, and resolves each one to a
 * usable value. A null or empty string is replaced by a bundled string resource or a hard-coded
 * URL, and a zero version by 1. Text getters take a Context because their fallbacks are Android
 * string resources. Two getters also fill in parameters through StringUtils.getFormattedMessage.
 * The check-in message first picks one of several pipe-separated variants at random. Fields are
 * only assigned by deserialization, so the getters can be called in any order.
 */
package com.cydalor.viggle.model.perk.settings;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.util.StringUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class stores all the settings which are provided for Viggle application
 */

public class ViggleSettings implements Serializable {

    private static final String LOG_TAG = "ViggleSettings";

    /**
     * Version numbers stay 0 when their key is absent; the getters treat 0 as unset and map it to
     * 1.
     */
    @SerializedName("loyalty_terms_version")
    private int mCurrentLoyaltyTermsVersion;

    @SerializedName("terms_of_use_version")
    private int mCurrentTermsOfUseVersion;

    @SerializedName("privacy_policy_version")
    private int mCurrentPrivacyPolicyVersion;

    @SerializedName("share_text_tags")
    private String mShareTextTags;

    // Tell friends
    @SerializedName("taf_email_subject")
    private String mTellFriendsEmailSubject;

    @SerializedName("taf_email_body")
    private String mTellFriendsEmailBody;

    @SerializedName("taf_email_done_cta")
    private String mTellFriendsEmailDoneCTA;

    @SerializedName("taf_email_done_head")
    private String mTellFriendsEmailDoneHead;

    @SerializedName("taf_email_done_body")
    private String mTellFriendsEmailDoneBody;

    @SerializedName("share_invite_footer_text")
    private String mTellFriendsEmailSectionFooter;

    @SerializedName("taf_email_share_title")
    private String mTellFriendsEmailSectionTitle;

    @SerializedName("taf_social_button_title")
    private String mTellFriendsSocialShareSectionPostButtonText;

    @SerializedName("taf_social_message")
    private String mTellFriendsSocialShareMessage;

    @SerializedName("taf_social_share_title")
    private String mTellFriendsSocialShareSectionTitle;

    @SerializedName("checkin_social_button_title")
    private String mCheckinSocialShareSectionPostButtonText;

    @SerializedName("tv_checkin_social_share_title")
    private String mTVCheckinSocialShareSectionTitle;

    @SerializedName("tv_checkin_share_messages")
    private String mTVCheckinSocialShareMessages;

    /**
     * URL fields fall back to constant addresses rather than resources, so their getters need no
     * Context.
     */
    @SerializedName("upgrade_url")
    private String mApplicationUpgradeUrl;

    @SerializedName("loyalty_terms_url")
    private String mTermsOfLoyaltyUrl;

    @SerializedName("privacy_policy_url")
    private String mPrivacyPolicyUrl;

    @SerializedName("terms_of_service_url")
    private String mTermsOfServiceUrl;

    @SerializedName("badge_points_url")
    private String mBadgePointsUrl;

    @SerializedName("upgrade_text")
    private String mForceUpgradeMessage;

    @SerializedName("viggle_supported_channels_website_url")
    private String mViggleSupportedChannelsUrl;

    /**
     * A null or empty server text falls back to the bundled string; the user's display name is
     * filled into whichever is used.
     */
    public String getTellFriendsEmailBody(Context context, String pUserDisplayName) {
        // Passes the display name as the only format argument. If formatting throws
        // IllegalArgumentException, the unformatted text is returned instead.
        return getFormattedMessageString(context, mTellFriendsEmailBody, R.string.tell_friends_email_body, new
                Object[]{pUserDisplayName});
    }

    /**
     * Plain lookup with no formatting: the server text if non-empty, else the done_body resource.
     */
    public String getTellFriendsEmailDoneBody(Context context) {
        return getString(context, mTellFriendsEmailDoneBody, R.string.done_body);
    }

    public String getTellFriendsEmailDoneCTA(Context context) {
        return getString(context, mTellFriendsEmailDoneCTA, R.string.done_cta);
    }

    public String getTellFriendsEmailDoneHead(Context context) {
        return getString(context, mTellFriendsEmailDoneHead, R.string.done_head);
    }

    public String getTellFriendsEmailSectionFooter(Context context) {
        return getString(context, mTellFriendsEmailSectionFooter,
                R.string.tell_friends_email_footer);
    }

    public String getTellFriendsEmailSectionTitle(Context context) {
        return getString(context, mTellFriendsEmailSectionTitle,
                R.string.tell_friends_email_share_title);
    }

    public String getTellFriendsEmailSubject(Context context) {
        return getString(context, mTellFriendsEmailSubject,
                R.string.tell_friends_email_subject);
    }

    public String getTellFriendsSocialShareMessage(Context context) {
        return getString(context, mTellFriendsSocialShareMessage,
                R.string.tell_friends_social_share_message);
    }

    public String getTellFriendsSocialShareSectionPostButtonText(Context context) {
        return getString(context, mTellFriendsSocialShareSectionPostButtonText,
                R.string.post_to_social_networks);
    }

    public String getTellFriendsSocialShareSectionTitle(Context context) {
        return getString(context, mTellFriendsSocialShareSectionTitle,
                R.string.tell_friends_social_share_title);
    }

    /**
     * Falls back to a check-in resource that is separate from the tell-friends button text.
     */
    public String getCheckinSocialShareSectionPostButtonText(Context context) {
        return getString(context, mCheckinSocialShareSectionPostButtonText,
                R.string.post_to_social_networks_check_in);
    }

    public String getShareTextTags(Context context) {
        return getString(context, mShareTextTags,
                R.string.tell_friends_email_share_text_tags);
    }

    /**
     * The custom value (or the default string when no custom value is available) can hold
     * several messages separated by '|' - pipe sign. On each call one of these messages is
     * picked randomly and formatted with the given show title.
     */
    public String getTVCheckinSocialShareMessage(Context context, String pShowTitle) {
        // A formatting failure is logged, and the chosen variant is returned unformatted.
        return getFormattedMessageStringFromMultipleStrings(context, mTVCheckinSocialShareMessages,
                R.string.post_to_social_networks_message_check_in,
                new Object[]{pShowTitle});
    }

    public String getTVCheckinSocialShareSectionTitle(Context context) {
        return getString(context, mTVCheckinSocialShareSectionTitle,
                R.string.help_us_grow);
    }

    /**
     * With no server value, falls back to a Google Play listing URL built from the app's package
     * id.
     */
    public String getApplicationUpgradeUrl() {
        return getString(mApplicationUpgradeUrl,
                "https://play.google.com/store/apps/details?id=com.cydalor.viggle");
    }

    public String getForceUpgradeMessage(Context context) {
        return getString(context, mForceUpgradeMessage, R.string.force_upgrade_message);
    }

    /**
     * A server value of 0, or a missing key, counts as unset and becomes 1. For example,
     * loyalty_terms_version 3 returns 3, while an absent key returns 1. Negative values pass
     * through unchanged.
     */
    public int getCurrentLoyaltyTermsVersion() {
        return getInt(mCurrentLoyaltyTermsVersion, 1, false);
    }

    /**
     * Same zero-to-1 rule as the loyalty terms version.
     */
    public int getCurrentPrivacyPolicyVersion() {
        return getInt(mCurrentPrivacyPolicyVersion, 1, false);
    }

    /**
     * Same zero-to-1 rule as the loyalty terms version.
     */
    public int getCurrentTermsOfUseVersion() {
        return getInt(mCurrentTermsOfUseVersion, 1, false);
    }

    public String getLoyaltyTermsUrl() {
        return getString(mTermsOfLoyaltyUrl, "http://legal.example/terms/terms-conditions/");
    }

    public String getPrivacyPolicyUrl() {
        return getString(mPrivacyPolicyUrl, "http://legal.example/terms/privacy/");
    }

    public String getTermsOfServiceUrl() {
        return getString(mTermsOfServiceUrl, "http://legal.example/terms/terms-of-use/");
    }

    public String getBadgePointsUrl() {
        // The two literals are joined at compile time into a single fallback URL.
        return getString(mBadgePointsUrl, "http://assets.example" +
                "/assets/0/0/2/2/0022ec7b11d6a8be6d256a00b3f103ec.html");
    }

    public String getViggleSupportedChannelsUrl() {
        return getString(mViggleSupportedChannelsUrl, "http://support.example" +
                "/entries/109141816-What-channels-work-with-audio-check-in-");
    }

    /**
     * Chooses the resource when customValue is null or empty, then formats the chosen text with
     * params. An IllegalArgumentException from formatting is logged, and the text is returned as
     * it was before formatting.
     */
    private String getFormattedMessageString(Context context, String customValue, int
            defValueResId, Object[] params) {
        String value = customValue;

        if (TextUtils.isEmpty(customValue)) {
            value = context.getString(defValueResId);
        }

        try {
            value = StringUtils.getFormattedMessage(value, params);
        } catch (IllegalArgumentException e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting value from formatted message", e);
        }

        return value;
    }

    /**
     * Resolves the raw text first, then splits it on '|', escaped because split takes a regex. The
     * index is Math.random() times the count, truncated, and Math.random() is below 1, so it
     * always lands in range. For example, with three variants 0.7 * 3 = 2.1 picks index 2. Text
     * with no pipe gives a single element, which is then always chosen.
     */
    private String getFormattedMessageStringFromMultipleStrings(Context context, String
            pSeparatedCustomValues, int defaultValue, Object[] params) {
        String value = getString(context, pSeparatedCustomValues, defaultValue);
        String[] values = value.split("\\|");
        value = values[(int) (Math.random() * values.length)];

        try {
            value = StringUtils.getFormattedMessage(value, params);
        } catch (IllegalArgumentException e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while getting value from formatted message", e);
        }

        return value;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing and selects the resource.
     * Whitespace-only text counts as a value and is kept.
     */
    private String getString(Context context, String customValue, int defaultValue) {
        return TextUtils.isEmpty(customValue) ? context.getString(defaultValue) :
                customValue;
    }

    /**
     * Same rule as the resource overload, but with a literal fallback and no Context.
     */
    private String getString(String customValue, String defaultValue) {
        return TextUtils.isEmpty(customValue) ? defaultValue :
                customValue;
    }

    /**
     * With zeroAllowed false, 0 means "missing", since an absent int key leaves the field at 0.
     * Each caller here passes false.
     */
    private int getInt(int customValue, int defaultValue, boolean zeroAllowed) {
        return customValue == 0 && !zeroAllowed ? defaultValue :
                customValue;
    }
}
