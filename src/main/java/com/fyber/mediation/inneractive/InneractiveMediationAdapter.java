/*
 * Starts the mediation adapter for the ad SDK and hands out its interstitial and banner
 * sub-adapters. startAdapter checks that at least one of the interstitial or banner app IDs is
 * configured and keeps the config map. It then posts SDK initialization and sub-adapter creation
 * to the main thread, so the getters return null until that posted task has run. Both sub-adapters
 * receive the same config map and call back into getInneractiveUserConfig to build targeting
 * parameters for each ad request. Rewarded video is not offered.
 */
package com.fyber.mediation.inneractive;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.inneractive.banner.InneractiveBannerMediationAdapter;
import com.fyber.mediation.inneractive.interstitial.InneractiveInterstitialMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;

import java.util.Map;

@AdapterDefinition(
        apiVersion = 5,
        version = "6.5.6-r1",
        name = "Inneractive",
        sdkFeatures = {
                "banners",
                "blended"
        }
)
public class InneractiveMediationAdapter extends MediationAdapter {
    private static final String TAG = "InneractiveMediationAdapter";
    private InneractiveInterstitialMediationAdapter mInterstitialMediationAdapter;
    private InneractiveBannerMediationAdapter mBannerMediationAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Config map saved by startAdapter and read later by getInneractiveUserConfig, so building
    // user parameters depends on startAdapter having run first.
    private Map<String, Object> configs;


    @Override
    public boolean startAdapter(Activity activity, Map<String, Object> configs) {
        FyberLogger.i(TAG, "Starting mediation adapter Inneractive 6.5.6-r1");
        this.configs = configs;
        final String intAppId = getConfiguration(configs, "intAppId", String.class);
        final String banAppId = getConfiguration(configs, "bannerAppId", String.class);
        final Map<String, Object> adapterConfigs = configs;

        // At least one ID is needed to start. If only bannerAppId is set, only the banner
        // sub-adapter is created below. With neither ID, the method returns false without posting
        // anything.
        if (StringUtils.nullOrEmpty(intAppId) && StringUtils.nullOrEmpty(banAppId)) {
            final String warnMessage = "No application IDs found. At least one application ID is required. Adapter won't start.";
            FyberLogger.w(TAG, warnMessage);
            return false;
        }

        // SDK setup runs on the main looper, and true is returned without waiting for it to
        // finish.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InneractiveAdManager.initialize(activity);

                // Each sub-adapter exists only when its own app ID is non-empty; the other getter
                // keeps returning null.
                if (StringUtils.notNullNorEmpty(intAppId)) {
                    mInterstitialMediationAdapter = new InneractiveInterstitialMediationAdapter(InneractiveMediationAdapter.this, adapterConfigs);
                }

                if (StringUtils.notNullNorEmpty(banAppId)) {
                    mBannerMediationAdapter = new InneractiveBannerMediationAdapter(InneractiveMediationAdapter.this, adapterConfigs);
                }

                // A version other than 6.5.6 only produces a warning; setup has already completed
                // either way.
                if (!(InneractiveAdManager.getVersion().equals("6.5.6"))){
                    String warnMessage = "Non-certified Inneractive SDK detected. \n" +
                                        "You are using Inneractive SDK: " +InneractiveAdManager.getVersion() + ". Latest certified Inneractive SDK: 6.5.6." +
                                        "\nUnexpected behaviour might occur. Using certified Inneractive SDK is recommended.";
                    FyberLogger.w(TAG, warnMessage);
                }

            }
        });
        return true;
    }

    @Override
    protected void setGdprConsent(int consentStatus) {
        // Maps the framework's consent value onto the SDK: 0 means no consent and 1 means consent.
        // Any other value leaves the SDK setting untouched and only logs.
        switch (consentStatus) {
            case 0:
                InneractiveAdManager.setGdprConsent(false);
                break;
            case 1:
                InneractiveAdManager.setGdprConsent(true);
                break;
            default:
                FyberLogger.i(TAG, "No GDPR consent was found. Only contextual ads will be shown.");
                break;
        }
    }

    /**
     * @return the version of the Adapter concatenated with the version of the SDK.
     */
    @Override
    public String getVersion() {
        return "6.5.6-r1;" + InneractiveAdManager.getVersion();
    }

    @Override
    public String getName() {
        return "Inneractive";
    }

    @Override
    public InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        return mInterstitialMediationAdapter;
    }

    @Override
    public RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        // Rewarded video is not supported, so the framework always receives null here.
        return null;
    }

    @Override
    public InneractiveBannerMediationAdapter getBannerMediationAdapter() {
        return mBannerMediationAdapter;
    }

    public InneractiveUserConfig getInneractiveUserConfig() {
        // A fresh config is built on each call. Only values that pass the checks below are copied;
        // missing or rejected values are left unset.
        InneractiveUserConfig config = new InneractiveUserConfig();

        int age = getConfiguration(configs, "age", 0, Integer.class);
        String zipCode = getConfiguration(configs, "zipCode", String.class);
        InneractiveUserConfig.Gender gender = getConfiguration(configs, "gender", InneractiveUserConfig.Gender.class);

        // Age defaults to 0 when absent and is accepted only from 1 to 119. For example, 35 is
        // set, while 0 or 150 is skipped.
        if (age > 0 && age < 120) {
            config.setAge(age);
        }

        if (StringUtils.notNullNorEmpty(zipCode)) {
            config.setZipCode(zipCode);
        }

        // The gender value must already be stored in the map as the SDK's Gender type to be read
        // here.
        if (gender != null) {
            config.setGender(gender);
        }

        return config;
    }
}
