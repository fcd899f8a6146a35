/*
 * A developer screen for building a list of custom ad overrides, each pairing an ad unit with an
 * ad type. The list is read from the CUSTOM_ADS_1_JSON preference in onStart and kept in the
 * adapter while the screen is visible. onStop writes it back as JSON and then clears
 * AdController's ad loaders. onClick maps the two spinner positions to enum values by index, so
 * the order of the ads_units_array and ads_types_array resources must match the switch cases. A
 * separate button opens the Fyber integration test suite.
 */
package com.cydalor.viggle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.CustomAdsAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdType;
import com.cydalor.viggle.ads.AdType.TPANType;
import com.cydalor.viggle.ads.AdType.VAPPType;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.controller.PreferencesController.StringPreferences;
import com.cydalor.viggle.model.CustomAdSettings;
import com.cydalor.viggle.model.CustomAdSettings.CustomAd;
import com.cydalor.viggle.util.ViggleLog;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DeveloperOptionsAdActivity  extends  ViggleBaseActivity implements OnClickListener{

    private CustomAdsAdapter mCustomAdsAdapter = null;
    private Spinner mAdUnitSpinner = null;
    private Spinner mAdTypeSpinner = null;
    /**
     * Set in onStart, which Android always calls before onStop, so onStop always has a settings
     * object to write into.
     */
    private CustomAdSettings mCustomAdSettings = null;

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options_ads);

        ListView customAdsListView = (ListView) findViewById(R.id.custom_ads_list);
        mAdUnitSpinner = (Spinner)findViewById(R.id.ad_unit_list);
        mAdTypeSpinner = (Spinner)findViewById(R.id.ad_type_list);
        Button addCustomAdsBtn = (Button)findViewById(R.id.btn_add_custom_ad_settings);

        mCustomAdsAdapter = new CustomAdsAdapter();
        customAdsListView.setAdapter(mCustomAdsAdapter);

        ArrayAdapter<CharSequence> adUnitsAdapter = ArrayAdapter.createFromResource(this, R.array.ads_units_array, android.R.layout.simple_spinner_item);
        mAdUnitSpinner.setAdapter(adUnitsAdapter);
        ArrayAdapter<CharSequence> adTypesAdapter = ArrayAdapter.createFromResource(this, R.array.ads_types_array, android.R.layout.simple_spinner_item);
        mAdTypeSpinner.setAdapter(adTypesAdapter);

        addCustomAdsBtn.setOnClickListener(this);

        // open Fyber test suite
        View fyberTestSuiteBtn = findViewById(R.id.showFyberTestSuiteBtn);
        fyberTestSuiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegrationAnalyzer.showTestSuite(DeveloperOptionsAdActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read saved custom ads settings from storage
        final String savedCustomAdsSettings = StringPreferences.CUSTOM_ADS_1_JSON.getValue(this);
        ViggleLog.d("DeveloperOptionsAdActivity", "Saved custom ads settings:" + savedCustomAdsSettings);
        // No saved JSON gives an empty settings object. Otherwise Gson rebuilds the settings from
        // the stored string.
        if (TextUtils.isEmpty(savedCustomAdsSettings)) {
            mCustomAdSettings = new CustomAdSettings();
        } else {
            // Parse custom ads settings JSON
            Gson gson = new Gson();
            mCustomAdSettings = gson.fromJson(savedCustomAdsSettings, CustomAdSettings.class);
        }
        // Update ads list
        ArrayList<CustomAd> customAdArrayList = mCustomAdSettings.getCustomAds();
        // A settings object with no list gets an empty one, so the adapter never holds null.
        if (customAdArrayList == null) {
            customAdArrayList = new ArrayList<>();
        }

        mCustomAdsAdapter.setCustomAds(customAdArrayList);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Update ads list
        ArrayList<CustomAd> customAdArrayList = mCustomAdsAdapter.getCustomAds();
        // The adapter's current list, including the rows added in this visit, replaces the stored
        // list before it is saved.
        mCustomAdSettings.setCustomAds(customAdArrayList);

        // Save custom ads settings to storage
        Gson gson = new Gson();
        String jsonStr = gson.toJson(mCustomAdSettings);
        StringPreferences.CUSTOM_ADS_1_JSON.setValue(this, jsonStr);
        ViggleLog.d("DeveloperOptionsAdActivity", "custom ads settings saved:" + jsonStr);
        // The loaders are cleared only after the new JSON has been stored.
        AdController.INSTANCE.clearAdLoaders();
    }

    @Override
    public void onClick(View v) {

        AdUnit adUnit = null;
        // Positions 0 to 23 map to units. A position outside that range, including -1 when nothing
        // is selected, leaves adUnit null.
        switch (mAdUnitSpinner.getSelectedItemPosition()){

            case 0: adUnit = AdUnit.CAROUSEL_SLOT_1; break;
            case 1: adUnit = AdUnit.CAROUSEL_SLOT_2; break;
            case 2: adUnit = AdUnit.CAROUSEL_SLOT_3; break;
            case 3: adUnit = AdUnit.CAROUSEL_SLOT_4; break;
            case 4: adUnit = AdUnit.SHOW_PAGE_SLIDER; break;
            case 5: adUnit = AdUnit.SHOW_PAGE_CUSTOM_LINK_PRE_ROLL; break;
            case 6: adUnit = AdUnit.SHOW_PAGE_PROGRESS_BAR; break;
            case 7: adUnit = AdUnit.TV_MATCH_PREROLL; break;
            case 8: adUnit = AdUnit.TV_MATCH_STATIC; break;
            case 9: adUnit = AdUnit.VIGGLE_LIVE; break;
            case 10: adUnit = AdUnit.VIGGLE_LIVE_PREROLL; break;
            case 11: adUnit = AdUnit.VIGGLE_FOOTBALL_SLIDER; break;
            case 12: adUnit = AdUnit.VIGGLE_FOOTBALL_INTERSTITIAL; break;
            case 13: adUnit = AdUnit.MY_GUY_PLAY_FEED_SLIDER; break;
            case 14: adUnit = AdUnit.MY_GUY_SCORING_INTERSTITIAL; break;
            case 15: adUnit = AdUnit.MY_GUY_TIMEOUT_PREROLL; break;
            case 16: adUnit = AdUnit.MY_GUY_EOQ_PREROLL; break;
            case 17: adUnit = AdUnit.REALITY_GAME_SLIDER; break;
            case 18: adUnit = AdUnit.REALITY_GAME_INTERSTITIAL; break;
            case 19: adUnit = AdUnit.REALITY_GAME_PREROLL; break;
            case 20: adUnit = AdUnit.GAME_TILE_PRE_ROLL; break;
            case 21: adUnit = AdUnit.LEADERBOARD_HUB_PRE_ROLL; break;
            case 22: adUnit = AdUnit.LEADERBOARD_SLIDER; break;
            case 23: adUnit = AdUnit.OFFER_WALL_REWARDED_VIDEO; break;


        }

        AdType adType = null;
        TPANType tpanType = null;
        VAPPType vappType = null;

        // TPAN rows also set a TPAN subtype and VAPP rows a VAPP subtype. Every other type leaves
        // both subtypes null. For example, unit position 4 with type position 2 gives
        // SHOW_PAGE_SLIDER, TPAN, FYBER_INT and no VAPP type.
        switch (mAdTypeSpinner.getSelectedItemPosition()){

            case 0: adType = AdType.TPAN; tpanType = TPANType.APPSAHOLIC; break;
            case 1: adType = AdType.TPAN; tpanType = TPANType.FYBER; break;
            case 2: adType = AdType.TPAN; tpanType = TPANType.FYBER_INT; break;
            case 3: adType = AdType.TPAN; tpanType = TPANType.FYBER_BANNER; break;
            case 4: adType = AdType.VIDEO; break;
            case 5: adType = AdType.VAPP; vappType = VAPPType.VIDEO; break;
            case 6: adType = AdType.VAPP; vappType = VAPPType.HTML; break;
            case 7: adType = AdType.HTML; break;
            case 8: adType = AdType.VAST; break;
            case 9: adType = AdType.NIELSEN; break;
            case 10: adType = AdType.CPI; break;
        }

        // A row is added only when both spinners map to a value, so an out-of-range position adds
        // nothing.
        if(adUnit!=null && adType!=null) {
            CustomAd customAdSettings = new CustomAd(adUnit, adType, tpanType, vappType);
            ViggleLog.d("DeveloperOptionsAdActivity", "Custom ad setting that will be added:" +customAdSettings.toString());

            mCustomAdsAdapter.addCustomAd(customAdSettings);
        }
    }
}
