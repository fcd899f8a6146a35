/*
 * Shows the about screen. It loads the rows from a preference resource, puts the app version in
 * one row's summary and gives every link row the same click listener. That listener turns the
 * clicked row's key into an address and opens it with a view intent. The rate row's store-scheme
 * link falls back to a web store address when no app can handle it. One screen-view event is
 * logged for each creation of the activity.
 */
package com.cydalor.viggle.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.analytics.GoogleAnalyticsPreferenceActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * The About page for the APP_prefs settings
 */
public class AboutActivity extends GoogleAnalyticsPreferenceActivity {
    private static final String TAG = "PreferenceActivity";
    private Preference version;
    private Preference faqs;
    private Preference viggleSite;
    private Preference termsOfUse;
    private Preference privacyPolicy;
    private Preference termsOfLoyaltyProgram;
    private Preference rateViggle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preference);
        // A transparent cache hint keeps the list from filling its background with a solid colour
        // while it scrolls.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        
        // Each key must exist in about_preference: findPreference returns null for a missing key,
        // and the listener calls below would then throw.
        version     = findPreference("pref_version");
        // The version row only shows text and gets no click listener.
        version.setSummary(ViggleApp.appVersionDisplay);
        faqs        = findPreference("pref_faqs");
        viggleSite  = findPreference("pref_viggle_site");
        termsOfUse  = findPreference("pref_terms_of_use");
        privacyPolicy = findPreference("pref_privacy_policy");
        termsOfLoyaltyProgram = findPreference("pref_terms_of_loyalty");
        rateViggle  = findPreference("pref_rate_viggle");
        
        faqs.setOnPreferenceClickListener(preferenceClickListener); 
        viggleSite.setOnPreferenceClickListener(preferenceClickListener);      
        termsOfUse.setOnPreferenceClickListener(preferenceClickListener);      
        privacyPolicy.setOnPreferenceClickListener(preferenceClickListener);      
        termsOfLoyaltyProgram.setOnPreferenceClickListener(preferenceClickListener);      
        rateViggle.setOnPreferenceClickListener(preferenceClickListener);      
        
        // Runs at the end of onCreate, so each creation, including a rebuild after rotation, logs
        // one more view.
        logEvent("Profile", "MyProfileSettingsAbout.Page", "ScreenView", null );
    }

    /**
     * Created as a field initializer, so it already exists when onCreate attaches it to the six
     * link rows.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            String theUrl = null ;
            String eventLabel = null;
            
            // StringUtils.equals accepts a null key; a row without a key matches no branch and
            // opens nothing.
            if ( StringUtils.equals(key, "pref_faqs")) {
                theUrl = "http://support.example/";
                eventLabel = getString(R.string.settings_about_row_faq_txt);                
            } else if ( StringUtils.equals(key, "pref_viggle_site") ) {
                theUrl = "http://www.app.example";                
                eventLabel = getString(R.string.settings_about_row_visit_viggle_txt);                
            } else if ( StringUtils.equals(key, "pref_terms_of_use") ) {
                theUrl = "http://images.app.example/assets/terms/termsofuse.html";                
                eventLabel = getString(R.string.settings_about_row_terms_of_use_txt); 
            } else if ( StringUtils.equals(key, "pref_privacy_policy") ) {
                theUrl = "http://images.app.example/assets/terms/privacypolicy.html";                
                eventLabel = getString(R.string.settings_about_row_privacy_policy_txt);                 
            } else if ( StringUtils.equals(key, "pref_terms_of_loyalty") ) {
                theUrl = "http://images.app.example/assets/terms/rewardsprogramterms.html";                
                eventLabel = getString(R.string.settings_about_row_terms_of_loyalty_txt);                
            } else if ( StringUtils.equals( key, "pref_rate_viggle" ) ) {
                // Only this row uses the market: scheme, and it is the only address the catch
                // below rewrites in a meaningful way.
                theUrl = "market://details?id=com.cydalor.viggle"; 
            }
            
            // An unmatched key leaves theUrl null, so isNotBlank fails and no activity is started.
            if ( StringUtils.isNotBlank(theUrl)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
                // ActivityNotFoundException means no installed app accepts the intent. The prefix
                // swap keeps the details?id= part and changes only the scheme and host; for the
                // http rows the retry carries the same address.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the rate row's market: link, the store page opens on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl.replace("market://", "https://play.google.com/store/apps/"))));
                }
            }
            
            // Returning true marks the click as handled, so the preference does not go on to its
            // own default click handling.
            return true;
        }
    };
}
