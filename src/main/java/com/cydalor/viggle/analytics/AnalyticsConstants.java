/*
 * Shared constants for analytics logging: section names, event names, and screen names whose
 * values end in .Page or .Modal. Fields declared in a Java interface are implicitly public, static
 * and final, so the explicit static final adds nothing. Any class that implements the interface,
 * such as GoogleAnalyticsActivity, reads every constant unqualified. Several constants hold equal
 * strings under different names, so a logged value alone cannot tell which constant produced it.
 */
package com.cydalor.viggle.analytics;

public interface AnalyticsConstants {

    /**
     * A bare count with no unit in its name or type; read the unit from the code that consumes it
     * before changing the number.
     */
    static final int DISPATCH_PERIOD = 30;
    /**
     * Holds -1, the only negative value here; compare against the constant by name so that a
     * changed sentinel reaches every check.
     */
    static final int DEFAULT_VALUE = -1;

    /**
     * These strings, like every value here initialised from a literal, are compile-time constants
     * that javac copies into each caller, so a changed value reaches a class only when that class
     * is recompiled too.
     */
    static final String GOOGLE_EVENT_CATEGORY = "Event Tracker";
    static final String GOOGLE_TIMED_EVENT_CATEGORY = "Timed Event Tracker";
    static final String GOOGLE_ERROR_CATEGORY = "Error Tracker";

    /**
     * The two values differ only in their last word, Started versus Ended, which is the only way
     * to tell them apart in logged text.
     */
    static final String GOOGLE_TIMED_EVENT_STARTED = "Timed Event Started";
    static final String GOOGLE_TIMED_EVENT_ENDED = "Timed Event Ended";

    /**
     * Section values are plain words with spaces and hyphens, unlike the CamelCase screen names
     * further down that end in .Page or .Modal.
     */
    static final String ANALYTICS_SECTION_SIGN_IN_REGISTRATION = "Sign in-Registration";
    static final String ANALYTICS_SECTION_CHECK_IN = "Check in";
    static final String ANALYTICS_SECTION_VIGGLE_AD = "Viggle ad";
    static final String ANALYTICS_SECTION_ABOUT_VIGGLE = "About viggle";
    static final String ANALYTICS_SECTION_PROFILE = "Profile";
    static final String ANALYTICS_SECTION_SETTINGS = "Settings";
    /**
     * Unlike the other sections, this value is in screen-name form and equals
     * ANALYTICS_VIEW_PROFILE_REMINDERS exactly, so the string is the same whether it is used as a
     * section or as a view.
     */
    static final String ANALYTICS_SECTION_PROFILE_REMINDERS = "ProfileReminders.Page";
    static final String ANALYTICS_SECTION_REWARDS = "Rewards";
    static final String ANALYTICS_SECTION_CAROUSEL = "Carousel";
    static final String ANALYTICS_SECTION_SHOW_PAGE = "Show Page";

    /**
     * Event names are short CamelCase words without a dotted suffix, which keeps them apart from
     * screen names such as SigninMain.Page.
     */
    static final String ANALYTICS_EVENT_SCREEN_VIEW = "ScreenView";
    static final String ANALYTICS_EVENT_SET_REMINDER_CLICKED = "ClickSetReminder";
    static final String ANALYTICS_EVENT_REMINDER_SET = "ReminderSet";
    static final String ANALYTICS_EVENT_REMINDER_UNSET = "ReminderUnset";
    static final String ANALYTICS_EVENT_CLICK_CANCEL = "ClickCancel";

    /**
     * ClickNext here equals ANALYTICS_EVENT_CLICK_NEXT. The registration step is therefore told
     * apart only by the section and screen name passed alongside it to the four-argument logEvent.
     */
    static final String ANALYTICS_EVENT_REG_TV_PROVIDER_CLICK_NEXT = "ClickNext";
    static final String ANALYTICS_EVENT_REG_TV_PROVIDER_CLICK_SKIP = "ClickSkip";

