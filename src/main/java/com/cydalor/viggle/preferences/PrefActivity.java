/*
 * Builds the main settings screen from the preferences XML resource and routes each tapped entry
 * to a screen, web page or action. The Facebook and Twitter checkboxes have their own click
 * listeners that log in or out through the utility objects and then redraw the checkbox title,
 * icon and checked state. The Facebook settings entry is kept in a field so it can be taken out of
 * the social category and put back when the Facebook login state changes. onResume rechecks both
 * logins each time the screen is shown, so the checkboxes match the stored state even after login
 * happens in another screen.
 */
package com.cydalor.viggle.preferences;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.cydalor.viggle.BasicWebview;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ReturnToViggleTaskActivity;
import com.cydalor.viggle.SettingsCancelAccountActivity;
import com.cydalor.viggle.SettingsResendConfirmationEmailActivity;
import com.cydalor.viggle.SettingsResetPasswordActivity;
import com.cydalor.viggle.analytics.GoogleAnalyticsPreferenceActivity;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.TwitterUtility;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple menu preference activity.
 */
public class PrefActivity extends GoogleAnalyticsPreferenceActivity implements Preference.OnPreferenceClickListener {

    private static final String TAG = "PrefActivity";

    /**
     * Checkbox entries for the two social networks. Their checked state, title and icon are always
     * set together through setCheckBoxPreference.
     */
    private CheckBoxPreference facebookPreference;
    private CheckBoxPreference twitterPreference;
    private PreferenceCategory socialPreferencesCateogry;
    /**
     * Held here even while it is removed from the social category, because a removed preference
     * can't be found again with findPreference and has to be re-added from this reference.
     */
    private Preference facebookFogSettings;
    private FacebookUtility facebookUtil;
    private TwitterUtility twitterUtil;

    /**
     * Toggles the Facebook login. Logging in is asynchronous, so the checkbox only becomes checked
     * in onSuccess.
     */
    private Preference.OnPreferenceClickListener facebookClickedListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            if (!facebookUtil.isAuthenticatedWithFacebook()) {

                // The click has already flipped the box to checked, so it is unchecked here until
                // the login really succeeds.
                facebookPreference.setChecked(false);

                facebookUtil.logIn(PrefActivity.this, new FacebookUtility.FacebookListener() {

                    @Override
                    public void onSuccess() {
                        ViggleLog.d(TAG, "Facebook login in success from PrefActivity");
                        // After a successful login the box is checked, the Facebook settings
                        // screen opens, and the settings entry and username are restored on this
                        // screen.
                        setCheckBoxPreference(facebookPreference, true, R.string.logged_into_facebook, R.drawable.icon_fb);
                        // open the Facebook fog settings after login
                        startActivity(new Intent(PrefActivity.this, FacebookPreferenceActivity.class));
                        addFogSettingsPreferenceAndSetupUsername();
                    }

                    @Override
                    public void onFailure(final String message) {
                        ViggleLog.d(TAG, "Facebook login in failure from PrefActivity");
                        // A failed login is followed by a logout, so no partial session stays
                        // stored. The failure message is sent along with the analytics event.
                        facebookUtil.logOut(getApplicationContext());
                        setCheckBoxPreference(facebookPreference, false, R.string.connect_to_facebook, R.drawable.setting_icn_facebook);
                        removeFogSettingsPreference();
                        logEvent("Profile", "SocialFacebookLogin.Page", "ScreenView", new HashMap<String, String>() {{
                            put("Message", message);
                        }});
                    }
                });

            }
            else {
                facebookUtil.logOut(getApplicationContext());
                setCheckBoxPreference(facebookPreference, false, R.string.connect_to_facebook, R.drawable.setting_icn_facebook);
                removeFogSettingsPreference();
            }

