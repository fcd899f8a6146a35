package com.cydalor.viggle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.vapp.VAPPGameType;
import com.cydalor.viggle.view.VAPPWebView;

/**
 * Container for web pages, VApp games and HTML/VApp ads, all shown in a {@link VAPPWebView}.
 * Extras read from the launching intent:
 * <ul>
 * <li>"page_url", "page_title": the page to load and the toolbar title;</li>
 * <li>"is_vapp", "vapp_level", "vapp_game_type", "tms_id", "show_details": a VApp page, its level,
 * the game it is and the show it belongs to;</li>
 * <li>"ad_model", "ad_unit": an ad to play instead of a page. The result for AdController is set
 * with the same keys as ads.AdActivity uses;</li>
 * <li>"no_link_out": links are not handed to the browser or other apps;</li>
 * <li>"no_viggle_action_items": the default action bar menu is left out;</li>
 * <li>"is_agreement_page": the page is an agreement, so the agreement dialog is not shown over it.</li>
 * </ul>
 */
public class ViggleWebViewActivity extends ViggleBaseActivity implements VAPPWebView.ActivityCallback {

    private static final String LOG_TAG = "ViggleWebViewActivity";

    // 1024: ad ended without error, 2048: ad error, as ads.AdActivity sets them and
    // AdController.onActivityResult reads them; completion travels in "ad_completed".
    private static final int RESULT_AD_ERROR = 2048;
    private static final int RESULT_AD_NO_ERROR = 1024;

    private VAPPWebView mVAPPWebView = null;
    private ProgressBar mPageProgressBar = null;

    private AdModel mAd = null;
    private AdUnit mAdUnit = null;
    private boolean mIsAdFinishReported = false;

    private boolean mIsAgreementPage = false;
    private boolean mHasNoViggleActionItems = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        mAd = intent.getParcelableExtra("ad_model");
        mAdUnit = (AdUnit) intent.getSerializableExtra("ad_unit");
        mIsAgreementPage = intent.getBooleanExtra("is_agreement_page", false);
        mHasNoViggleActionItems = intent.getBooleanExtra("no_viggle_action_items", false);

        // Read above, because shouldShowToolbar() is asked from within setContentView.
        setContentView(R.layout.activity_viggle_web_view);

        mVAPPWebView = (VAPPWebView) findViewById(R.id.vapp_web_view);
        mPageProgressBar = (ProgressBar) findViewById(R.id.page_progress_bar);

        final String pageTitle = intent.getStringExtra("page_title");
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }

        mVAPPWebView.setIsVapp(intent.getBooleanExtra("is_vapp", false));
        if (intent.hasExtra("vapp_level")) {
            mVAPPWebView.setVAppLevel(intent.getIntExtra("vapp_level", 0));
        }
        mVAPPWebView.setLinkOutAllowed(!intent.getBooleanExtra("no_link_out", false));

        final Show showDetails = (Show) intent.getSerializableExtra("show_details");
        if (showDetails != null) {
            mVAPPWebView.setVAPPRelatedShowDetails(showDetails);
        } else {
            mVAPPWebView.setVAppRelatedShowTMSId(intent.getStringExtra("tms_id"));
        }

        mVAPPWebView.setActivityCallback(this);
        mVAPPWebView.prepareWebView();

        if (mAd != null) {
            // Until the ad reports its end, leaving counts as not completed.
            setAdResult(false, false, true);
            mVAPPWebView.loadAd(mAdUnit, mAd);
            return;
        }

        final String pageUrl = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(pageUrl)) {
            ViggleLog.logError(LOG_TAG, "Neither a page URL nor an ad is passed while opening the activity.");
            finish();
            return;
        }

        final VAPPGameType gameType = (VAPPGameType) intent.getSerializableExtra("vapp_game_type");
        if (gameType != null) {
            mVAPPWebView.loadGame(gameType, pageUrl);
        } else {
            mVAPPWebView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVAPPWebView.onResume();
    }

    @Override
    protected void onPause() {
        mVAPPWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mVAPPWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mVAPPWebView.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * A page opened over the web view is closed first; then the page may handle the key itself;
     * otherwise the screen is left (an unfinished ad is reported as not completed).
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        if (mVAPPWebView.isWebPageHandlingBackPressEvent()) {
            return;
        }

        finishActivity(true);
    }

    @Override
    protected boolean shouldShowToolbar() {
        return mAd == null;
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        return mAd == null && !mHasNoViggleActionItems;
    }

    @Override
    protected boolean shouldShowAgreementDialog() {
        return mAd == null && !mIsAgreementPage;
    }

    @Override
    protected boolean shouldShowNotifications() {
        return mAd == null;
    }

    /*
     * VAPPWebView.ActivityCallback
     */

    /**
     * The progress comes in the range 0 to 10000; the bar hides once the page is fully loaded.
     */
    @Override
    public void setActivityProgress(final int progress) {
        mPageProgressBar.setProgress(progress);
        mPageProgressBar.setVisibility(progress < mPageProgressBar.getMax() ? View.VISIBLE : View.GONE);
    }

    /**
     * The page has already updated the ad state, so AdController is asked not to update it again.
     * Later completions from the page are skipped.
     */
    @Override
    public void onAdFinished(final AdUnit adUnit, final AdModel ad, final boolean isCompleted, final boolean hasError) {
        if (hasError) {
            ViggleLog.logError(LOG_TAG, "Ad has finished with an error.");
        }
        mAdUnit = adUnit;
        mAd = ad;
        mIsAdFinishReported = true;
        mVAPPWebView.setShouldSkipFireCompletionForAd(true);
        setAdResult(isCompleted, hasError, false);
    }

    /**
     * An ad whose end the page has not reported is returned as not completed; with fireCompletion
     * AdController also records it as cancelled.
     */
    @Override
    public void finishActivity(final boolean fireCompletion) {
        if (mAd != null && !mIsAdFinishReported) {
            setAdResult(false, false, fireCompletion);
        }
        finish();
    }

    @Override
    public Activity getVAPPWebViewActivity() {
        return isActivityDestroyed() ? null : this;
    }

    /**
     * The keys are the ones AdController.onActivityResult reads.
     */
    private void setAdResult(final boolean isCompleted, final boolean hasError, final boolean shouldUpdateFinishedState) {
        final Intent result = new Intent();
        result.putExtra("ad_model", mAd);
        result.putExtra("ad_unit", mAdUnit);
        result.putExtra("ad_completed", isCompleted);
        result.putExtra("should_update_ad_finished_state", shouldUpdateFinishedState);
        setResult(hasError ? RESULT_AD_ERROR : RESULT_AD_NO_ERROR, result);
    }
}