    /**
     * Equal to ANALYTICS_EVENT_CLICK_SORT; either name yields the identical string ClickSort.
     */
    static final String ANALYTICS_EVENT_REWARD_SORT_CLICKED = "ClickSort";

    static final String ANALYTICS_EVENT_SHOW_CHATTER_CLICKED = "ChatterClick";

    static final String ANALYTICS_EVENT_REFRESH_CLICKED = "ClickRefresh";

    /**
     * Clicked names no target, unlike the Click-prefixed values that follow, each of which carries
     * its target in the string itself.
     */
    static final String ANALYTICS_EVENT_CLICKED = "Clicked";
    static final String ANALYTICS_EVENT_CLICK_HDTV = "ClickHDTV";
    static final String ANALYTICS_EVENT_CLICK_SORT = "ClickSort";
    static final String ANALYTICS_EVENT_CLICK_NEXT = "ClickNext";
    static final String ANALYTICS_EVENT_CLICK_WEBSITE = "ClickWebsite";
    static final String ANALYTICS_EVENT_CLICK_BACK = "ClickBack";
    static final String ANALYTICS_EVENT_CLICK_PRIVACY = "ClickPrivacy";
    static final String ANALYTICS_EVENT_CLICK_RETURN = "ClickReturn";
    static final String ANALYTICS_EVENT_SWIPE = "Swipe";

    static final String ANALYTICS_EVENT_PULL_TO_REFRESH = "PullRefresh";
    /**
     * Error is an event name, and GOOGLE_ERROR_CATEGORY above is a separate category value; the
     * two strings are never equal.
     */
    static final String ANALYTICS_EVENT_ERROR = "Error";

    /**
     * Its value starts with ClickSetReminder, the whole value of
     * ANALYTICS_EVENT_SET_REMINDER_CLICKED, so a prefix match on ClickSetReminder catches both
     * constants while an exact match catches one.
     */
    static final String ANALYTICS_EVENT_REMINDER_CLOCK_CLICKED = "ClickSetReminderClock";

    /**
     * The dotted suffix, not the VIEW or MODAL word in a constant's name, decides which kind a
     * value reads as. ANALYTICS_VIEW_REWARD_REDEMPTION_ERROR, for one, ends in .Modal.
     */
    static final String ANALYTICS_VIEW_SIGN_IN_WELCOME = "SigninWelcomeScreen.Page";
    static final String ANALYTICS_VIEW_SIGN_IN_MAIN = "SigninMain.Page";
    static final String ANALYTICS_MODAL_RESET_PASSWORD = "SigninResetPwd.Modal";
    static final String ANALYTICS_MODAL_RESET_PASSWORD_CONFIRMATION = "SigninResetPwdConf.Modal";

    /**
     * Registration values share the Reg prefix and sign-in values share the Signin prefix, so
     * either flow's screens can be picked out of logged names by prefix.
     */
    static final String ANALYTICS_VIEW_REGISTRATION_MAIN = "RegMain.Page";
    static final String ANALYTICS_VIEW_REGISTRATION_ERROR = "RegMainError.Page";
    static final String ANALYTICS_VIEW_REGISTRATION_TV_PROVIDER = "RegTVProvider.Page";
    static final String ANALYTICS_MODAL_REGISTRATION_TV_PROVIDER_LIST = "RegTVProviderList.Modal";
    static final String ANALYTICS_MODAL_REGISTRATION_TV_PROVIDER_OTHER = "RegTVProviderOther.Modal";

    static final String ANALYTICS_MODAL_RE_SIGN_IN = "ReSignin.Modal";

