/*
 * Keeps app settings as string key/value pairs in a private preferences store and serves them
 * through static getters, each of which falls back to a built-in default when its key is absent.
 * The store is filled in one of two ways. loadBootstrapFromLocalIfNecessary parses a JSON resource
 * bundled with the app and also sets a run-once flag in the general preferences.
 * loadBootstrapFromEndpoint runs a background network request that replaces the whole store when
 * it succeeds. The URL getters build endpoint addresses by appending a fixed path to the constant
 * base API address. The getters that take no context use the static context captured at class load
 * and throw IllegalStateException if it is null.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.AModel;
import com.cydalor.viggle.model.GenericJsonHashMap;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
 * Pull down static bootstrap json, and then access settings statically.
 */
public class BootstrapUtil {

    public static final String TAG = "BootstrapUtil";
    /**
     * Captured once, when the class is first loaded. If the application context does not exist yet
     * at that moment, this stays null and every lookup that takes no context argument fails.
     */
    private static Context context = ViggleApp.getAppContext();

    /**
     * Plain concatenation with no separator handling, so each path passed in begins with its own
     * slash; "/login/login" yields the base address followed by /login/login. The static context
     * is checked even though the base comes from a constant, so URL getters fail the same way as
     * settings getters before initialization.
     */
    public static String prependBaseURL(String remainder) {
        if (BootstrapUtil.context == null) {
            throw new IllegalStateException("attempted to use BootStrap util without specifying a context before it was initialized with a context");
        }

        return getBaseApiURL() + remainder;
    }

    /**
     * This and the share/invite getters below return the stored value for their key, or the
     * literal default when the store has no such key.
     */
    public static final String getShareTextSuffix() {
        return BootstrapUtil.getString("share_text_suffix", "Watch TV. Get Rewards.");
    }

    public static final String getShareTextTags() {
        return BootstrapUtil.getString("share_text_tags", "#viggle");
    }

    public static final String getInviteFriendsEmailSubject() {
        return BootstrapUtil.getString("invite_friends_email_subject", "Watch TV and get real rewards... seriously");
    }

    public static final String getInviteFriendsEmailBody() {
        return BootstrapUtil.getString("invite_friends_email_body", "Hi there,<br><br>Have you heard? I'm using Viggle, the free app that gives you real rewards just for watching TV. You should too!<br><br>It's easy. Here's how to get started...<br><br><strong>Download the App</strong><br><br>Viggle is available for free on the <a href=\"http://itunes.apple.com/us/app/viggle/idAPP_STORE_ID?ls=1&mt=8\">App Store</a>.<br><br><strong>Watch TV</strong><br><br>Check into TV shows to get Viggle points.<br><br><strong>Get Rewards</strong><br><br>Use your points for real rewards like movie tickets,gift cards, music and more.<br><br>You'll get a bunch of Viggle points just for signing up!<br><br>Find out more at <a href=\"http://www.tvrewards.example\">tvrewards.example</a>.");
    }

    public static final String getFeedbackUrl() {
        return BootstrapUtil.getString("feedback_url", "http://support.tvrewards.example/customer/widget/emails/new");
    }

    /**
     * Read from a constant rather than the settings store, so neither the bundled nor the
     * downloaded bootstrap can change the API host.
     */
    public static final String getBaseApiURL() {
        return Constants.BASE_API_URL;
    }

    public static final String getAdURL() {
        return BootstrapUtil.prependBaseURL("no url");

    }

    public static final String getForgotPasswordURL() {
        return BootstrapUtil.prependBaseURL("/login/forgot_password");
    }

    public static final String getLoginURL() {
        return BootstrapUtil.prependBaseURL("/login/login");
    }

    public static final String getFacebookLoginURL() {
        return BootstrapUtil.prependBaseURL("/login/login_facebook");
    }

    public static final String getFacebookUserLinkURL() {
        return BootstrapUtil.prependBaseURL("/user/link_to_facebook");
    }

