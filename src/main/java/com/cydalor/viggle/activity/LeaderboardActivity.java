package com.cydalor.viggle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.LeaderboardFansAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.controller.leaderboard.LeaderboardController;
import com.cydalor.viggle.model.perk.leaderboard.Fan;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.SliderAdView;
import com.cydalor.viggle.view.ViggleImageViewLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one leaderboard: a list header with image, title, description and slider ad, then the
 * fans. The leaderboard id comes from the launching intent, and the activity finishes without it.
 */
public class LeaderboardActivity extends ViggleBaseActivity implements LeaderboardController.OnLeaderboardDetailsAvailableListener,
                                                                            ErrorLoadingPageView.OnRefreshClickListener {

    private static final String LOG_TAG = "LeaderboardActivity";

    private ListView mLeaderboardView = null;
    private ViggleImageViewLayout mLeaderboardShowImageView = null;
    private SelectableFontTextView mLeaderboardShowTitleView = null;
    private TextView mLeaderboardDescriptionView = null;
    private SliderAdView mSliderAdView = null;
    private ErrorLoadingPageView mErrorLoadingPageView = null;
    private ProgressBar mLoadingIndicator = null;

    private String mLeaderboardId = null;

    private LeaderboardFansAdapter mLeaderboardFanAdapter = null;

    /**
     * Set in onActivityResult, which Android runs before onResume, so that returning from an ad
     * activity does not trigger another slider ad request.
     */
    private boolean mIsActivityResumedForFinishingAdActivity = false;
    /**
     * Becomes true only once fans were handed to the adapter. Until then onResume requests no ad;
     * the first request comes from onLeaderboardDetailsAvailable.
     */
    private boolean mIsLeaderboardDataLoaded = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        mLeaderboardView = (ListView) findViewById(R.id.leaderboard_activity_lv_fans_list);
        mErrorLoadingPageView = (ErrorLoadingPageView) findViewById(R.id.leaderboard_activity_ev_error_page);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);

        mErrorLoadingPageView.setOnRefreshClickedListener(this);

        // Runs before setAdapter because older Android versions reject header views added after
        // the adapter is set.
        inflateHeader();

        mLeaderboardFanAdapter = new LeaderboardFansAdapter();
        mLeaderboardView.setAdapter(mLeaderboardFanAdapter);

        processIntent(getIntent());

        // A missing or empty id ends the activity here, and the return skips the fetch.
        if (TextUtils.isEmpty(mLeaderboardId)) {
            ViggleLog.logError(LOG_TAG, "Leaderboard ID is not passed while opening the activity.");
            Toast.makeText(this, R.string.sorry_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The result arrives through onLeaderboardDetailsAvailable or
        // onLeaderboardDetailsFetchError.
        LeaderboardController.INSTANCE.getLeaderboardDetails(this, mLeaderboardId, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from an ad only clears the flag. Any other resume after data loaded swaps in
        // a freshly requested slider ad.
        if (mIsActivityResumedForFinishingAdActivity) {
            mIsActivityResumedForFinishingAdActivity = false;
        } else if (mIsLeaderboardDataLoaded) {
            mSliderAdView.setVisibility(View.GONE);
            requestSliderAd();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for request code 5000 go to the ad controller, and all others go to the base
        // class.
        if (requestCode == 5000) {
            mIsActivityResumedForFinishingAdActivity = true;
            AdController.INSTANCE.onActivityResult(this, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLeaderboardDetailsAvailable(final Leaderboard leaderboard) {
        mLoadingIndicator.setVisibility(View.GONE);
        mLeaderboardView.setVisibility(View.VISIBLE);
        updateLeaderboardDetails(leaderboard);
        requestSliderAd();
    }

    /**
     * Each error type gets its own message and action text. Types not listed fall back to the
     * generic sorry text.
     */
    @Override
    public void onLeaderboardDetailsFetchError(final LeaderboardController.ErrorType errorType) {
        mLoadingIndicator.setVisibility(View.GONE);
        mErrorLoadingPageView.setVisibility(View.VISIBLE);
        switch (errorType) {
            case ERROR_NO_INTERNET:
                mErrorLoadingPageView.setDescription(R.string.network_message);
                mErrorLoadingPageView.setActionDescription(R.string.refresh_page);
                break;
            case ERROR_HTTP:
                mErrorLoadingPageView.setDescription(R.string.http_message);
                mErrorLoadingPageView.setActionDescription(R.string.try_again);
                break;
            default:
                mErrorLoadingPageView.setDescription(R.string.sorry_message);
                mErrorLoadingPageView.setActionDescription(R.string.go_back);
                break;
        }
    }

    @Override
    public void onRefreshClicked() {
        mErrorLoadingPageView.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // Retries with the same id and the same callbacks as onCreate.
        LeaderboardController.INSTANCE.getLeaderboardDetails(this, mLeaderboardId, this);
    }

    private void inflateHeader() {
        // The list is passed as parent only for layout params. The view is not attached, because a
        // ListView accepts it only through addHeaderView.
        final View header = LayoutInflater.from(this).inflate(R.layout.leaderboard_header_view, mLeaderboardView, false);

        mLeaderboardShowImageView = (ViggleImageViewLayout) header.findViewById(R.id.header_iv_leaderboard_show_image);
        mLeaderboardShowTitleView = (SelectableFontTextView) header.findViewById(R.id.header_ftv_leaderboard_show_title);
        mLeaderboardDescriptionView = (TextView) header.findViewById(R.id.header_ftv_description);
        mSliderAdView = (SliderAdView) header.findViewById(R.id.header_dfp_slider_ad);

        mLeaderboardView.addHeaderView(header);
    }

    private void processIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        // An extra under "leaderboard_id" wins even if its value is null. Only without that key is
        // the intent URI read, e.g. "...?leaderboard_id=42" gives "42".
        if (extras != null && extras.containsKey("leaderboard_id")) {
            mLeaderboardId = extras.getString("leaderboard_id", null);
        } else {
            final Uri intentData = intent.getData();
            if (intentData != null) {
                mLeaderboardId = intentData.getQueryParameter("leaderboard_id");
            }
        }
    }

    private void requestSliderAd() {
        final Map<String, String> customTargeting = new HashMap<>();
        // The ad is targeted by the current leaderboard id.
        customTargeting.put(CustomTargetingKey.LEADERBOARD_ID.name, mLeaderboardId);

        mSliderAdView.loadAd(AdUnit.LEADERBOARD_SLIDER, customTargeting);
    }

    private void updateLeaderboardDetails(final Leaderboard leaderboard) {
        final String detailImageUrl = leaderboard.getDetailImageUrl();
        // Missing fields degrade separately: the image falls back to the default background and
        // the title is hidden.
        if (TextUtils.isEmpty(detailImageUrl)) {
            mLeaderboardShowImageView.setShouldShowDefaultImageBackground(true);
            mLeaderboardShowImageView.setImageDrawable(null);
        } else {
            mLeaderboardShowImageView.setImageUrl(this, detailImageUrl);
        }

        final String leaderboardTitle = leaderboard.getName();
        if (TextUtils.isEmpty(leaderboardTitle)) {
            mLeaderboardShowTitleView.setVisibility(View.GONE);
        } else {
            mLeaderboardShowTitleView.setText(leaderboardTitle);
        }

        final String leaderboardDescription = leaderboard.getDescription();
        if (TextUtils.isEmpty(leaderboardDescription)) {
            mLeaderboardDescriptionView.setVisibility(View.GONE);
            // With no description, the title gets a 12dp bottom margin instead. This only happens
            // when the title was not hidden just above.
            if (mLeaderboardShowTitleView.getVisibility() == View.VISIBLE) {
                final LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) mLeaderboardShowTitleView.getLayoutParams();
                titleLayoutParams.bottomMargin = GeneralUtils.convertDpToPixels(this, 12);
            }
        } else {
            mLeaderboardDescriptionView.setText(leaderboardDescription);
        }

        mLeaderboardFanAdapter.setHowToBecomeTopFanMessages(LeaderboardController.INSTANCE.getHowToBecomeTopFanMessages(this));

        final List<Fan> fans = leaderboard.getFans();
        // With no fans, the loaded flag stays false, so later resumes do not reload the slider ad.
        if (fans == null || fans.isEmpty()) {
            ViggleLog.logError(LOG_TAG, "Leaderboard is empty.");
        } else {
            final int topFanSize = fans.size();
            // The last fan's rank limits the ranks to show; falls back to the list size when it has no rank.
            final Fan lastFan = fans.get(topFanSize - 1);
            // Example: 10 fans whose last has rank 12 gives 12. If the last entry is null or has
            // rank 0, it gives 10.
            final long maxFanRank;
            if (lastFan != null && lastFan.getRank() > 0) {
                maxFanRank = lastFan.getRank();
            } else {
                maxFanRank = topFanSize;
            }

            mLeaderboardFanAdapter.setMaxRankToShow(maxFanRank);
            mLeaderboardFanAdapter.setTopFans(fans);
            mIsLeaderboardDataLoaded = true;
        }
    }
}