    /**
     * Check-in screens mostly share the Checkin prefix; TuneInFirst.Modal does not, so a Checkin
     * prefix filter leaves it out.
     */
    static final String ANALYTICS_MODAL_TUNE_IN_FIRST = "TuneInFirst.Modal";
    static final String ANALYTICS_VIEW_CHECK_IN_TAP_TO = "CheckinTap.Page";
    static final String ANALYTICS_MODAL_CHECK_IN_LISTENING = "CheckinListening.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_MANUAL = "CheckinManual.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_FAILED = "CheckinError.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_VERIFYING = "CheckinVerifying.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_COMPLETE = "CheckinCompleteBase.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_MANUAL_ENTER = "CheckinManualEnter.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_COMPLETE_CHECKED_IN = "CheckinCompleteBaseCheckedIn.Modal";
    static final String ANALYTICS_MODAL_CHECK_IN_SHARE = "CheckinCompleteShare.Modal";
    /**
     * These two are event names, not screens. ClickSubmit appears nowhere else here, and ClickBack
     * repeats the value of ANALYTICS_EVENT_CLICK_BACK.
     */
    static final String ANALYTICS_EVENT_CHECK_IN_SHARE_SUBMIT = "ClickSubmit";
    static final String ANALYTICS_EVENT_CHECK_IN_SHARE_CANCEL = "ClickBack";


    /**
     * Engagement and carousel values mix prefixes: two start with EngagementUnit, two with
     * Carousel, and one uses neither.
     */
    static final String ANALYTICS_MODAL_ENGAGEMENT_COMPLETED = "EngagementUnitComplete.Modal";
    static final String ANALYTICS_MODAL_ENGAGEMENT_INITIATED = "EngagementUnitInitiated.Modal";
    static final String ANALYTICS_VIEW_CAROUSEL_AD = "CarouselAdEngagement.Page";
    static final String ANALYTICS_CAROUSEL_ENGAGEMENT_COMPLETE = "CarouselEngagementComplete.Page";
    static final String ANALYTICS_VIEW_VIGGLE_AD = "ViggleAd.Page";
    /**
     * Carousel.Page is also the value of ANALYTICS_VIEW_CAROUSEL_SHOW below, so the two constants
     * produce identical output.
     */
    static final String ANALYTICS_VIEW_CAROUSEL = "Carousel.Page";

    static final String ANALYTICS_MODAL_SHARE_FACEBOOK_CONF = "ShowShareFacebookConfirmation.Modal";
    static final String ANALYTICS_MODAL_SHARE_TWITTER_CONF = "ShowShareTwitterConfirmation.Modal";

    static final String ANALYTICS_MODAL_FAVORITE_CONFIRMATION = "FavoritesConfirmation.Modal";
    /**
     * Named ALERT, yet its value ends in .Modal like the confirmation values around it.
     */
    static final String ANALYTICS_ALERT_ENGAGEMENT_INCOMPLETE = "CarouselEngagementIncompleteWarning.Modal";
    /**
     * ReminderSet.Modal differs from the event value ReminderSet only by its .Modal suffix, so
     * exact matches keep them apart but a prefix match on ReminderSet finds both.
     */
    static final String ANALYTICS_MODAL_REMINDER_CONFIRMATION = "ReminderSet.Modal";
    static final String ANALYTICS_MODAL_SET_REMINDER_CONFIRMATION = "SetReminderConfirmation.Modal";

    static final String ANALYTICS_VIEW_CAROUSEL_SHOW = "Carousel.Page";
    static final String ANALYTICS_MODAL_FEATURED_FILTER = "CarouselFeaturedFilter.Modal";
    static final String ANALYTICS_MODAL_SEARCH_FOR_SHOWS = "CarouselSearchForShowFilter.Modal";

    static final String ANALYTICS_MODAL_FACEBOOK_LOGIN = "ShowFacebookLogin.Modal";

    /**
     * ShowSearchPage has no dotted suffix, so a test for values ending in .Page or .Modal does not
     * count it as a screen.
     */
    static final String ANALYTICS_VIEW_SEARCH_SHOWS_MAIN = "ShowSearchPage";

