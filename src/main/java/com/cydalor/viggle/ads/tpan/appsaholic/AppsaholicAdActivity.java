package com.cydalor.viggle.ads.tpan.appsaholic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydalor.viggle.ads.AdActivity;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.util.PerkLogger;

/**
 * Screen that TPANAdController opens to play an Appsaholic ad, with the "ad_model" and "ad_unit"
 * extras. The result goes back through AdActivity.onAdFinished.
 *
 * This build carries no Appsaholic SDK to play the ad with, so the ad is reported as failed and
 * not completed, and the screen closes.
 */
public class AppsaholicAdActivity extends AdActivity {

    private static final String LOG_TAG = AppsaholicAdActivity.class.getSimpleName();

    private AdModel mAd = null;

    private AdUnit mAdUnit = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        setContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (!processLaunchingIntent()) {
            return;
        }

        if (!AppsaholicSDKInterface.INSTANCE.isInitialized()) {
            PerkLogger.logError(LOG_TAG, "Appsaholic is not initialized when its ad is played.");
        }
        ViggleLog.e(LOG_TAG, "No Appsaholic ad can be played in this build for ad unit " + mAdUnit);
        onAdFinished(mAdUnit, mAd, true, false);
        finish();
    }

    /**
     * Reads the ad and the ad unit. A missing one reports the ad as failed and closes the screen.
     */
    private boolean processLaunchingIntent() {
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();

        if (extras == null) {
            PerkLogger.logError(LOG_TAG, "Received invalid extras in launching intent");
            onAdFinished(null, null, true, false);
            finish();
            return false;
        }

        mAd = extras.getParcelable("ad_model");
        mAdUnit = (AdUnit) extras.getSerializable("ad_unit");

        if (mAd == null || mAdUnit == null) {
            PerkLogger.logError(LOG_TAG, "Received invalid ad or ad unit in launching intent");
            onAdFinished(mAdUnit, mAd, true, false);
            finish();
            return false;
        }
        return true;
    }
}