    public static final String getFacebookUserUnlinkURL() {
        return BootstrapUtil.prependBaseURL("/user/unlink_from_facebook");
    }

    public static final String getRegisterURL() {
        return BootstrapUtil.prependBaseURL("/register/register");
    }

    public static final String getFacebookRegisterURL() {
        return BootstrapUtil.prependBaseURL("/register/register_facebook");
    }

    public static final String getMyProfileURL() {
        return BootstrapUtil.prependBaseURL("/user/get_my_profile");
    }

    public static final String getProfileURL() {
        return BootstrapUtil.prependBaseURL("/user/get_profile");
    }

    public static final String getCurrentCarouselURL() {
        return BootstrapUtil.prependBaseURL("/content/get_current_carousel");
    }


    public static final String getShowDetailURL() {
        return BootstrapUtil.prependBaseURL("/content/get_show_detail");
    }

    public static final String getRewardsURL() {
        return BootstrapUtil.prependBaseURL("/reward/get_rewards");
    }

    public static final String getMyCheckinHistoryURL() {
        return BootstrapUtil.prependBaseURL("/checkin/get_my_checkin_history");
    }

    public static final String getCheckinHistoryURL() {
        return BootstrapUtil.prependBaseURL("/checkin/get_checkin_history");
    }
    
    public static final String getIdentifyURL() {
        return BootstrapUtil.prependBaseURL("/checkin/identify");
    }

    public static final String getMyRedemptionHistoryURL() {
        return BootstrapUtil.prependBaseURL("/reward/get_my_redemption_history");
    }

    public static final String getRenderRewardRedemptionURL() {
        return BootstrapUtil.prependBaseURL("/reward/render_reward_redemption");
    }

    public static final String getNextBroadcastURL() {
        return BootstrapUtil.prependBaseURL("/content/get_next_broadcast");
    }
    
    public static final String getProvidersURL() {
        return BootstrapUtil.prependBaseURL("/content/get_providers");
    }

    public static final String getUpdateProfileURL() {
        return BootstrapUtil.prependBaseURL("/user/update_profile");
    }

    // Resend verification email request
    public static final String getResendVerificationEmailURL() {
    	return BootstrapUtil.prependBaseURL("/user/resend_verification");
    }

    public static final String getCancelAccountURL() {
        return BootstrapUtil.prependBaseURL("/user/cancel_account");
    }

    public static final String getRedeemRewardURL() {
        return BootstrapUtil.prependBaseURL("/reward/redeem_reward");
    }

    public static final String getEngagementURL() {
        return BootstrapUtil.prependBaseURL("/content/get_engagement");
    }

    public static final String getMyLikesURL() {
        return BootstrapUtil.prependBaseURL("/likes/get_my_likes");
    }

    public static final String getLikesURL() {
        return BootstrapUtil.prependBaseURL("/likes/get_likes");
    }

    public static final String getLikeShowURL() {
        return BootstrapUtil.prependBaseURL("/likes/like_show");
    }

    public static final String getUnlikeShowURL() {
        return BootstrapUtil.prependBaseURL("/likes/unlike_show");
    }

    public static final String getCheckinSubmitURL() {
    	return BootstrapUtil.prependBaseURL("/checkin/submit");
    }

	public static final String getSearchProgramTitleURL() {
    	return BootstrapUtil.prependBaseURL("/content/search_program_title");
    }

	public static final String getSearchManualCheckinURL() {
    	return BootstrapUtil.prependBaseURL("/content/search_manual_checkin");
    }

	public static final String getMyPointsHistoryURL() {
		return BootstrapUtil.prependBaseURL("/user/get_my_transactions");
	}
	
    public static final String getEventsEngagementURL() {
        return BootstrapUtil.prependBaseURL("/events/engagement");
    }