    /**
     * Fulfilment values share the RewardsFulfillment prefix across both .Page and .Modal screens;
     * the terms, detail and home values use only the Rewards prefix.
     */
    static final String ANALYTICS_MODAL_REWARD_INCOMPLETE_PROFILE = "RewardsFulfillmentProfileNotFilled.Modal";
    static final String ANALYTICS_MODAL_REWARD_CONFIRM = "RewardsFulfillmentConfirm.Modal";
    static final String ANALYTICS_VIEW_REWARD_COMPLETED = "RewardsFulfillmentComplete.Page";
    static final String ANALYTICS_VIEW_REWARD_REDEMPTION_ERROR = "RewardsFulfillmentError.Modal";
    static final String ANALYTICS_VIEW_REWARD_TOS = "RewardsTermsandConditions.Page";
    static final String ANALYTICS_VIEW_REWARDS_DETAIL = "RewardsDetail.Page";
    static final String ANALYTICS_VIEW_REWARDS_HOME = "RewardsHome.Page";
    static final String ANALYTICS_MODAL_REWARDS_SORT_FILTER = "RewardsHomeSortFilter.Modal";

    static final String ANALYTICS_VIEW_CAST_TWITTER = "ShowCastTwitter.Page";
    /**
     * The %@ token sits where a sub-view name goes, between Show and .Page. It is not a
     * java.util.Formatter conversion, so filling it needs a plain text replace rather than
     * String.format.
     */
    static final String ANALYTICS_VIEW_WEB_SUBVIEW = "Show%@.Page";
    static final String ANALYTICS_VIEW_PROFILE_SOCIAL_FACEBOOK_LOGIN = "SocialFacebookLogin.Page";
    static final String ANALYTICS_VIEW_PROFILE_SOCIAL_TWITTER_LOGIN = "SocialTwitterLogin.Page";

    static final String ANALYTICS_VIEW_SHARE_CHECK_IN = "ShowShareCheckin.Page";

    /**
     * This value is upper case with underscores and has no dotted suffix; the invite values after
     * it go back to the MyProfile prefix with .Page.
     */
    static final String ANALYTICS_INVITE_A_FRIEND_PAGE = "MY_PROFILE_INVITE_A_FRIEND";
    static final String ANALYTICS_INVITE_FACEBOOK_LOGIN = "MyProfileFacebookInviteFriendLogin.Page";
    static final String ANALYTICS_INVITE_FACEBOOK_MESSAGE_SUBMIT = "MyProfileFacebookInviteFriendMessageSubmit.Page";
    static final String ANALYTICS_INVITE_FACEBOOK_INVITE_SUCCESS = "MyProfileFacebookInviteFriendSuccess.Page";
    static final String ANALYTICS_INVITE_TWITTER_LOGIN = "MyProfileTwitterInviteFriendLogin.Page";
    static final String ANALYTICS_INVITE_TWITTER_MESSAGE_SUBMIT = "MyProfileTwitterInviteFriendMessageSubmit.Page";
    static final String ANALYTICS_INVITE_TWITTER_INVITE_SUCCESS = "MyProfileTwitterInviteFriendSuccess.Page";

    /**
     * Two prefixes coexist for the profile area: the values here start with Profile, and the block
     * below starts with MyProfile, so one area shows up under both.
     */
    static final String ANALYTICS_VIEW_PROFILE_INVITE_FRIENDS = "ProfileInviteFriends.Page";
    static final String ANALYTICS_VIEW_PROFILE_RECOMMEND_ADDRESS_BOOK = "MyProfileRecommendAddressBook.Page";
    static final String ANALYTICS_VIEW_PROFILE_RECOMMEND_TEXT_COMPOSE = "MyProfileRecommendText.Page";
    static final String ANALYTICS_VIEW_PROFILE_RECOMMEND_EMAIL_COMPOSE = "MyProfileRecommendEmail.Page";
    static final String ANALYTICS_VIEW_PROFILE_POINTS_HISTORY = "ProfilePointsHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_CHECKIN_HISTORY = "ProfileCheckInHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_REWARD_HISTORY = "ProfileRewardHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_REMINDERS = "ProfileReminders.Page";
    static final String ANALYTICS_VIEW_PROFILE_LIKES = "ProfileLikes.Page";
    static final String ANALYTICS_VIEW_PROFILE_COMMENTS = "ProfileComments.Page";
    static final String ANALYTICS_VIEW_MAIN_PROFILE = "ProfileMain.Page";