            return true;
        }
    };

    /**
     * Toggles the Twitter login in the same way as the Facebook listener. The login is given a
     * return URI, and the result of the browser round trip is handed back to twitterUtil in
     * onResume.
     */
    private Preference.OnPreferenceClickListener twitterClickedListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (!twitterUtil.isLoggedIn()) {

                twitterUtil.logIn(PrefActivity.this, "viggleapp://com.cydalor.viggle.ReturnFromBrowserActivity", new TwitterUtility.TwitterListener() {

                    @Override
                    public void onSuccess() {
                        setCheckBoxPreference(twitterPreference, true, R.string.logged_into_twitter, R.drawable.icon_twitter);
                    }

                    @Override
                    public void onFailure(String message) {
                        twitterUtil.logOut();
                        setCheckBoxPreference(twitterPreference, false, R.string.connect_to_twitter, R.drawable.setting_icn_twitter);
                    }

                });


            }
            else {
                twitterUtil.logOut();
                setCheckBoxPreference(twitterPreference, false, R.string.connect_to_twitter, R.drawable.setting_icn_twitter);
            }

            return true;
        }
    };

	/**
	 * Entry point from the Android Framework.
	 *
	 * @param savedInstanceState the instance state from the application when it got torn down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys looked up below must exist in this XML. A missing key gives null and fails when
		// its listener is set.
		addPreferencesFromResource(R.xml.preferences);
		// Removes the ugly yellow flash when tapping on a preference list item.
		getListView().setCacheColorHint(Color.TRANSPARENT);


		Preference aboutPref = findPreference("pref_about");
		Preference personalPref = findPreference("pref_personal_info");
        Preference tvProviderPref = findPreference("tv_provider");
        Preference notifications = findPreference("notifications");
		Preference tutorial = findPreference("tutorial");
		Preference channelList = findPreference("channel_list");
		Preference cancelAccount = findPreference("cancel_account");
		Preference resendConfirmationEmail = findPreference("resend_confirmation_email");
		Preference resetPassword = findPreference("reset_password");
		Preference contactUs = findPreference("contact_us");
		Preference logout = findPreference("logout");

        // This listener is replaced by the one set further down, so notification clicks end up in
        // onPreferenceClick, which opens the same activity.
        notifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), NotificationsPreferenceActivity.class));
                return true;
            }
        });

        // Both utilities are built before onResume, which needs them to recheck the logins.
        facebookUtil = new FacebookUtility(getApplicationContext());
        twitterUtil = new TwitterUtility(getApplicationContext());
        socialPreferencesCateogry = (PreferenceCategory) findPreference("social_category");

        facebookPreference = (CheckBoxPreference) findPreference("pref_facebook");
        facebookPreference.setOnPreferenceClickListener(facebookClickedListener);

        facebookFogSettings = findPreference("pref_facebook_fog_settings");
        facebookFogSettings.setOnPreferenceClickListener(this);

        twitterPreference = (CheckBoxPreference) findPreference("pref_twitter");
        twitterPreference.setOnPreferenceClickListener(twitterClickedListener);

        // The Facebook settings entry starts out hidden. onResume adds it back only when Facebook
        // is authenticated.
        removeFogSettingsPreference();

		aboutPref.setOnPreferenceClickListener(this);
		personalPref.setOnPreferenceClickListener(this);
        tvProviderPref.setOnPreferenceClickListener(this);
        // Setting a new listener replaces the earlier anonymous one for this entry.
        notifications.setOnPreferenceClickListener(this);
		tutorial.setOnPreferenceClickListener(this);
		channelList.setOnPreferenceClickListener(this);
		cancelAccount.setOnPreferenceClickListener(this);
		resendConfirmationEmail.setOnPreferenceClickListener(this);
		resetPassword.setOnPreferenceClickListener(this);
		contactUs.setOnPreferenceClickListener(this);
		logout.setOnPreferenceClickListener(this);
		logEvent("Profile", "MyProfileSettings.Page", "ScreenView", null);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The intent that came back from the Twitter browser login is handed over before the login
        // state is read. This way a login finished through that intent shows in the same refresh.
        Intent intent = ReturnToViggleTaskActivity.getTwitterIntent();
        twitterUtil.onNewIntent(intent);
        checkSocialNetworkingLogins();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the cancel-account screen started from onPreferenceClick. Its result
        // and any result that is not RESULT_OK are dropped, and everything else goes to the
        // Facebook utility.
        if (resultCode != RESULT_OK || requestCode == 1) {
            return;
        }

        facebookUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the Facebook settings entry only when the social category has no entry with its key
     * yet. This matters because the method runs on every onResume and after each login, and it
     * must not add the entry twice. The username summary is refreshed only when the entry is
     * actually added.
     */
    private void addFogSettingsPreferenceAndSetupUsername() {
        boolean shouldAdd = true;
        for (int x = 0; x < socialPreferencesCateogry.getPreferenceCount(); x++) {
            Preference p = socialPreferencesCateogry.getPreference(x);
            if (StringUtils.equals(p.getKey(), "pref_facebook_fog_settings")) {
                shouldAdd = false;
            }
        }

        if (shouldAdd) {
            // The summary is cleared first and then set again by setFacebookUsername.
            removeFogSettingsPreference();
            socialPreferencesCateogry.addPreference(facebookFogSettings);
            setFacebookUsername();
        }
    }

    /**
     * Hides the Facebook settings entry and clears the username shown under the Facebook checkbox,
     * so the logged-out state shows no stale name.
     */
    private void removeFogSettingsPreference() {
        socialPreferencesCateogry.removePreference(facebookFogSettings);
        facebookPreference.setSummary(null);
    }

    private void setFacebookUsername() {
        StringBuffer username = new StringBuffer();

        // A blank username leaves the current title and summary as they are.
        if (StringUtils.isNotBlank(facebookUtil.getUsername())) {
            facebookPreference.setTitle(getString(R.string.logged_into_facebook));
            facebookPreference.setSummary(facebookUtil.getUsername());
        }

        ViggleLog.d(TAG, "setFacebookUsername() --> " + username.toString());
    }

    /**
     * Redraws both checkboxes from the stored login state. For Facebook it also shows or hides the
     * settings entry to match.
     */
    private void checkSocialNetworkingLogins() {
        if (facebookUtil.isAuthenticatedWithFacebook()) {
            setCheckBoxPreference(facebookPreference, true, R.string.logged_into_facebook, R.drawable.icon_fb);
            addFogSettingsPreferenceAndSetupUsername();
        }
        else {
            setCheckBoxPreference(facebookPreference, false, R.string.connect_to_facebook, R.drawable.setting_icn_facebook);
            removeFogSettingsPreference();
        }

        if (twitterUtil.isLoggedIn()) {
            setCheckBoxPreference(twitterPreference, true, R.string.logged_into_twitter, R.drawable.icon_twitter);
        }
        else {
            setCheckBoxPreference(twitterPreference, false, R.string.connect_to_twitter, R.drawable.setting_icn_twitter);
        }
    }

    /**
     * Preference icons exist only from Honeycomb (API 11) on, so on older devices only the title
     * and checked state change. The annotation covers the guarded call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setCheckBoxPreference(CheckBoxPreference preference, boolean value, int textResourceId, int iconResourceId) {
        preference.setTitle(getResources().getString(textResourceId));
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            preference.setIcon(iconResourceId);
        }
        preference.setChecked(value);
    }

	/**
	 * Handles clicks on every plain entry by matching the key and building an intent, which is
	 * started once at the end. Cancel account, contact us and logout return early because they
	 * start their screen or action themselves.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String preferenceKey = preference.getKey();
		Intent intent = null;

		if (StringUtils.equals(preferenceKey, "pref_about")) {
			intent = new Intent(getApplicationContext(), AboutActivity.class);
		}
		else if (StringUtils.equals(preferenceKey, "pref_personal_info")) {
			intent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
		}
        else if (StringUtils.equals(preferenceKey, "tv_provider")) {
            intent = new Intent(getApplicationContext(), TVProviderPreferenceActivity.class);
        }
        else if (StringUtils.equals(preferenceKey, "notifications")) {
            intent = new Intent(getApplicationContext(), NotificationsPreferenceActivity.class);
        }
		else if (StringUtils.equals(preferenceKey, "tutorial")) {
			// The tutorial and channel list entries open an external viewer with ACTION_VIEW
			// instead of an activity inside the app.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BootstrapUtil.getViggleTutorialUrl()));
		}
		else if (StringUtils.equals(preferenceKey, "channel_list")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://helpdesk.example/customer/portal/articles/332889-what-channels-work-with-audio-check-in"));
		}
		else if (StringUtils.equals(preferenceKey, "cancel_account")) {
			Intent cancelIntent = new Intent(getApplicationContext(), SettingsCancelAccountActivity.class);
			// Started for a result with request code 1, which onActivityResult skips.
			startActivityForResult(cancelIntent, 1);
			return true;
		}
		else if (StringUtils.equals(preferenceKey, "resend_confirmation_email")) {
			intent = new Intent(getApplicationContext(), SettingsResendConfirmationEmailActivity.class);
		}
		else if (StringUtils.equals(preferenceKey, "reset_password")) {
			intent = new Intent(getApplicationContext(), SettingsResetPasswordActivity.class);
		}
		else if (StringUtils.equals(preferenceKey, "contact_us")) {

			// Allow them to email via Assistly.
			UserManager.getUser(this, new UserListener() {
				@Override public void userUnavailable() { }

				@Override
				public void onUserAvailable(User user) {
					String theUrl = null;

					try {
                        // The email and display name are URL-encoded as UTF-8 because they go into
                        // the query string. For example, "Ann Lee" becomes "Ann+Lee". UTF-8 is
                        // always supported, so the catch does not run in practice.
                        String email = URLEncoder.encode(user.getEmailAddress(), "UTF-8");
                        String name = URLEncoder.encode(user.getDisplayName(), "UTF-8");
						theUrl = String.format("%s?interaction[email]=%s&interaction[name]=%s", 
								"http://helpdesk.example/customer/widget/emails/new", email, name);
						logEvent("Profile", "MyProfileSettingsFeedback.Page", "ScreenView", null);

						Intent intent = new Intent(PrefActivity.this, BasicWebview.class);
						intent.putExtra(BasicWebview.EXTRA_KEY_URL, theUrl);
						intent.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, "Contact Us");
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			return false;
		}
		else if (StringUtils.equals(preferenceKey, "logout")) {
			// Logging out is done entirely by GeneralUtils, so no intent is started here.
			GeneralUtils.logOut(this);
			return false;
		}
        else if (StringUtils.equals(preferenceKey, "pref_facebook_fog_settings")) {
            intent = new Intent(getApplicationContext(), FacebookPreferenceActivity.class);
        }

		startActivity(intent);

		return false;
	}
}