    public static final String getEventsSocialURL() {
        return BootstrapUtil.prependBaseURL("/events/social");
    }

    // Reminder Event URL
    public static final String getEventsReminderURL() {
    	return BootstrapUtil.prependBaseURL("/events/set_reminder");
    }

    public static final String getEventsInviteFriendURL() {
        return BootstrapUtil.prependBaseURL("/events/invite_friend");
    }

    public static String getRegisterDeviceUrl() {
        return prependBaseURL("/devices/register_device");
    }

    public static String getDirecTVAuthUrl() {
        return prependBaseURL("/dtv/authn_login");
    }

    public static String getDirecTVPromotionCodesUrl() {
        return prependBaseURL("/register/check_validity");
    }

    public static String getDirecTVUnlinkAccountUrl() {
        return prependBaseURL("/dtv/unlink_account");
    }

    /**
     * The setting is kept as a string like every other bootstrap value. The stored string, or the
     * constant default when absent, is interpreted by GeneralUtils.isTrue.
     */
    public static Boolean getDirecTVEnabled() {
        return GeneralUtils.isTrue(getString("directv_enabled", Constants.DIRECTV_ENABLED));
    }

    public static String getSocialMyFriendsUrl() {
        return prependBaseURL("/social/get_viggle_friends");
    }

    /**
     * Stored as text and parsed on every call. The default "0.0" gives 0.0 seconds. A stored value
     * that is not a number makes parseDouble throw NumberFormatException.
     */
    public static Double getSearchDelaySeconds() {
        String searchDelaySecondsString = getString("search_delay_seconds", "0.0");
        return Double.parseDouble(searchDelaySecondsString);
    }

    public static String getHowCheckinsWorkUrl() {
        return BootstrapUtil.getString("how_checkins_work_url", "http://api.celtra.com/v1/creatives/7112/compiled/ExpandableBanner/banner.html?channel=tutorial_swipey_checkin&c=&rnd=989898989");
    }

    /**
     * The fallbacks in this group come from the app's string resources, read through the static
     * context. Java evaluates the argument before getString runs, so the resource is read even
     * when the key is stored. A null static context fails here with a NullPointerException, before
     * getString's IllegalStateException check is reached.
     */
    public static String getEmailSubject() {
        return BootstrapUtil.getString("invite_friends_email_subject", context.getString(R.string.invite_friends_email_subject));
    }

    public static String getInviteEmailHtml() {
        return BootstrapUtil.getString("invite_friends_email_pil_body", context.getString(R.string.invite_friends_email_html));
    }

    public static String getInviteFacebookText() {
        return BootstrapUtil.getString("invite_friends_email_pil_body_facebook", context.getString(R.string.invite_friends_facebook_text));
    }

    public static String getInviteTwitterText() {
        return BootstrapUtil.getString("invite_friends_email_pil_body_twitter", context.getString(R.string.invite_friends_twitter_text));
    }

    /**
     * A slash is appended after the lookup, so the result is ready for a path segment to follow.
     * With the default, the result is the default address plus "/".
     */
    public static String getInviteFriendBaseUrl() {
        return getString("invite_url", "http://join.tvrewards.example") + "/";
    }

    /**
     * For a non-null user with a non-blank display name, the link is the invite base followed by
     * the URL-encoded name; "Jo Ann" becomes "Jo+Ann". A null user or a blank name falls back to
     * the stored download link, or to its default.
     */
    public static String getFacebookUrl(User user){
        String facebookUrl = null;
        if(user != null && StringUtils.isNotBlank(user.getDisplayName())){
            facebookUrl = BootstrapUtil.getInviteFriendBaseUrl() + URLEncoder.encode(user.getDisplayName());
        }
        else{
            facebookUrl = BootstrapUtil.getString("facebook_download_viggle_url", "http://www.tvrewards.example/");
        }

        return facebookUrl;
    }