    static final String ANALYTICS_VIEW_PROFILE_ACTIVITY_FEED = "MyProfileActivityFeed.Page";
    static final String ANALYTICS_VIEW_PROFILE_BONUS_HISTORY = "MyProfileBonusHistory.Page";
    /**
     * MyProfileCheckinHistory.Page differs from ProfileCheckInHistory.Page above in its prefix and
     * in the case of the letter i in Checkin, so only a case-insensitive match that ignores the My
     * prefix treats them alike.
     */
    static final String ANALYTICS_VIEW_PROFILE_CHECK_IN_HISTORY = "MyProfileCheckinHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_COMMENTS_HISTORY = "MyProfileCommentsHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_FOLLOWERS = "MyProfileFollowers.Page";
    static final String ANALYTICS_VIEW_PROFILE_FOLLOWING = "MyProfileFollowing.Page";
    static final String ANALYTICS_VIEW_PROFILE_HOME = "MyProfileHome.Page";
    static final String ANALYTICS_VIEW_PROFILE_REDEMPTION_HISTORY = "MyProfileRedemptionHistory.Page";
    static final String ANALYTICS_VIEW_PROFILE_REDEMPTION_HISTORY_EDIT = "MyProfileRedemptionHistoryEdit.Page";

    static final String ANALYTICS_VIEW_PROFILE_SETTINGS = "MyProfileSettings.Page";

    /**
     * The filter value ends in .Modal although its constant name says VIEW.
     */
    static final String ANALYTICS_VIEW_MOST_CHATTER_MAIN = "CarouselMostChatterRightNow.Page";
    static final String ANALYTICS_VIEW_MOST_CHATTER_RIGHT_NOW_FILTER = "CarouselMostChatterRightNowFilter.Modal";

    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_MAIN = "AboutMain.Page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_TUTORIAL = "AboutTutorial.Page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_TERMS_OF_LOYALTY_PROG = "AboutTOL.Page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_TERMS_OF_USE = "AboutTOU.Page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_PRIVACY_POLICY = "AboutPrivacy.Page";
    /**
     * This value ends in .page with a lower-case p, so a case-sensitive match on .Page does not
     * find it.
     */
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_VISIT = "AboutVisitViggle.page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_FAQ = "AboutFaq.Page";
    static final String ANALYTICS_VIEW_ABOUT_VIGGLE_SUPPORTED_CHANNELS = "AboutSuppChannels.Page";

    static final String ANALYTICS_VIEW_PROFILE_VISITORS = "MyProfileVisitors.Page";
    static final String ANALYTICS_VIEW_PROFILE_VISITORS_CHATTER = "MyProfileVisitorsChatter.Page";
    static final String ANALYTICS_VIEW_PROFILE_VISITORS_FOLLOWING = "MyProfileVisitorsFollowing.Page";

    /**
     * Every constant in this block is named VIEW, yet the PhotoAlbum, PhotoAlbumDetails, sizing
     * and keyboard values end in .Modal.
     */
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_ABOUT = "MyProfileSettingsAbout.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_ABOUT_TOS = "MyProfileSettingsAboutTOS.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_CANCEL_ACCOUNT = "MyProfileSettingsCancelAccount.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_EMAIL = "MyProfileSettingsEmail.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_FEEDBACK = "MyProfileSettingsFeedback.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PERSONAL_INFO = "MyProfileSettingsPersonalInfo.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PERSONAL_INFO_PHOTO = "MyProfileSettingsPersonalInfoPhoto.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PERSONAL_INFO_PHOTO_ALBUM = "MyProfileSettingsPersonalInfoPhotoAlbum.Modal";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PERSONAL_INFO_PHOTO_ALBUM_DETAILS = "MyProfileSettingsPersonalInfoPhotoAlbumDetails.Modal";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PERSONAL_INFO_PHOTO_ALBUM_DETAILS_SIZING = "MyProfileSettingsPersonalInfoPhotoAlbumDetailsSizing.Modal";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PRIVACY = "MyProfileSettingsPrivacy.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PUSH = "MyProfileSettingsPush.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_PUSH_ALERT_TIME = "MyProfileSettingsPushAlertTime.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_SERVICE_PROVIDER = "MyProfileSettingsServiceProvider.Page";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_SERVICE_PROVIDER_KEYBOARD = "MyProfileSettingsServiceProviderkeyboard.Modal";
    static final String ANALYTICS_VIEW_PROFILE_SETTINGS_SERVICE_PROVIDER_ZIP = "MyProfileSettingsServiceProviderZip.Page";

