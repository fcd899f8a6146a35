/*
 * Plays a commercial break made of several ad slots in a row, driven by an ad unit and an ad count
 * taken from the launching intent. The waterfall list for the placement is fetched once. fetchAds
 * then downloads an ad for the current slot under a 45-second timeout, and onAdLoaded passes it to
 * playNextAd, which walks the waterfall entries until an SDK starts. Each finish, failure or
 * exhausted waterfall advances the slot and calls fetchAds again. Once the 1-based slot number
 * exceeds the count, the break reports its result, with the counters added to the result intent,
 * and finishes.
 */
package com.cydalor.viggle.ads.commercialBreakPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.cydalor.viggle.ads.AdActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdLoadedCallback;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdPlayCallback;
import com.cydalor.viggle.ads.AdType;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.tpan.TPANAdCategory;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.model.perk.waterfall.AdDetails;
import com.cydalor.viggle.model.perk.waterfall.AdWaterfall;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.R;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommercialBreakPlayerActivity extends AdActivity implements AdPlayCallback {

	private static final String LOG_TAG = "CommercialBreakPlayerActivity";

	private ProgressBar mLoadingIndicator = null;
	private AdUnit mAdUnit = null;
	private int mNumberOfAdsToPlay = 0;
	private Map<String, String> mAdditionalCustomTargetingParameters = null;

	private int mNumberOfAdsDownloadedSuccessfully = 0;
	private int mNumberOfAdsStartedSuccessfully = 0;
	private int mNumberOfAdsFinishedSuccessfully = 0;
	/**
	 * 1-based slot number; the break ends once it exceeds mNumberOfAdsToPlay, e.g. with 3 ads to
	 * play it ends when this reaches 4.
	 */
	private int mCurrentlyPlayingAdSlot = 1;
	/**
	 * 0-based index into mWaterfallAdsList; reset to 0 for each loaded ad and advanced past
	 * entries that are null, unrecognised or fail to start.
	 */
	private int mCurrentWaterfallAdSlot = 0;

	/**
	 * Reset at the start of each slot; if it is still zero when a slot ends, fetchAds or finish
	 * sends a no-fills event.
	 */
	private int mNumberOfAdsStartedSuccessfullyForCurrentSlot = 0;

	/**
	 * The timeout for the pending download, replaced by a new Timer per download; the download
	 * callback and AdTimerTask compare their captured timer with this to drop stale events.
	 */
	private Timer adLoadingTimer = null;
	
	private List<AdDetails> mWaterfallAdsList = null;
	/**
	 * Derived once from the whole waterfall in fetchAds, then reused for every slot: it is passed
	 * to downloadAd and set on each AdModel.
	 */
	private TPANAdCategory mCurrentTPANAdCategory = null;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_break_player);

		mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);

		processLaunchingIntent();
		// processLaunchingIntent has already reported and finished on invalid input; returning
		// keeps the waterfall request from running with no unit or a zero count.
		if (mAdUnit == null || mNumberOfAdsToPlay == 0) return;

		sendInventoryEvent();

		PerkAPIRequestController.INSTANCE.getWaterfalls(this, mAdUnit.adUnit, new OnRequestFinishedListener<AdWaterfall>() {

			@Override
			public void onSuccess(final AdWaterfall responseData, final String cacheTag) {
				mWaterfallAdsList = responseData.getAdWaterFall();
				// A missing or empty waterfall ends the break before any download, since both
				// fetchAds and playNextAd read from this list.
				if (mWaterfallAdsList == null || mWaterfallAdsList.isEmpty()) {
					ViggleLog.e(LOG_TAG, "Error: No ad sdk data available from Waterfall API for placement: " + mAdUnit.adUnit);

					onAdFinished(mAdUnit, null, true, false);
					finish();
				} else {
					fetchAds();
				}
			}

			@Override
			public void onFailure(final ErrorType errorType, final PerkResponse<AdWaterfall> cachedData) {
				ViggleLog.e(LOG_TAG, "Error getting result from waterfall API (placement: " + mAdUnit.adUnit + ") : " + errorType);

				onAdFinished(mAdUnit, null, true, false);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mLoadingIndicator.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending timeout from posting cancelDownload after the activity
		// is destroyed.
		cancelAdLoadingTimer();
		super.onDestroy();
	}

	private void cancelAdLoadingTimer() {
		if (adLoadingTimer != null) {
			adLoadingTimer.cancel();
			adLoadingTimer = null;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 256 is the request code playNextAd passes to playDownloadedAd, so results of played ads
		// are routed to AdController.
		if (256 == requestCode) {
			AdController.INSTANCE.onActivityResult(this, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// Covers the last slot: fetchAds only sends the no-fills event when it starts a following
		// slot.
		if (mNumberOfAdsStartedSuccessfullyForCurrentSlot == 0) sendNoFillsEvent();

		super.finish();
	}

	@Override
	protected Intent getResultIntent(final AdUnit adUnit, final AdModel adModel, final boolean isFinished) {
		final Intent resultIntent = super.getResultIntent(adUnit, adModel, isFinished);
		// Totals of the break are returned to the caller with the result, on top of what the base
		// class puts in.
		resultIntent.putExtra("ads_to_play_total", mNumberOfAdsToPlay);
		resultIntent.putExtra("ads_downloaded", mNumberOfAdsDownloadedSuccessfully);
		resultIntent.putExtra("ads_started", mNumberOfAdsStartedSuccessfully);
		resultIntent.putExtra("ads_finished", mNumberOfAdsFinishedSuccessfully);
		resultIntent.putExtra("should_update_ad_finished_state", false);
		return resultIntent;
	}

	public void onAdLoaded(final AdUnit adUnit, final AdModel adModel) {
		
		cancelAdLoadingTimer();
		
		ViggleLog.d(LOG_TAG, "onAdLoaded(): Ads loaded for mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot + " mNumberOfAdsDownloadedSuccessfully: "
				+ mNumberOfAdsDownloadedSuccessfully);

		// On the first successful download only, the player is reported as started, with slot 0.
		if (0 == mNumberOfAdsDownloadedSuccessfully) {
			CommercialBreakPlayer.INSTANCE.updateCommercialBreakPlayerState(adUnit, AdModel.AdState.AD_STARTED, 0, true);
		}

		++mNumberOfAdsDownloadedSuccessfully;

		// Each newly loaded ad is tried from the top of the waterfall, with a fresh per-slot start
		// count.
		mCurrentWaterfallAdSlot = 0;

		mNumberOfAdsStartedSuccessfullyForCurrentSlot = 0;

		playNextAd(adUnit, adModel);
	}

	public void onAdLoadFailed(final AdUnit adUnit) {
		
		cancelAdLoadingTimer();
		
		ViggleLog.d(LOG_TAG, "onAdLoadFailed(): Failure for mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot);

		// A failed or timed-out download is not retried; the slot is used up and counts toward
		// mNumberOfAdsToPlay.
		++mCurrentlyPlayingAdSlot;

		fetchAds();
	}

	@Override
	public void onAdStarted(final AdUnit adUnit, final boolean started) {
		CommercialBreakPlayer.INSTANCE.updateCommercialBreakPlayerState(adUnit, AdModel.AdState.AD_STARTED, mCurrentlyPlayingAdSlot, started);

		if (started) {
			++mNumberOfAdsStartedSuccessfully;
			++mNumberOfAdsStartedSuccessfullyForCurrentSlot;

			ViggleLog.d(LOG_TAG, "onAdStarted(): mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot + " \nstarted: " + started
					+ " \nmNumberOfAdsStartedSuccessfully: " + mNumberOfAdsStartedSuccessfully + "\n mNumberOfAdsStartedSuccessfullyForCurrentSlot: "
					+ mNumberOfAdsStartedSuccessfullyForCurrentSlot);

		} else {
			
			// The SDK did not start, so the same slot moves on to the next waterfall entry with a
			// fresh AdModel.
			++mCurrentWaterfallAdSlot;
			
			ViggleLog.d(LOG_TAG, "onAdStarted(): mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot + "\n started: " + started
					+ "\n mNumberOfAdsStartedSuccessfully: " + mNumberOfAdsStartedSuccessfully + "\n mCurrentWaterfallAdSlot: " + mCurrentWaterfallAdSlot
					+ "\n mNumberOfAdsStartedSuccessfullyForCurrentSlot: " + mNumberOfAdsStartedSuccessfullyForCurrentSlot);
			
			playNextAd(adUnit, new AdModel(null, AdUtil.isDisplayAdUnit(adUnit)));
			
		}
	}

	@Override
	public void onAdFinished(final AdUnit adUnit, final boolean completed) {
		Log.v("FOO", "Ad Finished");
		CommercialBreakPlayer.INSTANCE.updateCommercialBreakPlayerState(adUnit, AdModel.AdState.AD_FINISHED, mCurrentlyPlayingAdSlot, completed);

		if (completed) {
			++mNumberOfAdsFinishedSuccessfully;
		}
		Log.v("FOO", "total ads finished " + mNumberOfAdsFinishedSuccessfully);
		ViggleLog.d(LOG_TAG, "onAdFinished(): mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot + " \ncompleted: " + completed
				+ " \nmNumberOfAdsFinishedSuccessfully: " + mNumberOfAdsFinishedSuccessfully);

		// The slot is used up whether or not the ad completed; fetchAds either downloads for the
		// next slot or ends the break.
		++mCurrentlyPlayingAdSlot;

		fetchAds();
	}

	/**
	 * Sets the category and TPAN type on the model and plays it. Unusable entries are skipped by
	 * recursion with a new AdModel. When the waterfall is exhausted, the slot advances and
	 * fetchAds runs.
	 */
	private void playNextAd(final AdUnit adUnit, final AdModel adModel) {

		// play the ad SDK at the current waterfall position

		adModel.setTPANAdCategory(mCurrentTPANAdCategory);
		adModel.setAdType(AdType.TPAN);

		ViggleLog.d(LOG_TAG, "playNextAd(): mCurrentlyPlayingAdSlot: " + mCurrentlyPlayingAdSlot + " \nmNumberOfAdsToPlay: " + mNumberOfAdsToPlay
				+ " \nmNumberOfAdsStartedSuccessfully: " + mNumberOfAdsStartedSuccessfully + " \nmNumberOfAdsStartedSuccessfullyForCurrentSlot: "
				+ mNumberOfAdsStartedSuccessfullyForCurrentSlot + " \nmNumberOfAdsFinishedSuccessfully: " + mNumberOfAdsFinishedSuccessfully);

		// Guard against playing past the requested count; the two flags passed depend on whether
		// any ad finished.
		if (mCurrentlyPlayingAdSlot > mNumberOfAdsToPlay) {

			onAdFinished(mAdUnit, null, mNumberOfAdsFinishedSuccessfully == 0, mNumberOfAdsFinishedSuccessfully != 0);
			finish();

		} else {

			if (mCurrentWaterfallAdSlot < mWaterfallAdsList.size()) {
				
				AdDetails adDetails = mWaterfallAdsList.get(mCurrentWaterfallAdSlot);
				
				if (adDetails != null) {
					
					ViggleLog.d(LOG_TAG, "playNextAd(): AD SDK at waterfall position: " + mCurrentWaterfallAdSlot + " is: " + adDetails.getName() + " : " + adDetails.getUnitId());
					
					
					// Maps waterfall entries to SDKs: "appsaholic_combre" becomes APPSAHOLIC,
					// "fyber" with unit id "rewarded_video" becomes FYBER, any other "fyber"
					// becomes FYBER_INT, and any other name is skipped.
					if ("appsaholic_combre".equalsIgnoreCase(adDetails.getName()))
						adModel.setTPANType(AdType.TPANType.APPSAHOLIC);
					else if ("fyber".equalsIgnoreCase(adDetails.getName())) {
						if ("rewarded_video".equalsIgnoreCase(adDetails.getUnitId()))
							adModel.setTPANType(AdType.TPANType.FYBER);
						else
							adModel.setTPANType(AdType.TPANType.FYBER_INT);
					} else {
						++mCurrentWaterfallAdSlot;
						playNextAd(adUnit, new AdModel(null, AdUtil.isDisplayAdUnit(adUnit)));
						return;
					}
					
					// The ad is marked viewed before it plays; this activity is passed as the play
					// callback, so the outcome comes back through onAdStarted and onAdFinished.
					AdController.INSTANCE.updateAdState(this, adUnit, adModel, AdModel.AdState.AD_VIEWED);

					AdController.INSTANCE.playDownloadedAd(this, adUnit, adModel, 256, this);
					
				} else {
					++mCurrentWaterfallAdSlot;
					ViggleLog.w(LOG_TAG, "playNextAd(): AD details for position " + mCurrentWaterfallAdSlot + " unavialable!");
					playNextAd(adUnit, new AdModel(null, AdUtil.isDisplayAdUnit(adUnit)));
				}
				
			} else {
				
				// Every waterfall entry was tried without a start, so this slot is given up.
				++mCurrentlyPlayingAdSlot;
				ViggleLog.d(LOG_TAG, "playNextAd(): Incremented mCurrentlyPlayingAdSlot to " + mCurrentlyPlayingAdSlot);
				fetchAds();
				
			}
		}
	}

	private void fetchAds() {
		
		if (mCurrentlyPlayingAdSlot > mNumberOfAdsToPlay) {

			onAdFinished(mAdUnit, null, mNumberOfAdsFinishedSuccessfully == 0, mNumberOfAdsFinishedSuccessfully != 0);
			finish();

		} else {
			
			cancelAdLoadingTimer();
			
			// Computed only on the first call. Example: rewarded and non-rewarded fyber entries
			// plus appsaholic gives ALL; both fyber kinds without appsaholic gives ALL_FYBER;
			// rewarded fyber alone gives REWARDED_VIDEO; anything else, including appsaholic
			// alone, gives INTERSTITIAL.
			if (mCurrentTPANAdCategory == null) {
				boolean fyberFound = false, appsaholicFound = false, fyberRewardedVideoFound = false;
				for (AdDetails adDetail : mWaterfallAdsList) {
					if (adDetail != null) {
						ViggleLog.d(LOG_TAG, "Waterfall - got ad details: " + adDetail.getName() + " : " + adDetail.getUnitId());
						if ("appsaholic_combre".equalsIgnoreCase(adDetail.getName()))
							appsaholicFound = true;
						else if ("fyber".equalsIgnoreCase(adDetail.getName())) {
							if ("rewarded_video".equalsIgnoreCase(adDetail.getUnitId()))
								fyberRewardedVideoFound = true;
							else
								fyberFound = true;
						}
					}
				}
				
				if (fyberRewardedVideoFound && fyberFound) {
					if (appsaholicFound)
						mCurrentTPANAdCategory = TPANAdCategory.ALL;
					else
						mCurrentTPANAdCategory = TPANAdCategory.ALL_FYBER;
				} else {
					if (fyberRewardedVideoFound)
						mCurrentTPANAdCategory = TPANAdCategory.REWARDED_VIDEO;
					else
						mCurrentTPANAdCategory = TPANAdCategory.INTERSTITIAL;
				}
			}
			ViggleLog.d(LOG_TAG, "As per data from waterfall TPANAdCategory set to: " + mCurrentTPANAdCategory.name());
			
			// From the second slot on, the previous slot is closed out. A no-fill is reported if
			// nothing started, the count is reset, and an inventory event is sent after one second
			// on a background thread.
			if (mCurrentlyPlayingAdSlot > 1) {

				if (mNumberOfAdsStartedSuccessfullyForCurrentSlot == 0)
					sendNoFillsEvent();
				mNumberOfAdsStartedSuccessfullyForCurrentSlot = 0;

				(new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							sendInventoryEvent();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				})).start();

			}

			// If neither download callback fires within 45000 ms, AdTimerTask calls
			// cancelDownload, which is handled like a failed load.
			adLoadingTimer = new Timer();
			adLoadingTimer.schedule(new AdTimerTask(this), 45000L);
			
			AdController.INSTANCE.downloadAd(this, mAdUnit, mAdditionalCustomTargetingParameters, new AdLoadedCallback() {
				
				// Forwards only the first of loaded/failed for this download, and only while its
				// timeout is still the pending one. Later invocations are just logged.
				private boolean	isValid	= true;
				// Captured here so a callback from a download whose timer has since been replaced
				// or cancelled is ignored.
				private final Timer timer = adLoadingTimer;

				@Override
				public void onAdLoaded(final AdUnit adUnit, final AdModel adModel) {
					if (isValid && timer == adLoadingTimer) {
						isValid = false;
						CommercialBreakPlayerActivity.this.onAdLoaded(adUnit, adModel);
					} else {
						ViggleLog.e(LOG_TAG, "onAdLoaded():AdLoadedCallback: listener invoked when invalid!");
					}
				}

				@Override
				public void onAdLoadFailed(final AdUnit adUnit) {
					if (isValid && timer == adLoadingTimer) {
						isValid = false;
						CommercialBreakPlayerActivity.this.onAdLoadFailed(adUnit);
					} else {
						ViggleLog.e(LOG_TAG, "onAdLoadFailed():AdLoadedCallback: listener invoked when invalid!");
					}
				}
			}, mCurrentTPANAdCategory);
		}
	}

	private void processLaunchingIntent() {

		final Intent launchIntent = getIntent();

		if (launchIntent == null) {
			ViggleLog.logError(LOG_TAG, "Received invalid launching intent");
			onAdFinished(null, null, true, false);
			finish();
			return;
		}

		final Bundle intentExtras = launchIntent.getExtras();

		if (intentExtras == null) {
			ViggleLog.logError(LOG_TAG, "Received invalid extras in launching intent");
			onAdFinished(null, null, true, false);
			finish();
			return;
		}

		// Each check below reports the break as finished and closes the activity on the first
		// invalid value.
		mAdUnit = (AdUnit) intentExtras.getSerializable("ad_unit");
		if (mAdUnit == null) {
			ViggleLog.logError(LOG_TAG, "Received invalid ad unit in launching intent");
			onAdFinished(null, null, true, false);
			finish();
			return;
		}

		// The default of 0 makes a missing extra invalid; a negative count passes this check, but
		// fetchAds then ends the break at once because slot 1 already exceeds it.
		mNumberOfAdsToPlay = intentExtras.getInt("ads_to_play_total", 0);
		if (mNumberOfAdsToPlay == 0) {
			ViggleLog.logError(LOG_TAG, "Received invalid number of ads to play in launching intent");
			onAdFinished(mAdUnit, null, true, false);
			finish();
			return;
		}

		// Optional targeting pairs, read with getString, so a value that is not a String is stored
		// as null.
		Bundle parametersBundle = intentExtras.getBundle("additional_parameters");
		if (parametersBundle != null) {
			int parametersSize = parametersBundle.size();
			if (parametersSize > 0) {
				mAdditionalCustomTargetingParameters = new HashMap<String, String>(parametersSize);
				for (String key : parametersBundle.keySet()) {
					mAdditionalCustomTargetingParameters.put(key, parametersBundle.getString(key));
				}
			}
		}

		// Counters start from zero and the category is left for fetchAds to derive from the
		// waterfall.
		mNumberOfAdsDownloadedSuccessfully = 0;
		mNumberOfAdsStartedSuccessfully = 0;
		mNumberOfAdsStartedSuccessfullyForCurrentSlot = 0;
		mNumberOfAdsFinishedSuccessfully = 0;
		mCurrentlyPlayingAdSlot = 1;
		
		mCurrentTPANAdCategory = null;
	}
	
	/**
	 * Entry point for the download timeout; it abandons the current slot through onAdLoadFailed.
	 */
	public void cancelDownload() {
		onAdLoadFailed(mAdUnit);
	}

	private void sendInventoryEvent() {
		// Tracked as EVENT_AD_CLICKED, once at startup and again for each later slot; waterfall
		// units also carry their placement id.
		final Map<String, String> trackingParameters = AdUtil.getAdTrackingParameters(mAdUnit, null);
		if (AdUtil.isWaterfallAdUnit(mAdUnit))
			trackingParameters.put("placement_id", mAdUnit.adUnit);

		AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_CLICKED, trackingParameters, this);
	}

	/**
	 * Sent when a slot ends with no SDK started, as EVENT_AD_PLAY_ERROR, with the same parameters
	 * as the inventory event.
	 */
	private void sendNoFillsEvent() {
		final Map<String, String> trackingParameters = AdUtil.getAdTrackingParameters(mAdUnit, null);
		if (AdUtil.isWaterfallAdUnit(mAdUnit))
			trackingParameters.put("placement_id", mAdUnit.adUnit);

		AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_PLAY_ERROR, trackingParameters, this);
	}
	
	/**
	 * Runs on the Timer thread and posts to the main looper, so cancelDownload runs on the UI
	 * thread. It acts only if the timer it captured at construction is still the current
	 * adLoadingTimer.
	 */
	private class AdTimerTask extends TimerTask {
		
		CommercialBreakPlayerActivity context;
		private final Timer timer = adLoadingTimer;
		
		AdTimerTask(CommercialBreakPlayerActivity appContext) {
			context = appContext;
		}
		
		@Override
		public void run() {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (timer != null && timer == context.adLoadingTimer)
						context.cancelDownload();
				}
			});
		}
	
	}
	

}
