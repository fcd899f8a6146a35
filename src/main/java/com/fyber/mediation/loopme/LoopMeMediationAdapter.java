/*
 * Starts the LoopMe integration and hands its interstitial and rewarded video sub-adapters to the
 * mediation layer. startAdapter refuses to start below Android 5.0 or when the LoopMe SDK classes
 * cannot be loaded. Otherwise it always builds the interstitial adapter, builds the rewarded video
 * adapter only when its app key is present, and then forwards the configured GDPR consent. The
 * getters return these instances and yield null until a start has succeeded. parentActivity must
 * be set before setGdprConsent runs, because consent is ignored while it is null.
 */
package com.fyber.mediation.loopme;

import android.app.Activity;
import android.os.Build;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.loopme.interstitial.LoopMeInterstitialMediationAdapter;
import com.fyber.mediation.loopme.rv.LoopMeRewardedVideoMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.loopme.LoopMeSdk;

import java.util.Map;

@AdapterDefinition(apiVersion = 5, name = "Loopme",
        sdkFeatures = { "banners", "blended"},
        version = "6.1.5-r1")
public class LoopMeMediationAdapter extends MediationAdapter {

    private static final String TAG = LoopMeMediationAdapter.class.getSimpleName();

    // Both sub-adapters are null until startAdapter gets past its checks; rewardedVideoAdapter
    // also stays null when `loopme.rv.appkey` is empty.
    private LoopMeInterstitialMediationAdapter interstitialAdapter;
    private LoopMeRewardedVideoMediationAdapter rewardedVideoAdapter;
    // Activity passed to the LoopMe SDK when consent is set.
    private Activity parentActivity;

    public LoopMeMediationAdapter() {
        super();
    }

    @Override
    public boolean startAdapter(Activity mainActivity, Map<String, Object> configuration) {
        FyberLogger.i(TAG, "Starting mediation adapter LoopMe " + getVersion());
        // Returning false here creates no sub-adapter, so every getter below keeps returning null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            FyberLogger.d(TAG, "LoopMe SDK requires Android Version 5.0 or higher.\nThe mediation adapter will not be started");
            return false;
        }
        try {
            // Reflection probe: if the LoopMe interstitial class is not on the classpath, the
            // adapter stops before any LoopMe type is used.
            Class.forName("com.loopme.LoopMeInterstitial");
        } catch (ClassNotFoundException e) {
            FyberLogger.e(TAG, String.format("Adapter for LoopMe is incomplete. " +
                    "Did you enable transitive dependencies like this:\n" +
                    "compile('com.fyber.mediation:loopme:%s@aar') " +
                    "{ transitive = true }\nin your 'build.gradle'?", getVersion()));

            return false;
        }
        // Assigned before setGdprConsent at the end of this method, which does nothing while this
        // is null.
        parentActivity = mainActivity;
        // The interstitial adapter is created even when this key is null or empty, because it can
        // take a placement id from context data instead.
        String int_appKey = getConfiguration(configuration, "loopme.int.appkey", String.class);
        interstitialAdapter = new LoopMeInterstitialMediationAdapter(this, mainActivity, int_appKey);

        String rv_appKey = getConfiguration(configuration, "loopme.rv.appkey", String.class);
        if(StringUtils.notNullNorEmpty(rv_appKey))
            rewardedVideoAdapter = new LoopMeRewardedVideoMediationAdapter(this, mainActivity, rv_appKey);
        else
            FyberLogger.w(TAG, "The `loopme.rv.appkey` parameter is missing. The rewarded video adapter won’t start");

        // A missing `gdpr_consent` value defaults to -1, which setGdprConsent treats as "leave
        // consent unchanged".
        int consent = getConfiguration(configuration, "gdpr_consent", -1, Integer.class);
        setGdprConsent(consent);
        return true;
    }

    @Override
    public RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        // Null when the rewarded video key was missing or the start failed.
        return rewardedVideoAdapter;
    }

    @Override
    public InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        return interstitialAdapter;
    }

    @Override
    protected void setGdprConsent(int consent) {
        if(parentActivity!=null) {
            // Consent 0 maps to false and 1 maps to true; any other value, such as the -1 default,
            // makes no SDK call.
            switch (consent) {
                case 0:
                    LoopMeSdk.setGdprConsent(parentActivity, false);
                    break;
                case 1:
                    LoopMeSdk.setGdprConsent(parentActivity, true);
                    break;
                default:
            }
        }
    }

    @Override
    public String getVersion() {
        // Same string as the version in the @AdapterDefinition annotation.
        return "6.1.5-r1";
    }

    @Override
    public String getName() {
        return "Loopme";
    }

    @Override
    public BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        // Banners are not served through this adapter.
        return null;
    }
}