    /**
     * Show-area values all begin with Show, a prefix also shared by ShowSearchPage and the %@
     * sub-view template, so Show alone does not pick out this block.
     */
    static final String ANALYTICS_VIEW_SHOW_BING_SEARCH = "ShowBingSearch.Page";
    static final String ANALYTICS_VIEW_SHOW_TWEET = "ShowTweet.Page";
    static final String ANALYTICS_VIEW_SHOW_CHECK_INS = "ShowMyCheckins.Page";
    static final String ANALYTICS_VIEW_SHOW_CHATTER = "ShowChatter.Page";
    static final String ANALYTICS_VIEW_SHOW_CHATTER_CAST_CREW = "ShowChatterCastAndCrew.Page";

    static final String ANALYTICS_VIEW_SHOW_AMAZON = "ShowAmazon.Page";
    static final String ANALYTICS_VIEW_SHOW_ITUNES = "ShowiTunes.Page";
    static final String ANALYTICS_VIEW_SHOW_FACEBOOK = "ShowFacebook.Page";
    static final String ANALYTICS_VIEW_SHOW_IMDB = "ShowIMDB.Page";
    static final String ANALYTICS_VIEW_SHOW_WIKIPEDIA = "ShowWikipedia.Page";
    /**
     * ShowDetail.Page and ShowAbout.Page are the values behind SHOW_MAIN and SHOW_INFO; search
     * logs for these values, not for the constant names.
     */
    static final String ANALYTICS_VIEW_SHOW_MAIN = "ShowDetail.Page";
    static final String ANALYTICS_VIEW_SHOW_WEB_VIEW = "ShowWebView.Page";
    static final String ANALYTICS_VIEW_SHOW_INFO = "ShowAbout.Page";

    /**
     * Settings values begin with Settings, apart from ANALYTICS_VIEW_SETTINGS_TV_PROVIDER, whose
     * value belongs to the MyProfileSettings family.
     */
    static final String ANALYTICS_VIEW_SETTINGS_FEEDBACK = "SettingsFeedback.Page";
    static final String ANALYTICS_VIEW_SETTINGS_ABOUT_VIGGLE = "SettingsAboutViggle.Page";
    static final String ANALYTICS_VIEW_SETTINGS_APP_NOTIFICATIONS = "SettingsAppNotification.Page";

    static final String ANALYTICS_VIEW_SETTINGS_FB_CONNECT = "SettingsFBConnect.Page";
    static final String ANALYTICS_VIEW_SETTINGS_MAIN = "SettingsMain.Page";
    static final String ANALYTICS_VIEW_SETTINGS_RESET_PASSWORD = "SettingsResetPass.Page";
    /**
     * Its value names supported channels under MyProfileSettings, not a TV provider, and no other
     * constant holds this string.
     */
    static final String ANALYTICS_VIEW_SETTINGS_TV_PROVIDER = "MyProfileSettingsSupportedChannels.Page";
    static final String ANALYTICS_VIEW_SETTINGS_TW_CONNECT = "SettingsTWConnect.Page";
    static final String ANALYTICS_VIEW_SETTINGS_PERSONAL_INFO = "SettingsPersInfo.Page";
    static final String ANALYTICS_VIEW_SETTINGS_CANCEL_ACCOUNT = "SettingsCancelAccount.Page";
    /**
     * Abbreviated values such as ResetPass, PersInfo and ResendConfEmail are the exact strings
     * produced; the constant names spell the words out in full.
     */
    static final String ANALYTICS_VIEW_SETTINGS_RESEND_CONF_EMAIL = "SettingsResendConfEmail.Page";
}
