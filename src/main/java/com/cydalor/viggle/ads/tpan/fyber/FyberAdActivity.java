/*
 * Hosts a Fyber ad on a full-screen black FrameLayout and reports how it ended. onCreate reads the
 * ad model and ad unit from the launching intent's extras, except for the offer wall. On the first
 * onResume it starts the Fyber intent that FyberSDKInterface returns for the subclass's ad type,
 * using the subclass's request code. onActivityResult passes only a result with that same code to
 * processResult. Every failure path reports a failed, unclicked ad through onAdFinished and then
 * finishes.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cydalor.viggle.ads.AdActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.util.ViggleLog;

public abstract class FyberAdActivity extends AdActivity {

    private static final String LOG_TAG = FyberAdActivity.class.getSimpleName();

    /**
     * Filled from the "ad_model" extra; left null for the offer wall because
     * processLaunchingIntent returns before reading extras for that type.
     */
    protected AdModel mAd = null;

    protected AdUnit mAdUnit = null;

    /**
     * Set before the ad starts, so later resumes, such as returning from the Fyber activity, never
     * start the ad a second time.
     */
    private boolean mAdLaunched = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setBackgroundColor(Color.BLACK);
        setContentView(frameLayout, layoutParams);

        processLaunchingIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first resume only, so returning from the ad does not ask for the intent again.
        if (!mAdLaunched) {
            mAdLaunched = true;
            playAdFromIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so a subclass only sees the outcome of
        // the ad it started.
        if (requestCode == getRequestCode()) {
            processResult(resultCode, data);
        }
    }

    /**
     * Starts the Fyber ad intent held for this ad type, or finishes with a failure if there is none.
     */
    private void playAdFromIntent() {
        FyberAdType adType = getAdType();
        Intent adIntent = FyberSDKInterface.INSTANCE.getAdIntent(adType);

        if (adIntent != null) {
            // Interstitial and rewarded video return true here and the offer wall returns false,
            // so the offer wall never sends AD_STARTED.
            if (shouldUpdateAdState()) {
                AdController.INSTANCE.updateAdState(this, mAdUnit, mAd, AdModel.AdState.AD_STARTED);
            }

            startActivityForResult(adIntent, getRequestCode());
        } else {
            ViggleLog.e(LOG_TAG, "We don't have valid intent for Fyber Ad");
            // Failure is true and clicked is false, which is the same outcome a failed launching
            // intent reports.
            onAdFinished(mAdUnit, mAd, true, false);

            finish();
        }
    }

    /**
     * Extracts the Ad Model and Ad unit details from launching intent
     */
    private void processLaunchingIntent() {
        FyberAdType adType = getAdType();

        // The offer wall is launched without ad extras, so none are required and none are checked.
        if (FyberAdType.OFFER_WALL == adType) {
            return;
        }

        Intent intent = getIntent();

        if (intent == null) {
            ViggleLog.logError(LOG_TAG, "Received invalid launching intent");
            // Nothing has been read yet, so both the ad unit and the ad are passed as null.
            onAdFinished(null, null, true, false);

            finish();

            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            ViggleLog.logError(LOG_TAG, "Received invalid extras in launching intent");
            onAdFinished(null, null, true, false);

            finish();
            return;
        }

        mAd = extras.getParcelable("ad_model");

        if (mAd == null) {
            ViggleLog.logError(LOG_TAG, "Received invalid ad in launching intent");
            onAdFinished(null, null, true, false);

            finish();
            return;
        }

        mAdUnit = (AdUnit) extras.getSerializable("ad_unit");

        if (mAdUnit == null) {
            ViggleLog.logError(LOG_TAG, "Received invalid ad unit in launching intent");
            // The ad model was already read, so it is still reported even though the ad unit is
            // missing.
            onAdFinished(null, mAd, true, false);

            finish();
        }
    }

    /**
     * Decides whether playAdFromIntent reports AD_STARTED to AdController before launching.
     */
    protected abstract boolean shouldUpdateAdState();

    /**
     * Must differ between subclasses, because onActivityResult only routes results whose code
     * matches this value.
     */
    protected abstract int getRequestCode();

    /**
     * Selects which stored Fyber intent is played and whether the launching intent's extras are
     * read.
     */
    protected abstract FyberAdType getAdType();

    /**
     * Called when the Fyber activity finishes running.
     * This is invoked from a main thread
     *
     * @param resultCode the result code
     * @param data       the intent
     */
    protected abstract void processResult(int resultCode, Intent data);

}
