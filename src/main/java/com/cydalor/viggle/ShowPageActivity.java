package com.cydalor.viggle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydalor.viggle.activity.LeaderboardActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.cydalor.viggle.activity.social.Source;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayer;
import com.cydalor.viggle.ads.commercialBreakPlayer.CommercialBreakPlayerCallback;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.ads.dfp.CustomTargetingValues;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.VideoPlayerController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.ConfirmTVMatchModalView;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.perk.awardpoints.PostAwardPointsModel;
import com.cydalor.viggle.model.perk.points.Award;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.model.perk.show.ReminderDetails;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.show.SubView;
import com.cydalor.viggle.model.perk.show.checkin.CommercialBreakDetails;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.AndroidUtils;
import com.cydalor.viggle.util.CombreCountDownTimer;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.StringUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.vapp.VAPPGameType;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.SliderAdView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleClickableLinearLayout;
import com.cydalor.viggle.view.ViggleClickableRelativeLayout;
import com.cydalor.viggle.view.ViggleImageButton;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Show page that displays the details of a show and lets the user set reminders, like the show,
 * open custom links and perform TV checkins with commercial breaks.
 */
public class ShowPageActivity extends ViggleBaseActivity
        implements  View.OnClickListener, TrackingUtils.EventParametersCallback<Activity>,
                    ConfirmTVMatchModalView.OnCheckinCompleteListener,
                    ErrorLoadingPageView.OnRefreshClickListener, ViggleImageViewLayout.OnImageLoadedListener {

    private static final String TAG = "ShowPageActivity";

    //COMBRE bar
    private boolean isTimerPaused = false;
    private ImageView pauseBtn = null;
    private LinearLayout collapsedLayout = null;
    private RelativeLayout countdownTimerLayout = null;
    private LinearLayout mTopNavDrawer = null;

    // Show page views
    private FrameLayout mShowPageViewWithProgressBar = null;
    private ScrollView mShowPageView = null;
    private ViggleClickableLinearLayout mShowPageLayout = null;
    private SliderAdView mSliderAdView = null;

    // Show Details View
    private ViggleImageViewLayout mShowImage = null;
    private AppCompatImageView mShowCheckedInImage = null;
    private View mShowDescription = null;
    private SelectableFontTextView mShowTitleView = null;
    private TextView mShowAiringInfoView = null;
    private View mShowDescriptionDivider = null;

    // Buttons View
    private ViggleButton mReminderButton = null;
    private ViggleImageViewLayout mCustomReminderButton = null;
    private ViggleButton mLikeButton = null;

    // Vertical Custom Links View
    private View mViggleSubviewsDivider = null;
    private LinearLayout mViggleSubviews = null;

    // Horizontal Custom Links View
    private View mExternalInfoViewsDivider = null;
    private LinearLayout mExternalInfoViews = null;

    // Misc Views
    private ErrorLoadingPageView mErrorLoadingView = null;
    private ProgressBar mLoadingIndicator = null;

    // Other Member variables
    private boolean mIsManualCheckin = false;
    private boolean mShouldDoCheckin = false;

    // Data members
    private String mProgramId;
    private String mShowTitle = null;
    private Show mShowDetails;

    // Activity variable to manage the onResume logic
    private boolean mIsActivityResumedForNewIntent = false;
    private boolean mIsActivityResumedForFinishingAdActivity = false;
    private boolean mIsActivityStoppedForSelectingTVProvider = false;
    private boolean mIsActivityStoppedForPlayingPreRollAd = false;

    // Other variables
    private boolean mShouldNavigateBackToHomeScreen = false;

    // COMBRE
    private boolean mIsActivityStoppedForPlayingAd = false;
    private boolean mShouldShowCommercialBreakStartError = false;
    private CommercialBreakDetails mCurrentCommercialBreakDetails = null;
    private AnalyticsManager.CheckinType mCheckinType = null;
    /**
     * The lambda handed to the timer runs showAds, which starts the next commercial break. The
     * timer is nulled in onDestroy, and every timer helper checks for null, so late calls become
     * no-ops.
     */
    private CombreCountDownTimer combreCountDownTimer = new CombreCountDownTimer(this, () -> showAds());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_page);

        // Finding Show page views
        mShowPageViewWithProgressBar = (FrameLayout) findViewById(R.id.show_page_with_progress);
        mShowPageView = (ScrollView) findViewById(R.id.show_page_view);
        mShowPageLayout = (ViggleClickableLinearLayout) findViewById(R.id.show_page_layout);
        mSliderAdView = (SliderAdView) findViewById(R.id.show_page_slider_ad_view);

        // Finding show title views
        mShowImage = (ViggleImageViewLayout) findViewById(R.id.show_checkedin_show_image);
        mShowCheckedInImage = (AppCompatImageView) findViewById(R.id.show_checkedin_img);
        mShowDescription = findViewById(R.id.show_description);
        mShowTitleView = (SelectableFontTextView) mShowDescription.findViewById(R.id.show_title);
        mShowAiringInfoView = (TextView) mShowDescription.findViewById(R.id.show_airing_info);
        mShowDescriptionDivider = findViewById(R.id.show_description_divider);

        // Finding buttons views
        TrackingUtils.EventParametersCallback<View> buttonTrackingEventParametersCallback = new ButtonTrackingEventParametersCallback();
        mReminderButton = (ViggleButton) findViewById(R.id.remind_show_btn);
        mReminderButton.setOnClickListener(this);
        mReminderButton.setAdditionEventParametersCallback(buttonTrackingEventParametersCallback);
        mCustomReminderButton = (ViggleImageViewLayout) findViewById(R.id.custom_remind_show_btn);
        mCustomReminderButton.setOnClickListener(this);
        mCustomReminderButton.setAdditionEventParametersCallback(buttonTrackingEventParametersCallback);
        mLikeButton = (ViggleButton) findViewById(R.id.like_show_btn);
        mLikeButton.setOnClickListener(this);
        mLikeButton.setAdditionEventParametersCallback(buttonTrackingEventParametersCallback);

        // Finding Vertical Subviews
        mViggleSubviewsDivider = findViewById(R.id.viggle_subviews_divider);
        mViggleSubviews = (LinearLayout) findViewById(R.id.viggle_subviews);

        // Finding Horizontal subviews
        mExternalInfoViewsDivider = findViewById(R.id.external_show_info_divider);
        mExternalInfoViews = (LinearLayout) findViewById(R.id.external_show_info);

        // Finding misc views
        mErrorLoadingView = (ErrorLoadingPageView) findViewById(R.id.show_error_view);
        mErrorLoadingView.setOnRefreshClickedListener(this);
        mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);

        //countdownTimer control user interactions
        countdownTimerLayout = (RelativeLayout) findViewById(R.id.countdown_timer_layout);

        //timer navigation layout
        mTopNavDrawer = (LinearLayout) findViewById(R.id.top_nav_drawer);

        //CombreCountdownTimer settings
        if (null != combreCountDownTimer) {
            combreCountDownTimer.setHorizontalProgressBar((ProgressBar) findViewById(R.id.countdown_progress_bar));
            combreCountDownTimer.setLargeTimerText((TextView) findViewById(R.id.large_timer_text));
            combreCountDownTimer.setSmallTimerText((TextView) findViewById(R.id.small_timer_text));
        }

        //+ button event handler
        SelectableFontTextView showAdsButton = (SelectableFontTextView) findViewById(R.id.plus_button);
        showAdsButton.setOnClickListener(view -> showAds());

        //tapping the countdown text collapses the countdown
        SelectableFontTextView tvSecondsPlaceHolder = (SelectableFontTextView) findViewById(R.id.text_place_holder);
        tvSecondsPlaceHolder.setOnClickListener(view -> tapShowSmallCountdown());


        collapsedLayout = (LinearLayout) findViewById(R.id.collapsed_layout);
        ImageView showLargeCountdown = (ImageView) findViewById(R.id.show_large_countdown);

        collapsedLayout.setVisibility(View.GONE);

        //expands the countdown again
        showLargeCountdown.setOnClickListener(view -> tapShowLargeCountdown());

        //pause/resume button of the countdown timer
        pauseBtn = (ImageView) findViewById(R.id.pause_btn);
        // isTimerPaused is the only source for this toggle. resetCountDownTimer also sets it to
        // true, so after a reset the button resumes the timer.
        pauseBtn.setOnClickListener(view -> {
            if (isTimerPaused) {
                resumeCombreTimer();
            } else {
                pauseCombreTimer();
            }
        });


        // Handle the intent from the calling activity
        onShowPageOpened(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Make sure we have the new intent that was just created.
        setIntent(intent);

        // Clear old data members that should be updated with respect to new intent
        mProgramId = null;
        mShowDetails = null;
        mIsManualCheckin = false;
        mShouldDoCheckin = false;
        mShowTitle = null;
        mIsActivityResumedForFinishingAdActivity = false;
        mIsActivityStoppedForSelectingTVProvider = false;
        mIsActivityStoppedForPlayingPreRollAd = false;
        mShouldNavigateBackToHomeScreen = false;

        //COMBRE
        mCheckinType = null;
        mShouldShowCommercialBreakStartError = false;
        mCurrentCommercialBreakDetails = null;
        // The countdown is reset and hidden so a commercial break loop from the previous show
        // cannot trigger ads for the new one.
        resetCountDownTimer();
        countdownTimerLayout.setVisibility(View.GONE);

        // Make sure the root layout is clickable
        mShowPageViewWithProgressBar.setEnabled(true);

        // Clear all the views and hides them.
        mShowPageView.setVisibility(View.GONE);
        mShowPageLayout.setVisibility(View.GONE);
        mShowPageLayout.setEnabled(true);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        mErrorLoadingView.setVisibility(View.GONE);
        mSliderAdView.setVisibility(View.GONE);

        // Clear show detail views
        mShowImage.setImageDrawable(null);
        mShowCheckedInImage.setVisibility(View.GONE);
        mShowDescription.setVisibility(View.GONE);
        mShowTitleView.setText(null);
        mShowAiringInfoView.setVisibility(View.GONE);
        mShowAiringInfoView.setText(null);
        mShowDescriptionDivider.setVisibility(View.GONE);

        // Clear Vertical Subviews
        mViggleSubviewsDivider.setVisibility(View.GONE);
        mViggleSubviews.setVisibility(View.GONE);
        // Custom link views are removed, not just hidden. updateSubViews always appends, so stale
        // links would otherwise remain.
        mViggleSubviews.removeAllViews();

        // Clear horizontal/external subviews
        mExternalInfoViewsDivider.setVisibility(View.GONE);
        mExternalInfoViews.setVisibility(View.GONE);
        mExternalInfoViews.removeAllViews();

        // Finally scroll to top to show the loading indicator.
        mShowPageView.scrollTo(0, 0);

        // Cancel any set reminder request for the last Show opened
        ShowsController.INSTANCE.cancelSetReminderRequests(ShowsController.ActionSource.SHOW_PAGE);
        ShowsController.INSTANCE.cancelUpdateFansStatusRequest();

        // Now handle the new intent.
        onShowPageOpened(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Check if this activity is resumed for getting new intent, if it is then we should not reset any state variables
        if (mIsActivityResumedForNewIntent) {
            mIsActivityResumedForNewIntent = false;
        }  else if (mIsActivityResumedForFinishingAdActivity) {
            // This block will make sure that if user is taken back to this screen from kicking off an Ad, the show info will not be updated on activity resume
            mIsActivityResumedForFinishingAdActivity = false;
        }
        else if (null != mShowDetails) {
            mSliderAdView.setVisibility(View.GONE);
            sendSliderAdRequest();
            if(countdownTimerLayout.getVisibility() == View.VISIBLE) {
                resumeCombreTimer();
            }
        }

        // Reset all the activity stopped variables
        if (mIsActivityStoppedForSelectingTVProvider)
            mIsActivityStoppedForSelectingTVProvider = false;
        if (mIsActivityStoppedForPlayingPreRollAd)
            mIsActivityStoppedForPlayingPreRollAd = false;
        // When an ad break ends, the activity comes back here. This is the only place the
        // ad-playing flag is cleared after a successful start, and it re-enables
        // playAdBreakPrerollAds and playTvCheckinPrerollAds.
        if (mIsActivityStoppedForPlayingAd) {
            mIsActivityStoppedForPlayingAd = false;
            // A commercial break start error is shown only after the ad activity has returned, so
            // the modal is attached to a visible activity.
            if (mShouldShowCommercialBreakStartError)
                showCommercialBreakStartError();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCombreTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop any background rest request if occurring
        if (!mIsActivityStoppedForSelectingTVProvider && !mIsActivityStoppedForPlayingPreRollAd && !mIsActivityStoppedForPlayingAd) {
            ShowsController.INSTANCE.cancelSetReminderRequests(ShowsController.ActionSource.SHOW_PAGE);
            mReminderButton.setLoadingVisibility(false);
            ShowsController.INSTANCE.cancelUpdateFansStatusRequest();
            AdController.INSTANCE.cancelDownload(AdUnit.SHOW_PAGE_SLIDER);
            AdController.INSTANCE.cancelDownload(AdUnit.SHOW_PAGE_CUSTOM_LINK_PRE_ROLL);
            AdController.INSTANCE.cancelDownload(AdUnit.TV_MATCH_PREROLL);
        }
    }

    @Override
    public void onBackPressed() {
        // The video player gets the first chance to consume Back, for example to leave fullscreen.
        if(VideoPlayerController.INSTANCE.hasVideoPlayerHandledBackPress(this)) {
            return;
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // These request codes route results to AdController. 32768 is the code passed to
        // playPrerollAd in onSubViewClicked. 6000 and 6001 are passed to the commercial break
        // player for ad breaks and TV checkin prerolls.
        switch (requestCode) {
            case 4097:
            case 5000:
            case 16385:
            case 32768:
            case 6000:
            case 6001:
                // Make sure that activity will not reload itself on returning back from the ad
                mIsActivityResumedForFinishingAdActivity = true;
                AdController.INSTANCE.onActivityResult(this, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetCountDownTimer();
        combreCountDownTimer = null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isPrepared = super.onPrepareOptionsMenu(menu);
        // The share item is visible only while checked into this show, so the share handler below
        // always has show details.
        menu.findItem(R.id.menu_item_share).setVisible(isCheckedIntoThisShow());
        return isPrepared;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                /*
                 * Open the home screen if this page was opened for a checkin, otherwise behave as usual.
                 */
                if(mShouldNavigateBackToHomeScreen) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(HomeActivityAction.OPEN_HOME_SCREEN.type);
                    startActivity(intent);
                    return true;
                }
                break;
            case R.id.menu_item_share:
                ViggleSettings viggleSettings = SettingsController.INSTANCE.getViggleSettings();

                String showTitle = mShowDetails.getShowTitle();

                Intent socialShareIntent = new Intent(this, SocialShareActivity.class);
                // Pass the show details
                socialShareIntent.putExtra("show_details", mShowDetails);

                String message = viggleSettings.getTVCheckinSocialShareMessage(this, TextUtils.isEmpty(showTitle) ? "" : showTitle);

                String buttonTitle = viggleSettings.getCheckinSocialShareSectionPostButtonText(this);

                String confirmationMessage = StringUtils.getFormattedMessage(getResources().getString(R.string.checkin_confirmation_message), showTitle);

                String socialShareSectionTitle = viggleSettings.getTVCheckinSocialShareSectionTitle(this);

                socialShareIntent.putExtra("social_share_message", message);
                socialShareIntent.putExtra("social_share_button_title", buttonTitle);
                socialShareIntent.putExtra("social_share_confirmation_message", confirmationMessage);
                socialShareIntent.putExtra("social_share_title", socialShareSectionTitle);
                socialShareIntent.putExtra("source", Source.CHECKIN_SHARE);
                startActivity(socialShareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == mReminderButton) {
            onReminderButtonClicked();
        } else if (view == mCustomReminderButton) {
            onCustomReminderButtonClicked();
        } else if (view == mLikeButton) {
            onLikeButtonClicked();
        } else {
            // Custom link views carry their SubView as the tag. Any other untagged view is
            // ignored.
            Object tag = view.getTag();
            if(null != tag && tag instanceof SubView) {
                onSubViewClicked((SubView)tag);
            }
        }
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(Activity activity) {
        // Returns null until show details are loaded. Each optional key is added only when its
        // value is non-empty.
        if(null != mShowDetails) {
            Map<String, String> map = new HashMap<String, String>();
            /*
             * Add TMS Id. This can be null for some of the shows so we are checking
             */
            String tmsId = mShowDetails.getEpisodeId();
            if (!TextUtils.isEmpty(tmsId)) {
                map.put("show_tms_id", tmsId);
            }
            /*
             * Add connector ID to the map
             */
            String connectorId = mShowDetails.getShowId();
            if (!TextUtils.isEmpty(connectorId)) {
                map.put("show_connector_id", connectorId);
            }
            /*
             * Add Show title to the map
             */
            if (!TextUtils.isEmpty(mShowTitle)) {
                map.put("show_title", mShowTitle);
            }
            /*
             * Add network name to the map
             */
            BroadcastDetails details = mShowDetails.getNextBroadcast();
            if(null != details) {
                Network network = details.getNetworkDetails();
                if(null != network) {
                    String channelName = network.getChannelName();
                    if(!TextUtils.isEmpty(channelName)) {
                        map.put("show_network", channelName);
                    }
                }
                
            }
            /*
             * Add Genre details
             */
            if(!TextUtils.isEmpty(mShowDetails.getGenre())) {
                map.put("show_genre", mShowDetails.getGenre());
            }
            return map;
        }
        return null;
    }

    @Override
    public void onSuccessCheckIn(CommercialBreakDetails commercialBreakDetails) {
        // A null result leaves the page unchanged: no countdown, no preroll and no analytics
        // event.
        if(null == commercialBreakDetails) {
            ViggleLog.logError(TAG, "Details available from commercial break are invalid that's why cannot perform checkin.");
            return;
        }
        
        countdownTimerLayout.setVisibility(View.VISIBLE);

        // This is stored before the UI runnable is queued because the preroll callback later reads
        // it to award points for the checkin ID.
        mCurrentCommercialBreakDetails = commercialBreakDetails;
        /*
         * Update the UI on UI Thread to make some visual changes on the activity
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCheckinStatus(true);
                invalidateOptionsMenu();
                playTvCheckinPrerollAds();
                /*
                 *  We are sending ad request again as we need to update the targeting value for the show got checked into
                 */
                sendSliderAdRequest();
            }
        });

        Map<String, String> params = new HashMap<String, String>(1);
        String checkinTypeString = null != mCheckinType ? mCheckinType.name() : "Unknown";
        params.put("checkin_type", checkinTypeString);
        params.put("is_manual_checkin", Boolean.toString(mIsManualCheckin));
        AnalyticsManager.getInstance(this)
                        .trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_COMPLETED, params, this);

    }

    @Override
    public void onFailureCheckIn(ShowsController.ErrorType type) {
        // A failed checkin still requests the slider ad, because processShowDetails skipped it
        // while the checkin modal was pending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCheckinStatus(false);
                sendSliderAdRequest();
            }
        });

        Map<String, String> params = new HashMap<String, String>(1);
        String checkinTypeString = null != mCheckinType ? mCheckinType.name() : "Unknown";
        params.put("checkin_type", checkinTypeString);
        params.put("is_manual_checkin", Boolean.toString(mIsManualCheckin));
        params.put("reason", type.name());
        AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_FAILED, params, this);
    }

    @Override
    public void onCancelCheckIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCheckinStatus(false);
            }
        });

        Map<String, String> params = new HashMap<>(1);
        String checkinTypeString = null != mCheckinType ? mCheckinType.name() : "Unknown";
        params.put("checkin_type", checkinTypeString);
        params.put("is_manual_checkin", Boolean.toString(mIsManualCheckin));
        params.put("reason", "ConfirmTVMatchModal.ManualCheckinInitiated");
        AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_FAILED, params, this);
    }

    /**
     * Only custom link images are tagged with a SubView, so the show image and custom reminder
     * image are not affected.
     */
    @Override
    public void onImageLoadSuccess(ViggleImageViewLayout imageViewLayout) {
        Object tag = imageViewLayout.getTag();
        if(null != tag && tag instanceof SubView) {
            imageViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageLoadFailure(ViggleImageViewLayout imageViewLayout) {
        Object tag = imageViewLayout.getTag();
        if(null != tag && tag instanceof SubView) {
            imageViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshClicked() {
        // Update state of views
        mErrorLoadingView.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // Resend request for the show details
        sendShowDetailsRequest();
    }

//    COMBRE TIMER METHODS

    private void showAds() {
        // The countdown is reset before the ads play so it starts from zero when the break
        // callback calls startCombreTimer again. Segment number 1 is always used here.
        resetCountDownTimer();
        playAdBreakPrerollAds((int) mCurrentCommercialBreakDetails.getAdUnits(), 1);
    }

    /**
     * Pausing swaps the button to the play icon. It runs on every onPause, even when no countdown
     * is visible.
     */
    private void pauseCombreTimer() {
        if (null == combreCountDownTimer) {
            return;
        }
        if (pauseBtn != null) {
            pauseBtn.setBackground(getResources().getDrawable(R.drawable.play));
        }
        combreCountDownTimer.pauseTimer();
        isTimerPaused = true;
    }

    /**
     * Unlike resumeCombreTimer, this resets first, so the countdown starts from the beginning
     * instead of continuing.
     */
    private void startCombreTimer() {
        if (null == combreCountDownTimer) {
            return;
        }
        resetCountDownTimer();
        pauseBtn.setBackground(getResources().getDrawable(R.drawable.pause));
        combreCountDownTimer.startTimer();
        isTimerPaused = false;
    }

    /**
     * A reset leaves the timer in the paused state with the play icon. It is called from
     * onNewIntent and onDestroy as well as before starting.
     */
    private void resetCountDownTimer() {
        if (null != combreCountDownTimer) {
            combreCountDownTimer.resetCountDownTimer();
        }
        if (pauseBtn != null) pauseBtn.setBackground(getResources().getDrawable(R.drawable.play));
        isTimerPaused = true;
    }

    /**
     * This calls startTimer without resetting, which is how a paused countdown continues from
     * onResume or the pause button.
     */
    private void resumeCombreTimer() {
        if (null == combreCountDownTimer) {
            return;
        }
        isTimerPaused = false;
        pauseBtn.setBackground(getResources().getDrawable(R.drawable.pause));
        combreCountDownTimer.startTimer();
    }

    private void addHorizontalSubview(SubView subview) {
        // The container and divider are shown on the first horizontal link added.
        boolean isHorizontalSubviewAhdded = mExternalInfoViews.getVisibility() == View.VISIBLE;
        if(!isHorizontalSubviewAhdded) {
            mExternalInfoViews.setVisibility(View.VISIBLE);
            mExternalInfoViewsDivider.setVisibility(View.VISIBLE);
        }

        ViggleImageButton button = (ViggleImageButton) LayoutInflater.from(this).inflate(R.layout.view_show_custom_link_horizontal, mExternalInfoViews, false);
        SubView.Type type = subview.getType();
        switch(type) {
            case FACEBOOK:
                button.setImageResource(R.drawable.ic_show_like_page);
                break;
            case TWITTER:
                button.setImageResource(R.drawable.ic_show_share);
                break;
            case WIKI:
                button.setImageResource(R.drawable.ic_show_wiki);
                break;
            case IMDB:
                button.setImageResource(R.drawable.ic_show_imdb);
                break;
            // Unsupported types return before addView, so the inflated button is dropped.
            default:
                ViggleLog.logError(TAG, "Default link is not supported: "+type);
                return;
        }

        button.setTag(subview);
        button.setOnClickListener(this);
        button.setAdditionEventParametersCallback(new CustomLinkTrackingEventParametersCallback());
        mExternalInfoViews.addView(button);
    }

    /**
     * Add the vertical View to the view hierarchy. It will also make respective changes to the data members that needs to be modified on calling this method.
     * @param subview for which vertical view is to be added.
     */
    private void addVerticalSubview(SubView subview) {
        ViggleLog.d(TAG, "Adding vertical subview "+subview.getTitle());
        boolean isVerticalSubviewLayoutVisible = mViggleSubviews.getVisibility() == View.VISIBLE;

        if(!isVerticalSubviewLayoutVisible) {
            mViggleSubviews.setVisibility(View.VISIBLE);
            mViggleSubviewsDivider.setVisibility(View.VISIBLE);
        }

        ViggleClickableRelativeLayout subviewView = (ViggleClickableRelativeLayout) LayoutInflater
                .from(this)
                .inflate(R.layout.view_show_custom_link_vertical, mViggleSubviews, false);

        // Get the custom link image and text views
        ViggleImageViewLayout image = (ViggleImageViewLayout) subviewView.findViewById(R.id.custom_link_vertical_image);
        SelectableFontTextView textView = (SelectableFontTextView) subviewView
                .findViewById(R.id.custom_link_vertical_text);

        String urlString = subview.getImageUrl();
        // Without an image URL, the image is hidden so the text takes its place. With one, the
        // image shows or hides once loading ends, through onImageLoadSuccess or
        // onImageLoadFailure.
        if(!TextUtils.isEmpty(urlString)) {
            image.setTag(subview);
            image.setOnImageLoadedListener(this);
            image.setImageUrl(this, urlString);
        }
        else {
            // Make the image view as gone to make adjustments in the margin with respect to the margin
            image.setVisibility(View.GONE);
        }

        // Set the text for the view
        String title = subview.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // Custom link title should be able to parse html code for new line.
            textView.setText(Html.fromHtml(title));
        }
        else {
            /*
             * Because this view cannot be without any title so we are setting empty string to it.
             */
            textView.setText("");
            ViggleLog.logError(TAG, "Title is not available for vertical custom link");
        }

        subviewView.setTag(subview);
        subviewView.setOnClickListener(this);
        subviewView.setVisibility(View.VISIBLE);
        subviewView.setAdditionEventParametersCallback(new CustomLinkTrackingEventParametersCallback());
        
        ViggleLog.d(TAG, "Added "+subview.getTitle());
        mViggleSubviews.addView(subviewView);
    }

    /**
     * Award points to the user with respect to the checkin Id.
     * @param awarded the Points that should be awarded to the user. 
     * @param notificationMessage message to notify the user with, if available.
     */
    private void awardCheckinPoints(Award awarded, String notificationMessage) {
        // The new stored total is the user's existing points plus the points just awarded. For
        // example, 1000 plus 50 gives 1050.
        int totalPoints = awarded.getPerkPoints() + awarded.getPointsAwarded();
        PerkUserController.INSTANCE.updatePerkPoints(this, totalPoints);
        // Perform notification
        if(!TextUtils.isEmpty(notificationMessage)) {
            PerkUserController.INSTANCE.notifyPointAwarding(this, notificationMessage);
        } else if(awarded != null && awarded.getPointsAwarded() > 0) {
            // If we don't get a message from the server, fall back on localized string
            PerkUserController.INSTANCE.notifyPointAwarding(this, getString(R.string.success_award_points, awarded.getPointsAwarded()));
        }
        else {
            ViggleLog.e(TAG, "Empty message / points awarded: " + notificationMessage + " awarded: " + (awarded!=null?awarded.getPointsAwarded():"null"));
        }
    }

    /**
     * Get custom targeting key value to use with ad Requests for the show.
     * @return Targeting key value in case show detail is available otherwise null.
     */
    private Map<String, String> getAdditionalAdTargetingCustomParameters() {
        // Returns null when no show is loaded. Callers must handle a null map, as onSubViewClicked
        // does.
        if(null == mShowDetails) {
            ViggleLog.logError(TAG, "Show details object is not valid anymore.");
            return null;
        }

        Map<String, String> customTargettingValues = new HashMap<String, String>();
        /*
         * Add TMS Id value
         */
        String tmsId = mShowDetails.getEpisodeId();
        // The episode ID is preferred for SHOW_TMS_ID. When it is empty, the program ID is sent in
        // its place, so the key is always present.
        if (TextUtils.isEmpty(tmsId)) {
            ViggleLog.logError(TAG, "TMS Id of the show is not available at the time of making request to slider Ad");
            customTargettingValues.put(CustomTargetingKey.SHOW_TMS_ID.name, mProgramId);
        } else {
            customTargettingValues.put(CustomTargetingKey.SHOW_TMS_ID.name, tmsId);
        }
        /*
         * Add connector Id value
         */
        String connectorId = mShowDetails.getShowId();
        if (TextUtils.isEmpty(connectorId)) {
            ViggleLog.logError(TAG, "Connector Id of the show is not available at the time of making request to slider Ad");
        } else {
            customTargettingValues.put(CustomTargetingKey.SHOW_CONNECTOR_ID.name, connectorId);
        }
        /*
         * Add value whether user is checked into this show.
         */
        boolean isCheckedInToThisShow = isCheckedIntoThisShow();
        // The YES or NO value depends on the current checkin state. This is why the slider ad is
        // re-requested after a checkin completes.
        CustomTargetingValues customTargettingValueForCheckIn = isCheckedInToThisShow ? CustomTargetingValues.YES
                : CustomTargetingValues.NO;
        customTargettingValues.put(CustomTargetingKey.IS_CHECKED_IN_TV_SHOW.name, customTargettingValueForCheckIn.value);
        /*
         * Add genre details of show
         */
        String genre = mShowDetails.getGenre();
        if(!TextUtils.isEmpty(genre)) {
            customTargettingValues.put(CustomTargetingKey.SHOW_GENRE.name, genre);
        }
        /*
         * Add network details of the show
         */
        BroadcastDetails broadcastDetail = mShowDetails.getNextBroadcast();
        if (null != broadcastDetail) {
            Network network = broadcastDetail.getNetworkDetails();
            if (null != network) {
                String channelName = network.getChannelName();
                if (!TextUtils.isEmpty(channelName)) {
                    customTargettingValues.put(CustomTargetingKey.SHOW_NETWORK.name, channelName);
                }
            }
        }

        return customTargettingValues;
    }

    /**
     * Utility method to get tms Id that should be used with Slider Ad Slider API request. By default {@link #mProgramId} is used however if details are available then its TMS Id/Connector Id is used.
     * @return the TMS Id/connector Id available if details are available otherwise Program Id.
     */
    private String getTmsIdForSliderAdRequest() {
        /*
         * Fall back to the program Id if show details are not available.
         */
        if(null == mShowDetails) {
            ViggleLog.logError(TAG, "Show details are not available when awarding points to the user");
            return mProgramId;
        }

        // Default value for connector id
        String connectorId = mProgramId;

        String tmsId = mShowDetails.getEpisodeId();
        if(!TextUtils.isEmpty(tmsId)) {
            connectorId  = tmsId;
        }
        else {
            String showId = mShowDetails.getShowId();
            if(!TextUtils.isEmpty(showId)) {
                connectorId = showId;
            }
        }
        return connectorId;
    }

    private boolean isCheckedIntoThisShow() {
        return null != mShowDetails && ShowCheckinController.INSTANCE.isCheckedIntoShow(this, mShowDetails);
    }

    private void onCustomReminderButtonClicked() {
        if(null == mShowDetails) {
            ViggleLog.logError(TAG, "Show details are not available that's why cannot open the custom URL");
            return;
        }

        ReminderDetails reminderDetails = mShowDetails.getReminderDetails();
        if(null == reminderDetails || TextUtils.isEmpty(reminderDetails.getCustomUrl())) {
            ViggleLog.logError(TAG, "Custom URL details are not available.");
            return;
        }

        String customUrlString = reminderDetails.getCustomUrl();
        IntentUtil.openUrl(this, customUrlString);
    }

    /**
     * Helper method that handle the click of like button.
     */
    private void onLikeButtonClicked() {
        // Get the proposed updated like state of the show
        Object tag = mLikeButton.getTag();
        // The tag holds the current liked state set by updateLikeButton. A missing or non-Boolean
        // tag counts as not liked, so the click likes the show.
        final boolean isLiking = !(tag instanceof Boolean) || !((boolean)tag); 

        // Now we have everything in hand that we need to update the fan status for show.
        if(null == mShowDetails || TextUtils.isEmpty(mShowDetails.getShowId())) {
            ViggleLog.logError(TAG, "Show series ID is not available that's why cannot favorite the show.");
            
            /*
             * Display a message modal to the user that we were not able to like the show.
             */
            String messageBody = isLiking ? getString(R.string.modal_body_like_show_success, mShowTitle) : getString(R.string.modal_body_dislike_show_success, mShowTitle);
            Bundle args = GenericNotificationView.getNotificationArgs(getString(R.string.modal_title_fan_status_update_failure), messageBody);
            TimedNotificationPopup.INSTANCE.showNotification(this, TimedNotificationPopup.NotificationType.GENERIC, args, true);
            
            return;
        }

        // Show the loading state of the button
        mLikeButton.setLoadingVisibility(true);

        // Get the show image and title.
        String showImage = mShowDetails.getShowImageUrl();
        String showTitle = mShowDetails.getShowTitle();

        // Finally now send update fans status request.
        ShowsController.INSTANCE.updateFanStatus(this, mShowDetails.getShowId(), isLiking, true, showTitle, showImage, new ShowsController.OnShowActionPerformedListener<Void>() {

            @Override
            public void onActionSuccess(Void result) {
                // Update UI to show the changes
                mLikeButton.setLoadingVisibility(false);
                updateLikeButton(isLiking);
            }

            @Override
            public void onActionSelectingTVProvider() { /*NA*/ }

            @Override
            public void onActionFailure(ShowsController.ErrorType type) {
                // Update UI to restore previous state
                mLikeButton.setLoadingVisibility(false);
            }
        });
    }

    /**
     * Helper method that handle the click of reminder button. 
     */
    private void onReminderButtonClicked() {
        // This click handler assumes show details are loaded. The reminder button is only shown
        // after processShowDetails has run.
        BroadcastDetails broadcast = mShowDetails.getNextBroadcast();

        /*
         * Check if broadcast details are not available then there is no future broadcast with respect to this show.
         */
        if(null == broadcast) {
            ViggleLog.logError(TAG, "Next shoes broadcast details are not available and we are trying to set the reminder for the show.");
            Bundle notificationArgs = GenericNotificationView.getNotificationArgs(getString(R.string.modal_title_something_wrong),
                    getString(R.string.modal_body_set_reminder_error));
            TimedNotificationPopup.INSTANCE.showNotification(this, TimedNotificationPopup.NotificationType.GENERIC, notificationArgs, true);
            return;
        }

        String showId = broadcast.getShowId();
        String showName  = mShowDetails.getShowTitle();

        // Removing a reminder updates the button immediately. Setting one waits for the server
        // response.
        if(ReminderManager.INSTANCE.isReminderSet(this, showId)) {
            // Remove the reminder
            ShowsController.INSTANCE.removeReminder(this, showId, showName, true);
            // Update UI
            updateReminderButton(false, false);
        } else {
            // Show the loading state of the reminder button
            mReminderButton.setLoadingVisibility(true);

            String showImage = mShowDetails.getShowImageUrl();
            BroadcastDetails reminderBroadcast = BroadcastDetails.cloneBroadcastDetailsForReminders(broadcast, BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE, showImage);
            
            // Send set reminder request to the server.
            ShowsController.INSTANCE.setReminder(this, ShowsController.ActionSource.SHOW_PAGE, reminderBroadcast, showName, showImage, new ShowsController.OnShowActionPerformedListener<Void>() {

                @Override
                public void onActionSuccess(Void result) {
                    // Hide the loading state of the reminder button
                    mReminderButton.setLoadingVisibility(false);

                    // Now update the UI to show that the reminder is set.
                    updateReminderButton(false, true);
                }

                @Override
                public void onActionSelectingTVProvider() {
                    // Make sure we are not cancelling requests when the activity stops just for updating the user's TV provider
                    mIsActivityStoppedForSelectingTVProvider = true;
                }

                @Override
                public void onActionFailure(ShowsController.ErrorType type) {
                    // Hide the loading state of the reminder button
                    mReminderButton.setLoadingVisibility(false);
                }
            });
        }
    }

    /*
     * NOTE: This method will be only called either from the onCreate or onNewIntent
     */
    private void onShowPageOpened(Intent intent) {
        ViggleLog.d(TAG, "Show page opened");

        // This flag tells the onResume that follows onCreate or onNewIntent not to request a
        // slider ad. processShowDetails already requests it, or defers it until the checkin
        // finishes.
        mIsActivityResumedForNewIntent = true;

        /*
         * Check which parameters are available in the intent and performs the action accordingly.
         */
        processIntent(intent);

        // Track the page that the user had opened Show Page
        trackPageOpen();

        // If a serialized show came in the intent, it is rendered without a network request.
        // Otherwise the details are fetched by mProgramId.
        if (null != mShowDetails) {
            processShowDetails(mShowDetails);
        } else {
            sendShowDetailsRequest();
        }
    }

    private void onSubViewClicked(SubView subView) {
        final String url = subView.getUrl();
        if(TextUtils.isEmpty(url)) {
            ViggleLog.logError(TAG, "Invalid action URL is provided for custom link.");
            return;
        }
        
        // While the preroll loads, the page is disabled and the spinner shown. openCustomLink
        // undoes both.
        if(subView.shouldPlayPreRoll()) {
            // Make the clickable background layout to be disable
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mShowPageLayout.setEnabled(false);

            // Play ads for this section
            Map<String, String> adTargetingParameters = getAdditionalAdTargetingCustomParameters();
            if(null != adTargetingParameters) {
                SubView.Type type = subView.getType();
                if(SubView.Type.UNKNOWN != type) {
                    // The link type is added as lowercase game-type targeting. For example, QUIZ
                    // becomes "quiz". UNKNOWN adds nothing.
                    adTargetingParameters.put(CustomTargetingKey.GAME_TYPE.name, type.name().toLowerCase(Locale.ENGLISH));
                }
                else {
                    ViggleLog.logError(TAG, "Sub type is not available for the custom link");
                }
            }
            
            AdController.INSTANCE.playPrerollAd(this, AdUnit.SHOW_PAGE_CUSTOM_LINK_PRE_ROLL, 32768,
                    adTargetingParameters, new PrerollAdPlayCallback() {
                
                // The link opens when the ad fails to load, fails to start, or finishes. A
                // successful start only marks the activity as stopped for the preroll.
                @Override
                public void onAdStarted(AdUnit adUnit, boolean hasAdStartedSuccessfully) {
                    if(hasAdStartedSuccessfully) {
                        mIsActivityStoppedForPlayingPreRollAd = true;
                    }
                    else {
                        openCustomLink(subView, url);
                    }
                }

                @Override
                public void onAdLoaded(AdUnit adUnit, boolean hasAdLoadedSuccessfully) {
                    if (!hasAdLoadedSuccessfully) {
                        openCustomLink(subView, url);
                    }
                }

                @Override
                public void onAdFinished(AdUnit adUnit, boolean hasAdPlayedSuccessfully) {
                    /*
                     * Load the web page in any case. If Ad failed to play.
                     */
                    openCustomLink(subView, url);
                }
            });
        } else {
            openCustomLink(subView, url);
        }
    }

    /**
     * Helper method that opens the requested URL, either as a VAPP experience, a leaderboard or in the webview.
     * @param subView the custom link that was clicked
     * @param url the URL of the custom link
     */
    private void openCustomLink(SubView subView, String url) {
        // These lines re-enable the page that onSubViewClicked disabled for the preroll, whether
        // or not an ad played.
        mLoadingIndicator.setVisibility(View.GONE);
        mShowPageLayout.setEnabled(true);
        
        // Custom links that open a VAPP experience, by type
        switch (subView.getType()) {
        case VIGGLE_LIVE:
        case TRIVIA:
        case BACHELORETTE:
        case STREAK:
        case WORDSCRAMBLE:
        case POLL:
        case QUIZ:
        case PICKEM:
        case QUEST_GREEN:
        case QUEST_BLUE:
        case QUEST_ORANGE:
        case QUEST_PEACH:
        case QUEST_RED:
        case TWITTER:
            openVAPPCustomLink(url, subView.getType());
            break;
        default:
            try {
                Uri uri = Uri.parse(url);
                /*
                 * Check if we are not getting null object.
                 */
                if (null != uri) {
                    String host = uri.getHost();
                    String path = uri.getPath();
                    /*
                     * Check if URL is for leaderboard.
                     */
                    boolean canOpenLeaderboard = !TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)
                            && host.contains("tvapp.example") && TextUtils.equals("/leaderboard", path);

                    if (canOpenLeaderboard) {
                        String leaderboardId = uri.getQueryParameter("leaderboard_id");
                        // Check if the leaderboard ID is not empty then open the leaderboard
                        if (TextUtils.isEmpty(leaderboardId)) {
                            ViggleLog.logError(TAG, "Leaderboard ID is not sent for the leaderboard");
                        } else {
                            Intent leaderboardIntent = new Intent(this, LeaderboardActivity.class);
                            leaderboardIntent.putExtra("leaderboard_id", leaderboardId);
                            startActivity(leaderboardIntent);
                        }
                        return;
                    }
                }
            } catch (NullPointerException e) {
                ViggleLog.logError(TAG, "There is an error while parsing URL");
            }

            // Load the web page to show the details for this section
            Intent webViewIntent = new Intent(this, ViggleWebViewActivity.class);
            webViewIntent.putExtra("page_url", url);
            webViewIntent.putExtra("page_title", subView.getTitle());
            startActivity(webViewIntent);
        }
    }
    
    /**
     * Helper method that will open VAPP URL and assign them with respective {@link VAPPGameType}.
     * @param url for which VAPP experience should be opened.
     * @param vappType for the sub view.
     */
    private void openVAPPCustomLink(String url, SubView.Type vappType) {
        // Load VAPP Experience
        Intent webViewIntent = new Intent(this, ViggleWebViewActivity.class);
        webViewIntent.putExtra("page_url", url);
        webViewIntent.putExtra("is_vapp", true);
        webViewIntent.putExtra("vapp_level", 0);
        webViewIntent.putExtra("show_details", mShowDetails);

        // Types with no VAPP mapping open the web view without a game type extra.
        VAPPGameType vappGameType = null;
        switch (vappType) {
        case QUEST_RED:
            vappGameType = VAPPGameType.QUEST_RED;
            break;
        case QUEST_ORANGE:
            vappGameType = VAPPGameType.QUEST_ORANGE;
            break;
        case QUEST_PEACH:
            vappGameType = VAPPGameType.QUEST_PEACH;
            break;
        case QUEST_BLUE:
            vappGameType = VAPPGameType.QUEST_BLUE;
            break;
        case QUEST_GREEN:
            vappGameType = VAPPGameType.QUEST_GREEN;
            break;
        case PICKEM:
            vappGameType = VAPPGameType.PICKEM;
            break;
        case QUIZ:
            vappGameType = VAPPGameType.QUIZ;
            break;
        case POLL:
            vappGameType = VAPPGameType.POLL;
            break;
        case TRIVIA:
            vappGameType = VAPPGameType.VIGGLE_TRIVIA;
            break;
        case WORDSCRAMBLE:
            vappGameType = VAPPGameType.WORD_SCRAMBLE;
            break;
        case BACHELORETTE:
            vappGameType = VAPPGameType.BACHELORETTE;
            break;
        case STREAK:
            vappGameType = VAPPGameType.STREAK;
            break;
        case VIGGLE_LIVE:
            vappGameType = VAPPGameType.VIGGLE_LIVE;
            break;
        default:
            break;
        }
        
        if(null != vappGameType) {
            webViewIntent.putExtra("vapp_game_type", vappGameType);
        }
        startActivity(webViewIntent);
    }

    /**
     * Only one ad break can run at a time. The flag set below blocks further calls until onResume
     * or a failed start clears it.
     */
    private void playAdBreakPrerollAds(long adUnits, final int adBreakSegmentNumber) {
        /*
         * Stop further running here if Ad is already being played.
         */
        if(mIsActivityStoppedForPlayingAd) {
            return;
        }

        // Log and set state variables
        ViggleLog.d(TAG, "Playing preroll ad for segment number: " + adBreakSegmentNumber);
        // The flag is set before the player is launched so onStop does not cancel ad downloads
        // while the ad activity covers this page.
        mIsActivityStoppedForPlayingAd = true;

        /*
         * Make a call to Commercial Break Player to play ads.
         */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adUnits comes from the commercial break details and decides how many ads this
                // break plays.
                CommercialBreakPlayer.INSTANCE.playCommercialBreakAds(ShowPageActivity.this, AdUnit.SHOW_PAGE_PROGRESS_BAR, (int) adUnits,
                        6000, null, new AdBreakCommercialBreakPlayerCallback(adBreakSegmentNumber));
            }
        });
    }

    /**
     * The TV checkin preroll always plays a single ad and shares the ad-playing flag with ad
     * breaks. Because of that, a checkin preroll and an ad break cannot overlap.
     */
    private void playTvCheckinPrerollAds() {
        if (mIsActivityStoppedForPlayingAd) {
            return;
        }

        // Set state variables
        mIsActivityStoppedForPlayingAd = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommercialBreakPlayer.INSTANCE.playCommercialBreakAds(ShowPageActivity.this, AdUnit.TV_MATCH_PREROLL, 1,
                        6001, null, new TVCheckinCommercialBreakPlayerCallback());
            }
        });
    }
    
    /**
     * Helper method to handle the incoming intent inputs.
     * @param intent incoming from other activity to open the show page.
     */
    private void processIntent(Intent intent) {
        Bundle args = intent.getExtras();
        // The intent is expected to carry extras. Each key is read only if present, so a missing
        // key keeps the value that onNewIntent reset.
        if(args.containsKey("is_manual_check_in")) {
            mIsManualCheckin = args.getBoolean("is_manual_check_in");
        }

        if(args.containsKey("check_in_type")) {
            mCheckinType = (AnalyticsManager.CheckinType) args.getSerializable("check_in_type");
        }

        if (args.containsKey("show_details")) {
            mShowDetails = (Show) args.getSerializable("show_details");
            if (null != mShowDetails) {
                mProgramId = mShowDetails.getShowId();
            }
        }

        // An explicit programId is read after show_details, so it overrides the show ID taken from
        // the serialized show.
        if (args.containsKey("programId")) {
            mProgramId = args.getString("programId");
        }

        if (args.containsKey("programTitle")) {
            mShowTitle = args.getString("programTitle");
        }
        
        /*
         * Check if the intent received contains information for show checkin type.
         */
        mShouldDoCheckin = null != mCheckinType;
    }

    private void processShowDetails(Show show) {
        mLoadingIndicator.setVisibility(View.GONE);
        // A null show, which the request failure path passes in, shows the error view with its
        // refresh button.
        if (null == show) {
            mErrorLoadingView.setVisibility(View.VISIBLE);
            return;
        }

        mShowPageView.setVisibility(View.VISIBLE);
        mShowPageLayout.setVisibility(View.VISIBLE);
        // The field is assigned before setShowImage because the checked-in badge reads
        // mShowDetails through isCheckedIntoThisShow.
        mShowDetails = show;

        BroadcastDetails broadcast = mShowDetails.getNextBroadcast();

        mProgramId = mShowDetails.getShowId();
        // Update show image view
        setShowImage(mShowDetails.getShowImageUrl());
        // Now update the like button state
        updateLikeButton(mShowDetails.isLikedByUser());

        ReminderDetails reminderDetails = mShowDetails.getReminderDetails();
        /*
         * If reminder details are not received then proceed with normal reminder setting process.
         */
        if(null == reminderDetails) {
            ViggleLog.e(TAG, "Reminder details are not returned for the show page.");
            showReminderButton(broadcast);
        } else {
            String customActionUrl = reminderDetails.getCustomUrl();
            String customImageUrl = reminderDetails.getCustomImage();
            /*
             * Make adjustment for the reminder button, depending upon response received
             */
            if(!TextUtils.isEmpty(customImageUrl) && !TextUtils.isEmpty(customActionUrl)) {
                mCustomReminderButton.setVisibility(View.VISIBLE);
                mReminderButton.setVisibility(View.GONE);
                mCustomReminderButton.setImageUrl(this, customImageUrl);
                
                AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CUSTOM_REMINDER_SHOWN,
                        new ButtonTrackingEventParametersCallback().getAdditionalEventParameters(mCustomReminderButton), this);
            } else {
                /*
                 * Do additional checks as well
                 */
                if((!TextUtils.isEmpty(customImageUrl) && TextUtils.isEmpty(customActionUrl))
                        || (TextUtils.isEmpty(customImageUrl) && !TextUtils.isEmpty(customActionUrl))) {
                    ViggleLog.logError(TAG, "All details for custom reminder buttons are not returned. Custom image: " + customImageUrl + "\t" + "Custom URL: "
                            + customActionUrl);
                }
                
                showReminderButton(broadcast);
            }
        }

        // Update the UI with respect to show descriptions
        updateShowDescription(mShowDetails, broadcast);
        // Update the UI for SubViews
        updateSubViews(mShowDetails.getSubViews());
        
        /*
         * Make sure Share button will be visible now.
         */
        invalidateOptionsMenu();
        
        /*
         * Show checkin confirmation modal right now if needed
         */
        if (mShouldDoCheckin) {
            // Show checkin modal
            showCheckinConfirmModal();
        } else {
            // If we are not doing check in then make a request for slider ad.
            sendSliderAdRequest();
        }
    }

    /**
     * Utility method to send rest request to get details for the show.
     */
    private void sendShowDetailsRequest() {
        // The refresh button calls this again with the same mProgramId.
        ViggleAPIRequestController.INSTANCE.getShowDetails(this, mProgramId, new OnRequestFinishedListener<Show>() {

            @Override
            public void onSuccess(Show showDetails, String message) {
                // The show image URL is copied into the next broadcast so reminders cloned from it
                // carry the image.
                BroadcastDetails details = showDetails.getNextBroadcast();
                if(null != details && !TextUtils.isEmpty(showDetails.getShowImageUrl())) {
                    // Set show image url in broadcast details also
                    details.setShowImageUrl(showDetails.getShowImageUrl());
                }

                // Process the show details
                processShowDetails(showDetails);
            }

            @Override
            public void onFailure(ErrorType type, PerkResponse<Show> response) {
                // Show not able to load view.
                processShowDetails(null);
            }
        });
    }

    /**
     * Helper method to handle request for Ad on Slider images.
     */
    private void sendSliderAdRequest() {
        String whichIdToUse = getTmsIdForSliderAdRequest();
        // An empty ID is only logged. The ad request is still sent.
        if(TextUtils.isEmpty(whichIdToUse)) {
            ViggleLog.logError(TAG, "TMS ID that should be associated with ad is null");
        }
        mSliderAdView.loadAd(AdUnit.SHOW_PAGE_SLIDER, whichIdToUse, getAdditionalAdTargetingCustomParameters());
    }
    
    /**
     * Helper method for updating the show image view with a URL. This method also checks if selected show is checked or not and updates checked image visibility state accordingly.
     * @param imageUrl show image
     */
    private void setShowImage(String imageUrl) {
      
        // Take appropriate actions with respect to the checked state
        updateCheckinStatus(isCheckedIntoThisShow());
        
        // The checked-in badge is updated before the image request is made.
        mShowImage.setImageUrl(this, imageUrl);
    }

    /**
     * Display the checkin modal that will help the user to cancel or perform Tv Match Checkin for this show.
     */
    private void showCheckinConfirmModal() {
        // We can navigate back to the home screen from the checkin modal
        mShouldNavigateBackToHomeScreen = true;
        
        // Opening the modal also makes the home button return to the home screen instead of
        // finishing this page.
        ConfirmTVMatchModalView confirmTVMatchModal = new ConfirmTVMatchModalView(mShowDetails, mIsManualCheckin, mCheckinType);
        confirmTVMatchModal.setOnCheckinCompleteListener(this);
        confirmTVMatchModal.show(this);
    }

    /**
     * Helper method that is called whenever there is an error occurred while starting the commercial break for the show.
     */
    private void showCommercialBreakStartError() {
        // The flag is cleared first so the error is shown at most once per failure.
        mShouldShowCommercialBreakStartError = false;
        // Without commercial break details there is nothing to retry, so only a timed notification
        // is shown.
        if(null == mCurrentCommercialBreakDetails) {
            ViggleLog.logError(TAG, "Commercial break details are not available when showing the error message that there was an error starting commercial break.");
            Bundle notificationArgs = GenericNotificationView.getNotificationArgs(getString(R.string.modal_title_something_wrong),
                    getString(R.string.modal_body_start_commercial_break_failure, mShowTitle));
            TimedNotificationPopup.INSTANCE.showNotification(this, TimedNotificationPopup.NotificationType.GENERIC, notificationArgs, true);
            return;
        }
        
        GenericActionModalView view = new GenericActionModalView(getString(R.string.modal_title_something_wrong),
                getString(R.string.modal_body_start_commercial_break_failure, mShowTitle), getString(R.string.cancel), getString(R.string.modal_btn_try_again),
                new GenericActionModalView.OnButtonClickListener() {

                    @Override
                    public void onLeftOrTopButtonClicked(ViggleButton button) {
                        // Update UI to show that user is not checked in.
                        updateCheckinStatus(false);
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onRightOrBottomButtonClicked(ViggleButton button) {
                    }
                }, new GenericActionModalView.OnButtonEventParameterCallback() {
                    
                    @Override
                    public String getDialogName() {
                        return "Retry Commercial Break";
                    }
                    
                    @Override
                    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View v) {
                        return null;
                    }
                    
                    @Override
                    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View v) {
                        return null;
                    }
                });
        view.show(this);
    }

    /**
     * Show the reminder button for reminders take appropriate action with respect to the broadcast details supplied. If broadcast details is null or invalid then
     * reminder button will be disabled.
     * @param broadcast with respect to the show.
     */
    private void showReminderButton(BroadcastDetails broadcast) {
        mCustomReminderButton.setVisibility(View.GONE);
        mReminderButton.setVisibility(View.VISIBLE);

        /*
         * Check if next broadcast details are valid for this show or not.
         */
        Date broadcastTime = null != broadcast ? broadcast.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE) : null;
        // The button is disabled when there is no next broadcast, no start time, or the show is
        // airing or has already aired.
        boolean isDisabled = null == broadcast || broadcastTime == null 
                || ShowsController.INSTANCE.isShowRunningCurrently(broadcast) || ShowsController.INSTANCE.hasShowAiredAlready(broadcast);
        
        // Set the reminder button as set if reminder for the show was already set by the user
        String showIdToCheck = null != broadcast ? broadcast.getShowId() : mShowDetails.getEpisodeId();
        boolean isSet = ReminderManager.INSTANCE.isReminderSet(getApplicationContext(), showIdToCheck);
        
        updateReminderButton(isDisabled, isSet);
    }

    // COMBRE BAR CONTROLS

    private void tapShowLargeCountdown() {
        // The drawer slides from 250 dip above its position back to 0 over 500 ms. The collapsed
        // bar is hidden as soon as the animation starts.
        PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat("translationY", -dipToPixels(250), 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mTopNavDrawer, pvhTranslateY);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                collapsedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    private void tapShowSmallCountdown() {
        // This is the reverse slide. The collapsed bar is shown right away, not when the slide
        // ends.
        PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat("translationY", 0, -dipToPixels(250));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mTopNavDrawer, pvhTranslateY);
        animator.setDuration(500);

        animator.start();
        collapsedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Update checkin status by displaying the checked pill if user is checked into this show currently.
     * @param isCheckedIn state of user for this show.
     */
    private void updateCheckinStatus(boolean isCheckedIn) {
        int visibility = isCheckedIn ? View.VISIBLE : View.GONE;
        mShowCheckedInImage.setVisibility(visibility);
    }
    
    /**
     * Converts a value in dip into pixels.
     * @param dip how much the nav should be moved
     * @return The number of pixels
     */
    private int dipToPixels(float dip) {
        // For example, 250 dip on a screen with density 2.0 gives 500 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.getResources().getDisplayMetrics());
    }

    /**
     * Method to update the view for like button with respect to the like state of user for the show.
     * @param isLiked state of the show is liked by the user or not
     */
    private void updateLikeButton(boolean isLiked) {
        if (isLiked) {
            mLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav_on, 0, 0, 0);
            ViewCompat.setBackgroundTintList(mLikeButton, AppCompatResources.getColorStateList(this, R.color.show_favorite_enabled_shade));
            mLikeButton.setText(R.string.like_btn_text);
        } else {
            mLikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav_off, 0, 0, 0);
            ViewCompat.setBackgroundTintList(mLikeButton, AppCompatResources.getColorStateList(this, R.color.show_favorite_disabled_shade));
            mLikeButton.setText(R.string.favorite_btn_text);
        }

        // Change the tag and like state of button depending upon the state of the like.
        mLikeButton.setTag(isLiked);
    }

    /**
     * Method to update the UI of Reminder button depending upon user selected the reminder button or not.
     * 
     * @param isDisabled state of reminder button
     * @param isSet state of reminder
     */
    private void updateReminderButton(boolean isDisabled, boolean isSet) {
        // Update UI on the basis of state of reminder button
        if (isDisabled) {
            mReminderButton.setEnabled(false);
        } else {
            mReminderButton.setEnabled(true);
            if (isSet) {
                mReminderButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bell, 0, 0, 0);
                ViewCompat.setBackgroundTintList(mReminderButton, AppCompatResources.getColorStateList(this, R.color.show_favorite_enabled_shade));
                mReminderButton.setText(R.string.reminder_added_btn_text);
            } else {
                mReminderButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bell_off, 0, 0, 0);
                ViewCompat.setBackgroundTintList(mReminderButton, AppCompatResources.getColorStateList(this, R.color.show_favorite_disabled_shade));
                mReminderButton.setText(R.string.reminder_btn_text);
            }
        }
    }

    /**
     * Utility method to update the show title, air info etc depending upon the API response received.
     * @param show cannot be null. This object would be parsed to get show title
     * @param broadcast can be null. This object will be parsed to get show air info.
     */
    private void updateShowDescription(Show show, BroadcastDetails broadcast) {
        // Set title details
        /*
         * Check if show detail has title or not. If not then use the previously known title.
         */
        String showTitle = show.getShowTitle();
        /*
         * Assigning this title to the Show title data member, so that it stays available for later use.
         */
        if(TextUtils.isEmpty(showTitle)) {
            showTitle = mShowTitle;
        }
        else {
            mShowTitle = showTitle;
        }
        /*
         * Check if title is available for the show.
         */
        if(TextUtils.isEmpty(showTitle)) {
            ViggleLog.logError(TAG, "Show title is not available for show ID:"+mShowDetails.getShowId());
            return;
        }
        
        mShowTitleView.setText(showTitle);

        // Set the air info detail if date details are returned in the broadcast
        if (null != broadcast) {
            Date date = broadcast.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);
            if (null != date) {
                String networkName = null != broadcast.getNetworkDetails() ? broadcast.getNetworkDetails().getChannelName() : null;
                String formattedDateTime = DateTimeUtil.getDisplayDateTimeString(date, networkName, GeneralUtils.BroadcastFormatEnum.SHORT);
                mShowAiringInfoView.setText(formattedDateTime);
                mShowAiringInfoView.setVisibility(View.VISIBLE);
            }
        }

        // Make the show description visible
        mShowDescription.setVisibility(View.VISIBLE);
        mShowDescriptionDivider.setVisibility(View.VISIBLE);
    }
    
    /**
     * Helper method which create and display views for various subviews located in the show page. Subview can be horizontal and vertical. Based on the type of the subview the methods also creates
     * the sub view for type and adds them to the layout accordingly.
     * @param subViews
     */
    private void updateSubViews(List<SubView> subViews) {
        ViggleLog.d(TAG, "Update Subviews");
        if(null != subViews && !subViews.isEmpty()) {
            for(SubView subview : subViews) {

                SubView.Type type = subview.getType();
                // Subviews are laid out by their type
                switch(type) {
                case UNKNOWN:
                    return;
                case FACEBOOK:
                case TWITTER:
                case WIKI:
                case IMDB:
                    // TWITTER is laid out as a horizontal button here. When it is clicked,
                    // openCustomLink still sends it to the VAPP path.
                    addHorizontalSubview(subview);
                    break;
                default:
                    ViggleLog.d(TAG, "Default Subview");
                    addVerticalSubview(subview);
                    break;                    
                }
            }
        }
        else {
            ViggleLog.d(TAG, "Subviews is empty");
        }
    }

    @AnonymousClassAnnotation
    private final class AdBreakCommercialBreakPlayerCallback implements CommercialBreakPlayerCallback {

        private final int mAdBreakSegmentNumber;

        AdBreakCommercialBreakPlayerCallback(int adBreakSegmentNumber) {
            mAdBreakSegmentNumber = adBreakSegmentNumber;
        }

        @Override
        public void onCommercialBreakPlayerStarted(AdUnit adUnit, boolean hasStartedSuccessfully) {
            ViggleLog.d(TAG, "Preroll started for segment number " + mAdBreakSegmentNumber + " with success:" + hasStartedSuccessfully);
            // If the player never started, the activity will not be stopped and resumed. So the
            // flag is cleared and the countdown restarted here, or no further break could play.
            if (!hasStartedSuccessfully) {
                // Keep update the UI to reflect the changes
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure the root layout is clickable
                        mShowPageViewWithProgressBar.setEnabled(true);
                        mLoadingIndicator.setVisibility(View.GONE);
                    }
                });
                
                startCombreTimer();
                mIsActivityStoppedForPlayingAd = false;
            }
        }

        @Override
        public void onCommercialBreakPlayerFinished(AdUnit adUnit, int playedSuccessfullyCount, int playedSkippedCount,
                int numberOfAdToBePlayed, int numberOfAdsToBeWatchedToGetCreditUnits) {
                // The number of ads that earn credit is sent as a string to the award request. The
                // points themselves come back inside the toast message, not as a separate field.
                postAdViewsAndAwardPoints(numberOfAdsToBeWatchedToGetCreditUnits);
                
                // Keep update the UI to reflect the changes
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure the root layout is clickable
                        mShowPageViewWithProgressBar.setEnabled(true);
                        mLoadingIndicator.setVisibility(View.GONE);
                    }
                });
                startCombreTimer();
        }

        @Override
        public void onCommercialBreakAdStarted(AdUnit adUnit, int adIndexPlayed, boolean hasAdStartedSuccessfully) { /*NA*/ }

        @Override
        public void onCommercialBreakAdFinished(AdUnit adUnit, int adIndexPlayed, boolean hasAdPlayedSuccessfully) { /*NA*/ }
        
        private void postAdViewsAndAwardPoints(int numberOfAdsToWatchForPoints) {
            /*
             * Prepare data members to be used in calling the Award points rest API
             */
            String packageName = getApplicationContext().getPackageName();

            String androidId = AndroidUtils.getAndroidId(ShowPageActivity.this);
            
            String authProductIdentifier = BuildConfig.secretKeys.authProductIdentifier;
            
            // Makes the rest request
            PerkAPIRequestController.INSTANCE.postAdViewAndAwardPoints(ShowPageActivity.this, packageName, androidId, authProductIdentifier, String.valueOf(numberOfAdsToWatchForPoints), new OnRequestFinishedListener<PostAwardPointsModel>() {
                
                @Override
                public void onSuccess(PostAwardPointsModel body, String message) {
                    // Get message for toast from body
                    String toastMessage = body.getToastMessage();
                    /*
                     * If message is not empty then perform necessary updates for local stored points and display the notification message to the user.
                     */
                    if(!TextUtils.isEmpty(toastMessage)) {
                        /*
                         * Extract number of points from the response
                         */
                        int pointsAwarded = toastMessage.matches("(?s).*[0-9].*") ? Integer.parseInt(toastMessage.replaceAll("[^0-9]", "")) : 0;
                        // If zero points were awarded, the stored points are left alone and no
                        // notification is shown.
                        if(pointsAwarded == 0)
                        {
                            return;
                        }
                        // The award is added to the locally stored total. For example, 1200 stored
                        // plus 25 awarded gives 1225.
                        final int pointsAfterUpdate = PreferencesController.UserIntPreferences.USER_POINTS.getValue(ShowPageActivity.this) + pointsAwarded;
                        
                        PerkUserController.INSTANCE.updatePerkPoints(ShowPageActivity.this, pointsAfterUpdate);

                        if(pointsAwarded > 0) {
                            PerkUserController.INSTANCE.notifyPointAwarding(ShowPageActivity.this, getString(R.string.success_award_points, pointsAwarded));
                        }
                        else {
                            ViggleLog.e(TAG, "Empty message / points awarded: " + toastMessage + " awarded: " + pointsAwarded);
                        }
                    }
                }
                
                @Override
                public void onFailure(ErrorType errorType, PerkResponse<PostAwardPointsModel> errorResponse) {
                    /*
                     * In case we are not able to receive response then lets have a log for debugging purpose.
                     */
                    String errorResponseString = null;
                    if(null != errorResponse) {
                        try {
                            // The error response is serialized only so it can go into the log and
                            // the analytics error. A serialization failure just leaves the string
                            // null.
                            errorResponseString = new Gson().toJson(errorResponse);
                        }
                        catch(JsonSyntaxException e) {
                            errorResponseString = null;
                        }
                    }
                    /*
                     * Make entries in the logs and also send it to analytics.
                     */
                    if(ErrorType.FORCE_UPDATE != errorType) {
                        ViggleLog.logError(TAG, "Error occurred while awarding video points. Response received:"+errorResponseString);
                        AnalyticsManager.getInstance(ShowPageActivity.this).trackError("invalid_perk_response",
                                "Response received for award video points API: "+errorResponseString, null);
                    }
                }
            });
        }
    }


    /**
     * This class represents the Commercial Break player Callback that needs to be passed to the Commercial Break Player.
     */
    @AnonymousClassAnnotation
    @com.jalsafen.util.reference.AnonymousClassAnnotation
    private final class TVCheckinCommercialBreakPlayerCallback implements CommercialBreakPlayerCallback, OnRequestFinishedListener<Award> {

        @Override
        public void onCommercialBreakPlayerStarted(AdUnit adUnit, boolean hasStartedSuccessfully) {
            // As with ad breaks, a failed start clears the flag directly and goes straight to the
            // countdown.
            if (!hasStartedSuccessfully) {
                mIsActivityStoppedForPlayingAd = false;
                startCountdownLoop();
            }
        }

        @Override
        public void onCommercialBreakPlayerFinished(AdUnit adUnit, int playedSuccessfullyCount, int playedSkippedCount, int numberOfAdToBePlayed,
                                                    int numberOfAdsToBeWatchedToGetCreditUnits) {

            awardCheckinPoints(numberOfAdsToBeWatchedToGetCreditUnits);
        }

        @Override
        public void onCommercialBreakAdStarted(AdUnit adUnit, int adIndexPlayed, boolean hasAdStartedSuccessfully) { /*NA*/
        }

        @Override
        public void onCommercialBreakAdFinished(AdUnit adUnit, int adIndexPlayed, boolean hasAdPlayedSuccessfully) { /*NA*/
        }

        @Override
        public void onSuccess(Award award, String successMessage) {
            ShowPageActivity.this.awardCheckinPoints(award, successMessage);
        }


        @Override
        public void onFailure(ErrorType errorType, PerkResponse<Award> errorResponse) {
            /*
             * In case we are not able to receive response then lets have a log for debugging purpose.
             */
            if(ErrorType.FORCE_UPDATE != errorType) {
                ViggleLog.logError(TAG, "There is an error while awarding points to the user for successful TV checkin. Error type: "+errorType);
            }
        }

        /**
         * Points are requested only when a checkin ID exists and at least one ad earned credit.
         * The countdown restarts in every case, so the loop continues even without points.
         */
        private void awardCheckinPoints(int numberOfAdsToBeWatchedToGetCreditUnits) {
            /*
             * Check if we should perform the award points REST API request or not.
             */
            if(null != mCurrentCommercialBreakDetails && !TextUtils.isEmpty(mCurrentCommercialBreakDetails.getCheckinId())) {
                // Points should be given to the user if and only if the user should be given points
                if(numberOfAdsToBeWatchedToGetCreditUnits > 0) {
                    // This object is passed as the request listener, so the result arrives in
                    // onSuccess or onFailure below.
                    ViggleAPIRequestController.INSTANCE.awardTVCheckinPoints(ShowPageActivity.this, mCurrentCommercialBreakDetails.getCheckinId(),
                            numberOfAdsToBeWatchedToGetCreditUnits, this);
                }

                // start the countdown timer again after the ad is played on the screen
                startCountdownLoop();

            }
            else {
                ViggleLog.logError(TAG, "Checkin details are not available, that's why cannot assign points to the user.");

                // start the countdown timer again
                startCountdownLoop();
            }
        }

        /**
         * Get the countdown timer to count down to start the next commercial break
         */
        private void startCountdownLoop() {
            countdownTimerLayout.setVisibility(View.VISIBLE);
            startCombreTimer();
        }
    }

    private final class ButtonTrackingEventParametersCallback implements TrackingUtils.EventParametersCallback<View> {

        @Override
        public Map<String, String> getAdditionalEventParameters(View param) {
            // Every button event from this page carries the same referrer.
            Map<String, String> params = new HashMap<String, String>();
            params.put("referrer", "show_page");
            return params;
        }
    }

    private final class CustomLinkTrackingEventParametersCallback implements TrackingUtils.EventParametersCallback<View> {

        @Override
        public Map<String, String> getAdditionalEventParameters(View view) {
            // Only views tagged with a SubView get parameters. list_position is the view's index
            // in its container, so the third link gives "2".
            Object tag = view.getTag();
            if (null != tag && tag instanceof SubView) {
                SubView customLink = (SubView) tag;
                Map<String, String> params = new HashMap<String, String>();
                params.put("custom_link_sub_type", customLink.getType().name().toLowerCase(Locale.ENGLISH));
                ViewParent parent = view.getParent();
                if (null != parent && parent instanceof ViewGroup) {
                    params.put("list_position", Integer.toString(((ViewGroup) parent).indexOfChild(view)));
                }
                params.put("referrer", "show_page");
                return params;
            }
            return null;
        }
    }
}