    public static String getAboutPointsUrl() {
        return BootstrapUtil.getString("about_points_url", "http://help.tvrewards.example/customer/portal/topics/147786-viggle-points?t=82577");
    }

    public static String getFOGCheckIntoUrl() {
        return BootstrapUtil.prependBaseURL("/fog/check_into/tv_show");
    }
    
    public static String getFOGRedeemedRewardUrl() {
    	return BootstrapUtil.prependBaseURL("/fog/got/reward");
    }

    // description to post on viggle profile page
    public static String getFacebookDescription() {
        return BootstrapUtil.getString("facebook_description", "Sign up for Viggle online, download the app, and start getting real rewards for watching TV.");

    }
    
    public static String getSlowProcessorMessage() {
        return BootstrapUtil.getString("slow_processor_modal_msg", context.getString(R.string.slow_processor_modal_msg));
    }

    public static String getForceUpgradeMsg() {
        return BootstrapUtil.getString("force_upgrade_msg", context.getString(R.string.force_upgrade_msg));
    }

    public static String getRegistrationErrorBornTodayMsg() {
        return BootstrapUtil.getString("registration_error_born_today_msg", context.getString(R.string.signup_screen_form_validation_born_today));
    }

    public static String getRegistrationErrorBornInFutureMsg() {
        return BootstrapUtil.getString("registration_error_born_future_msg", context.getString(R.string.signup_screen_form_validation_born_future));
    }

    /**
     * The three fingerprint settings are parsed as ints with a default of 0. A stored value that
     * is not an integer throws NumberFormatException.
     */
    public static int getFingerprintNormalizePercentile(){
    	return Integer.parseInt(BootstrapUtil.getString("fingerprint_normalize_percentile","0"));
    }
    
    public static int getFingerprintCompressRange(){
    	return Integer.parseInt(BootstrapUtil.getString("fingerprint_compress_range","0"));
    }
    
    public static int getFingerprintsUncompressed(){
    	return Integer.parseInt(BootstrapUtil.getString("fingerprints_uncompressed","0"));
    }
    
    
    public static String getViggleTutorialUrl() {
    	return BootstrapUtil.getString("viggle_tutorial_url", "http://images.tvrewards.example/assets/tutorial/tutorial.html");
    }
    
    /**
     * Reads the flag from the general PreferencesUtil store, not the bootstrap store, so
     * clearBootstrap does not reset it.
     */
    public static boolean bootstrapHasRunOnce(Context context) {
        return PreferencesUtil.getSharedPreferences(context).getBoolean("bootstrap_has_run_once", false);
    }

    /**
     * All bootstrap keys live in this separate private file, which lets clearBootstrap wipe them
     * without touching the app's other preferences.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.BOOTSTRAP_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return BootstrapUtil.getSharedPreferences(context).edit();
    }

    /**
     * Removes every bootstrap key and writes synchronously with commit. Afterwards each getter
     * returns its default until the store is filled again.
     */
    public static void clearBootstrap(Context context) {
        SharedPreferences.Editor prefs = BootstrapUtil.getSharedPreferences(context).edit();
        prefs.clear();
        prefs.commit();
    }

    public static void set(Context context, String key, String value) {
        SharedPreferences.Editor prefs = BootstrapUtil.getSharedPreferencesEditor(context);
        prefs.putString(key, value);
        prefs.commit();
    }

