/*
 * Builds a settings screen in code for a zip code, a list of TV providers fetched for that zip, a
 * free-form "other" provider and an HD-channels checkbox, then sends the chosen values to the
 * profile-update endpoint whenever the screen pauses. onCreate clears the stored values for the
 * three keys, lays out the preferences and asks UserManager for the user to fill in zip and
 * "other". A valid zip triggers getProviders, whose response goes to populateProviders, which
 * rebuilds the category with one checkbox per provider. Picking a provider checkbox or entering an
 * "other" name each clears the other choice through the shared fields mProviderHeadendId and
 * mFreeformProviderName, which sendRequestUpdateProfile reads on pause. Choosing a provider whose
 * id contains "DITV" opens DirecTVSignInActivity, and its result reloads the provider list.
 */
package com.cydalor.viggle.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.cydalor.viggle.DirecTVSignInActivity;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.analytics.GoogleAnalyticsPreferenceActivity;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.listeners.TVProviderPreferenceUpdateApiRequestListener;
import com.cydalor.viggle.model.Provider;
import com.cydalor.viggle.model.Providers;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TVProviderPreferenceActivity extends GoogleAnalyticsPreferenceActivity {
	
	protected static final String TAG = "TVProviderPreferenceActivity";

	protected static final int DIALOG_CHANGE_PROVIDER_ID = 0;

	private PreferenceScreen root;
	private String zipcode;
	private String provider;
	private EditTextPreference zipCodePref;
	private PreferenceCategory providersCategory;
	private CheckBoxPreference listHDChannels;
	private EditTextPreference otherPref;
	private PreferenceCategory listingPreferences;

    /**
     * Key of the selected provider checkbox. It is sent as primary_tv_provider and set to "" when
     * a free-form name is entered.
     */
    private String mProviderHeadendId;
	/**
	 * Sent as freeform_tv_provider only when mProviderHeadendId is blank.
	 */
	private String mFreeformProviderName;
	
	/**
	 * The provider checkbox currently treated as selected. The change listener keeps it checked
	 * and unchecks the rest, and OtherPreferencesChanged unchecks it.
	 */
	private Preference checkedProvider;
	
	private ApiRequest apiRequest;

	/**
	 * Besides being shown, these two texts act as markers: the change listener compares a
	 * checkbox's summaryOn against them to decide how to open sign-in.
	 */
	private String DIRECTV_CONNECTED_SUMMARY = "Your DIRECTV account is linked";
	private String DIRECTV_NOT_CONNECTED_SUMMARY = "Link your DIRECTV account";
	
	/**
	 * Matched in onActivityResult so the provider list reloads after the sign-in screen closes.
	 */
	int DIRECTV_SIGIN_ACTIVITY_REQUEST_CODE = 47582;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keyed preferences persist to the default shared preferences, so stale values are removed
		// before the widgets are filled from the user object.
		clearDefaultPreferences();

		root = getPreferenceManager().createPreferenceScreen(this);
		root.setTitle("TV Providers");
		setPreferenceScreen(root);

		// A transparent hint lets the list keep the window background while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);

		providersCategory = new PreferenceCategory(this);
		providersCategory.setTitle("TV Providers");

		zipCodePref = new EditTextPreference(this);
		zipCodePref.setKey("zip_code");
		zipCodePref.setDialogTitle("Zip Code");
		zipCodePref.setOnPreferenceChangeListener(new EvenMoreAwesomePreferenceChangeListener("Zip Code"));

		otherPref = new EditTextPreference(this);
		otherPref.setKey("other");
		otherPref.setDialogTitle("Other");
		otherPref.setOnPreferenceChangeListener(new OtherPreferencesChanged("Other"));

		listingPreferences = new PreferenceCategory(this);
		listingPreferences.setTitle("Listing Preferences");
		listHDChannels = new CheckBoxPreference(this);
		listHDChannels.setKey("list_hd");
		listHDChannels.setTitle("List HD Channels");
		listHDChannels.setOnPreferenceClickListener(hdChannelPreferenceAnalytic);
		
		listHDChannels = new CheckBoxPreference(this);
		listHDChannels.setKey("list_hd");
		listHDChannels.setTitle("List HD Channels");
		listHDChannels.setOnPreferenceClickListener(hdChannelPreferenceAnalytic);

		root.addPreference(zipCodePref);
		root.addPreference(providersCategory);

		root.addPreference(otherPref);
		
		root.addPreference(listingPreferences);
		root.addPreference(listHDChannels);

		logEvent("Settings", "MyProfileSettingsSupportedChannels.Page", "ScreenView", null);
		
		// Initialize with our current meta data.
		UserManager.getUser(this, new UserListener() {
			
			@Override
			public void userUnavailable() {
				
			}
			
			@Override
			public void onUserAvailable(User user) {
				// These snapshot the loaded values. onPause compares them with the current ones to
				// set ViggleApp.broadcastDataIsDirty.
				TVProviderPreferenceActivity.this.zipcode = user.getZipcode();
				TVProviderPreferenceActivity.this.provider = user.getPrimaryTvProvider();

				setZipCodePreference(user.getZipcode());
				setOtherPreference(user.getFreeformTvProvider());
			}
		});

		logEvent("Profile", "MyProfileSettingsServiceProvider.Page", "ScreenView", null);
		setupViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViggleLog.d(TAG, "onResume()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ViggleLog.d(TAG, "onActivityResult() called");
		// resultCode is not checked, so any return from sign-in reloads the providers and
		// refreshes the linked/not-linked summary.
		if(requestCode == DIRECTV_SIGIN_ACTIVITY_REQUEST_CODE) {
			ViggleLog.d(TAG, "onActivityResult() 1.0");
			getProviders(zipCodePref.getText());
		}
	}

	private void setupViews() {
		UserManager.getUser(this, new UserListener() {
			
			@Override
			public void userUnavailable() {
				
			}
			
			@Override
			public void onUserAvailable(User user) {
				// A free-form name wins over a primary provider: when both are set, only
				// mFreeformProviderName is filled and mProviderHeadendId stays null. HD is checked
				// only for "Y" in any case; null or any other value leaves it unchecked.
				if (user != null) {
					if (StringUtils.isNotBlank(user.getFreeformTvProvider())) {
						String providerName = user.getFreeformTvProvider();
						otherPref.setText(providerName + "");
						mFreeformProviderName = providerName;
					} else if (StringUtils.isNotBlank(user.getPrimaryTvProvider())) {
						mProviderHeadendId = user.getPrimaryTvProvider();
					}
					
					boolean isHd = StringUtils.equalsIgnoreCase(user.getUseHdChannels(), "Y");
					listHDChannels.setChecked(isHd);
					
				}
			}
		});
	}

	private void setZipCodePreference(String zipCode) {
		// For a valid zip, the zip becomes the title and providers are fetched. Otherwise the
		// label stays as the title and no fetch happens.
		if (GeneralUtils.isZipCodeValid(zipCode)) {
			zipCodePref.setTitle(zipCode);
			zipCodePref.setSummary("Zip Code");
			zipCodePref.setText(zipCode);
			getProviders(zipCode);
		} else {
			zipCodePref.setTitle("Zip Code");
			zipCodePref.setSummary("");
		}
	}
	
	private void setOtherPreference(String otherProvider) {
		// Whitespace-only input such as "  " falls to the else branch. mFreeformProviderName still
		// takes the raw input, and sendRequestUpdateProfile skips a blank name.
		if (StringUtils.isNotBlank(otherProvider) && StringUtils.isNotEmpty(otherProvider)) {
			otherPref.setTitle(otherProvider);
			otherPref.setSummary("Other");
		} else {
			otherPref.setTitle("Other");
			otherPref.setSummary("");
		}
		mFreeformProviderName = otherProvider;
	}



	private void clearDefaultPreferences() {
		SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
		editor.remove("zip_code");
		editor.remove("other");
		editor.remove("list_hd");
		editor.commit();
	}

	private void getProviders(String zip) {
        // A LoadingPreference placeholder fills the category until the response arrives.
        // onApiRequestError does nothing, so on failure the placeholder stays.
        providersCategory.removeAll();
		providersCategory.addPreference(new LoadingPreference(this));

		apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getProvidersURL());
		apiRequest.getParams().put("zipcode", zip);
		ApiDownloadManager.scheduleApiRequest(apiRequest, this, new ApiRequestListener() {

			@Override
			public void onDataAvailable(ResponseWrapper responseWrapper) {
				Providers providers = (Providers) responseWrapper.getData();
				populateProviders(providers);
			}

			@Override
			public void onApiRequestError(List<ResponseError> errors) {
				// Do nothing.
			}

			@Override
			public boolean isListeningForRequest(String url) {
				return false;
			}
			
		});
	}

	private void populateProviders(final Providers providers) {
		// The user is looked up again so the provider matching its primary provider can be
		// pre-checked.
		providersCategory.removeAll();
		UserManager.getUser(this, new UserListener() {
			
			@Override
			public void userUnavailable() {
				
			}
			
			@Override
			public void onUserAvailable(User user) {
				String userProviderId = user.getPrimaryTvProvider();
				
				List<Provider> providerList = providers.getProviders();
				for (Provider provider: providerList) {
					CheckBoxPreference providerPreference = new CheckBoxPreference(TVProviderPreferenceActivity.this);
					providerPreference.setOnPreferenceChangeListener(providerCheckBoxClickListener);
					
					providerPreference.setTitle(provider.getName());
					// The provider id becomes the checkbox key, which the change listener copies
					// into mProviderHeadendId.
					providerPreference.setKey(provider.getProviderId());
					// Pre-check the user's current provider
					if (StringUtils.equals(provider.getProviderId(), userProviderId)){
						checkedProvider = providerPreference;
						providerPreference.setChecked(true);
						
						// For the pre-checked DirecTV entry, the summary reflects whether the user
						// has a DirecTV token: blank gives "not linked", otherwise "linked".
						if (StringUtils.contains(userProviderId, "DITV")) {
							if (StringUtils.isBlank(user.getDirecTvEToken())) {
								providerPreference.setSummaryOn(DIRECTV_NOT_CONNECTED_SUMMARY);
							} else {
								providerPreference.setSummaryOn(DIRECTV_CONNECTED_SUMMARY);
							}
						}
					}
							
					providersCategory.addPreference(providerPreference);
				}		
			}
		});
	}

	/**
	 * Makes the provider checkboxes behave like radio buttons. The clicked box becomes
	 * checkedProvider, every other box is unchecked with its summary cleared, its key is recorded,
	 * and the "other" entry is reset.
	 */
	private Preference.OnPreferenceChangeListener providerCheckBoxClickListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final CheckBoxPreference theCheckbox = (CheckBoxPreference) preference;
			
			checkedProvider = preference;

			for (int i = 0; i < providersCategory.getPreferenceCount(); i++) {
				Preference pref = providersCategory.getPreference(i);
				if (pref instanceof CheckBoxPreference) {
					CheckBoxPreference boxPreference = (CheckBoxPreference) pref;
					if (boxPreference != checkedProvider) {
						boxPreference.setChecked(false);
						boxPreference.setSummaryOn(null);
					}
				}
			}

			 mProviderHeadendId = checkedProvider.getKey();
			 
			 // Clear the 'other' option, if it hasn't already been cleared.
			 setOtherPreference("");
			 
			 // If the provider is DirecTV send it to the sign-in activity
			 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.0 .... mProviderHeadendId = " + mProviderHeadendId);
			 // A blank summaryOn means the box was not the pre-checked DirecTV entry or had its
			 // summary cleared. In that case the user is fetched to set the right summary before
			 // opening sign-in. A box already carrying either marker summary opens sign-in
			 // directly.
			 if(StringUtils.contains(mProviderHeadendId, "DITV")) {
				 
				 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.1");
				 if(StringUtils.isBlank(theCheckbox.getSummaryOn())) {
					 
					 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.2");
					 UserManager.getUser(TVProviderPreferenceActivity.this, new UserListener() {
						 
						@Override
						public void userUnavailable() {

						}
						
						@Override
						public void onUserAvailable(User user) {
							 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.3");
							 if(StringUtils.isBlank(user.getDirecTvEToken())) {
								 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.4");
								 theCheckbox.setSummaryOn(DIRECTV_NOT_CONNECTED_SUMMARY);
							 }
							 else {
								 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.5");
								 theCheckbox.setSummaryOn(DIRECTV_CONNECTED_SUMMARY);
							 }
							 
							 startActivityForResult(new Intent(getApplicationContext(), DirecTVSignInActivity.class), DIRECTV_SIGIN_ACTIVITY_REQUEST_CODE);
						}
					});
				 } else if( ( StringUtils.equals(theCheckbox.getSummaryOn(), DIRECTV_CONNECTED_SUMMARY) ) 
						 ||
					  StringUtils.equals(theCheckbox.getSummaryOn(), DIRECTV_NOT_CONNECTED_SUMMARY) ) {
					 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.6");
					 startActivityForResult(new Intent(getApplicationContext(), DirecTVSignInActivity.class), DIRECTV_SIGIN_ACTIVITY_REQUEST_CODE);
				 } else {
					 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.7");
				 }
				 
				 ViggleLog.d(TAG, "providerCheckBoxClickListener() 1.8");
			 }
			 
			 // The return value decides whether the new state is applied. For an unchecked box,
			 // isChecked is false, so it returns true and the box becomes checked. For a checked
			 // box, it returns false and the box stays checked, so a selection cannot be cleared
			 // by clicking it.
			 if(!theCheckbox.isChecked())
				 return true;
			 
			 return false;
		}

	};
	
	private Preference.OnPreferenceClickListener hdChannelPreferenceAnalytic = new Preference.OnPreferenceClickListener() {
	    @Override
	    public boolean onPreferenceClick(Preference preference) {
	        logEvent("Profile", "MyProfileSettingsServiceProvider.Page", "ClickHDTV", null);

	        return true;
	    }
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		ViggleLog.d(TAG, "onPause() YO YO YO");
		
		// The flag is set when the zip text differs from the loaded zip (for example "10001"
		// edited to "94105") or the selected key differs from the loaded provider. A null
		// snapshot, because the user was never loaded, skips that comparison.
		if ((zipcode != null && zipCodePref != null && !zipcode.equals(zipCodePref.getText())) ||
			(provider != null && !provider.equals(mProviderHeadendId))) {
				ViggleApp.broadcastDataIsDirty = true;
				
		}
		
		logEvent("Profile", "MyProfileSettingsServiceProviderkeyboard.Modal", "ClickBack", null);
		// The update is sent on every pause, whether or not anything changed.
		sendRequestUpdateProfile();
	}

	private void sendRequestUpdateProfile() {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil
				.getUpdateProfileURL());

		// Only one provider parameter is sent, and the headend id takes precedence over the
		// free-form name.
		if (StringUtils.isNotBlank(mProviderHeadendId)) {
			apiRequest.getParams().put("primary_tv_provider", mProviderHeadendId);
		} else if (StringUtils.isNotBlank(mFreeformProviderName)) {
			apiRequest.getParams().put("freeform_tv_provider", mFreeformProviderName);
		}
		
		String useHd = listHDChannels.isChecked() ? "Y" : "N";
		apiRequest.getParams().put("use_hd_channels", useHd);

		// The zipcode parameter is left out when the zip field was never given text.
		if(zipCodePref != null && zipCodePref.getText() != null) {
			apiRequest.getParams().put("zipcode", zipCodePref.getText());
		}
		
		ApiDownloadManager.scheduleApiRequest(apiRequest, new TVProviderPreferenceUpdateApiRequestListener());
	}
	
	/**
	 * Only a valid zip reaches the parent listener and triggers a provider reload. Returning true
	 * for every value means the edited text is still stored when the zip is invalid.
	 */
	private class EvenMoreAwesomePreferenceChangeListener extends AwesomePreferenceChangeListener {
		public EvenMoreAwesomePreferenceChangeListener(String fieldName) {
			super(fieldName);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (GeneralUtils.isZipCodeValid(newValue.toString())) {
				super.onPreferenceChange(preference, newValue);
				getProviders(newValue.toString());
			}
			return true;
		}
	}
	
	/**
	 * A non-blank name unchecks the selected provider and blanks mProviderHeadendId, so the update
	 * request sends the free-form name instead. Blank input only resets the title through
	 * setOtherPreference and leaves the headend id as it was.
	 */
	private class OtherPreferencesChanged extends AwesomePreferenceChangeListener {

		public OtherPreferencesChanged(String fieldName) {
			super(fieldName);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String otherProvider = newValue.toString();
			if (StringUtils.isNotBlank(otherProvider)) {
				super.onPreferenceChange(preference, newValue);
				
				if (checkedProvider != null) {
					((CheckBoxPreference)checkedProvider).setChecked(false);
				}
				
				mFreeformProviderName = otherProvider;
				mProviderHeadendId = ""; // Clear out the provider headend ID
			} else {
				setOtherPreference(otherProvider);
			}
			
			return true;
		}
	}

}