    /**
     * Puts all entries through one editor with a single commit, so they are written together.
     * Returns commit's result, which loadBootstrapFromLocalIfNecessary uses to decide whether to
     * set the run-once flag. An empty map still commits.
     */
    public static boolean setBatch(Context context, Map<String, String> map) {
        SharedPreferences.Editor prefs = BootstrapUtil.getSharedPreferencesEditor(context);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            prefs.putString(entry.getKey(), entry.getValue());
        }
        return prefs.commit();
    }

    /**
     * Uses the static context, so it throws IllegalStateException when the class was loaded before
     * the application context existed.
     */
    public static String getString(String key, String defValue) {
        if (context == null) {
            throw new IllegalStateException("attempted to use BootStrap util without specifying a context before it was initialized with a context");
        }

        SharedPreferences prefs = getSharedPreferences(context);

        return prefs.getString(key, defValue);
    }

    /**
     * Same lookup, but with a caller-supplied context, so it does not depend on the static
     * context.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = getSharedPreferences(context);

        return prefs.getString(key, defValue);
    }

    /**
     * Loads unconditionally, since nothing here checks bootstrapHasRunOnce; callers decide when to
     * call it. Values are written over existing keys without clearing first, so keys present only
     * in a previously downloaded bootstrap are kept.
     */
    public static void loadBootstrapFromLocalIfNecessary(Context context) {
        Gson gson = new Gson();
        boolean isBootstrapSaved = false;
        try {

            InputStream is = context.getResources().openRawResource(R.raw.bootstrapjson);


            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset by new String.
            byte[] buffer = new byte[is.available()];

            while (is.read(buffer) != -1) ;

            Bootstrap bootstrap = gson.fromJson(new String(buffer), BootstrapUtil.Bootstrap.class);

            // Only the data map reaches the store. status, machine and timestamp are parsed but
            // not kept.
            isBootstrapSaved = BootstrapUtil.setBatch(context, bootstrap.data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The run-once flag is written only when the batch commit reported success. An IOException
        // leaves isBootstrapSaved false, so the flag stays unset.
        if (isBootstrapSaved) {
            PreferencesUtil.getSharedPreferencesEditor(context).putBoolean("bootstrap_has_run_once", isBootstrapSaved).commit();
        }
    }

    // todo: retry if we get a failure case
    public static void loadBootstrapFromEndpoint() {
        // Returns immediately; the stored settings change later, in onPostExecute, if the request
        // succeeds.
        new BootstrapNetworkCallAsyncTask().execute();
    }

    /**
     * Gson target for the bootstrap JSON: a flat string-to-string map under "data", plus status
     * fields that are only used by toString.
     */
    private class Bootstrap extends AModel {
        @SerializedName("data")
        HashMap<String, String> data;

        @SerializedName("status")
        String status;

        @SerializedName("machine")
        String machine;

        @SerializedName("timestamp")
        String timestamp;

        @Override
        public String toString() {
            return "bootstrap (" + status + ") with data: " + data;
        }
    }

    /**
     * Fetches the remote settings off the main thread in doInBackground and applies them on the
     * main thread in onPostExecute. The response is handed between the two through the
     * bootstrapResponse field.
     */
    private static class BootstrapNetworkCallAsyncTask extends AsyncTask<Void, Void, Void> {
        private ResponseWrapper bootstrapResponse = null;
        @Override
        protected Void doInBackground(Void... params) {

            ApiRequest bootstrapReq = new ApiRequest();
            // The settings address is fixed here and does not go through prependBaseURL or the
            // base API constant.
            bootstrapReq.setRequestUrl("https://bootstrap.tvrewards.example/android_settings");
            bootstrapResponse = ServiceManager.doCall(bootstrapReq);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Context applicationContext = ViggleApp.getAppContext();
            // only stash values if we have data worth saving; a failed or empty response keeps
            // the stored values
            if (bootstrapResponse != null && bootstrapResponse.getData() != null) {
                // Clearing before writing makes keys that are missing from the new response fall
                // back to their defaults instead of keeping old values.
                BootstrapUtil.clearBootstrap(applicationContext);
                // The response data is unwrapped as a GenericJsonHashMap, and its map is written
                // as string settings. setBatch's commit result is ignored here.
                BootstrapUtil.setBatch(applicationContext, (HashMap) ((GenericJsonHashMap)bootstrapResponse.getData()).getMap());
            }
            super.onPostExecute(result);
        }

    }
}
