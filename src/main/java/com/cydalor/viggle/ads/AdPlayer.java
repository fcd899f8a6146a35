/*
 * Plays a downloaded ad by dispatching on its AdType: video goes to the in-app video player, HTML,
 * VAPP and VAST ads open activities for a result, TPAN and NIELSEN ads go to their own
 * controllers, and CPI ads open a URL. The package-level playDownloadedAd stores the caller's
 * callback per AdUnit before dispatching. When playback ends, onAdFinished uses the ad's recorded
 * state to choose between a finish and a failed-start notification, then records the new state and
 * sends an analytics event. A successful start leaves the callback stored so the finish can reach
 * it, while a failed start or a finish removes it.
 */
package com.cydalor.viggle.ads;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.ads.AdModel.AdState;
import com.cydalor.viggle.ads.nielsen.NielsenVideoPlayer;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.ads.vast.VastAdActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.VideoPlayerController;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.nielsenplayer.NielsenPlayerController;

import java.util.HashMap;
import java.util.Map;

public class AdPlayer {
	private static final String LOG_TAG = "AdPlayer";

	/**
	 * Holds at most one callback per ad unit. It is null until the first play and again after
	 * clearData, and each entry is removed when that unit's play fails to start or finishes.
	 */
	private Map<AdUnit, ViggleWeakReference<AdPlayCallback>> mAdPlayCallbackRefs = null;

	AdPlayer() {
	}

	/**
	 * Dropping the map means any later start or finish notification finds no callback, so it is
	 * logged and ignored; the next play creates a new map.
	 */
	void clearData() {
		if (mAdPlayCallbackRefs != null && !mAdPlayCallbackRefs.isEmpty()) {
			mAdPlayCallbackRefs.clear();
		}
		mAdPlayCallbackRefs = null;
	}

	/**
	 * A given fragment overrides the activity argument, and later the fragment starts the activity
	 * for a result, so the result returns to the fragment. With no activity the callback hears a
	 * failed start at once and is never stored. A second play for the same unit clears the older
	 * reference before the new one replaces it in the map, so the earlier callback gets no
	 * notification.
	 */
	void playDownloadedAd(FragmentActivity activity, Fragment fragment, final AdUnit adUnit, final AdModel ad,
			int requestCode, boolean isClicked, AdPlayCallback playCallback) {
		if (fragment != null) {
			activity = fragment.getActivity();
		}

		if (activity == null) {
			ViggleLog.logError(LOG_TAG, "Activity is not valid that's why cannot play the Ad");
			playCallback.onAdStarted(adUnit, false);
			return;
		}

		if (isClicked) {
			AdController.INSTANCE.updateAdState(activity, adUnit, ad, AdState.AD_CLICKED);
		}

		if (mAdPlayCallbackRefs == null) {
			mAdPlayCallbackRefs = new HashMap<AdUnit, ViggleWeakReference<AdPlayCallback>>();
		}

		final ViggleWeakReference<AdPlayCallback> adPlayCallbackPrevRef = mAdPlayCallbackRefs.get(adUnit);
		if (adPlayCallbackPrevRef != null) {
			// Clean up previous ad callback.
			ViggleLog.e(LOG_TAG,
					"We still have old ad play callback evn though uer has requested for playing Ad again.");
			adPlayCallbackPrevRef.clear();
		}
		mAdPlayCallbackRefs.put(adUnit, new ViggleWeakReference<AdPlayCallback>(playCallback));

		playDownloadedAd(fragment, activity, adUnit, ad, requestCode);
	}

	/**
	 * Called when playback ends by any path. The ad's recorded state decides whether this counts
	 * as a finish or as a failed start. shouldUpdateFinishedState only controls whether
	 * AD_FINISHED or AD_PLAY_CANCELLED is recorded.
	 */
	public void onAdFinished(final Activity activity, final AdUnit adUnit, final AdModel ad, boolean isComplete,
			boolean isError, boolean shouldUpdateFinishedState) {
		// Started means the recorded state's numeric value is at least AD_STARTED's. A CPI ad is
		// marked started just before this call, so it counts as finished; a TPAN open that fails
		// before any start is reported as a failed start.
		final boolean adStarted = ad.getCurrentAdState().state >= AdState.AD_STARTED.state;
		if (adStarted) {
			notifyAdPlayFinished(adUnit, isComplete);
			if (shouldUpdateFinishedState) {
				final AdState adState = isComplete ? AdState.AD_FINISHED : AdState.AD_PLAY_CANCELLED;
				AdController.INSTANCE.updateAdState(activity, adUnit, ad, adState);
			}
		} else {
			// In this branch the callback's removal depends only on notifyAdPlayStarted(false), so
			// the callback hears onAdStarted(false) and never onAdFinished.
			notifyAdPlayStarted(adUnit, false);
		}

		// Tracking runs whether or not a callback was still stored.
		trackAdFinishedEvent(activity, adUnit, ad, isComplete, isError, adStarted);
	}

	void notifyAdPlayStarted(final AdUnit adUnit, final boolean isPlayStarted) {
		// A successful start keeps the entry for the later finish, and a failed start removes it,
		// since no finish will follow.
		final AdPlayCallback adPlayCallback = getAdPlayCallback(adUnit, !isPlayStarted);
		if (adPlayCallback == null) {
			return;
		}

		adPlayCallback.onAdStarted(adUnit, isPlayStarted);
	}

	/**
	 * Returns null when there is no map, no entry for the unit, or the callback has been
	 * collected. With removeCallback true the entry is removed, so no later notification
	 * for this unit reaches the callback.
	 */
	private AdPlayCallback getAdPlayCallback(final AdUnit adUnit, boolean removeCallback) {
		if (mAdPlayCallbackRefs == null) {
			ViggleLog.logError(LOG_TAG, "We don't have any ad play callbacks saved in the map.");
			return null;
		}

		final ViggleWeakReference<AdPlayCallback> adPlayCallbackRef = removeCallback ? mAdPlayCallbackRefs
				.remove(adUnit) : mAdPlayCallbackRefs.get(adUnit);
		if (adPlayCallbackRef == null) {
			ViggleLog.logError(LOG_TAG, "We don't have valid ad play callback saved for the ad unit.");
			return null;
		}

		// In removal mode the reference is read through remove() instead of get(), so the entry is
		// both taken out of the map and emptied.
		final AdPlayCallback adPlayCallback = removeCallback ? adPlayCallbackRef.remove() : adPlayCallbackRef
				.get();
		if (adPlayCallback == null) {
			ViggleLog.logError(LOG_TAG, "Ad play callback saved for the ad unit is not valid any more.");
			return null;
		}
		return adPlayCallback;
	}

	private void notifyAdPlayFinished(final AdUnit adUnit, boolean isComplete) {
		final AdPlayCallback adPlayCallback = getAdPlayCallback(adUnit, true);
		if (adPlayCallback == null) {
			return;
		}

		adPlayCallback.onAdFinished(adUnit, isComplete);
	}

	/**
	 * AD_STARTED is recorded before the URL opens so that the onAdFinished call right after it
	 * reports a completed finish instead of a failed start. The callback therefore hears
	 * onAdFinished(true) as soon as the URL has been handed off.
	 */
	private void openCPIAd(final Activity activity, final AdUnit adUnit, final AdModel ad) {
		AdController.INSTANCE.updateAdState(activity, adUnit, ad, AdState.AD_STARTED);
		IntentUtil.openUrl(activity, ad.getHTMLUrl());
		onAdFinished(activity, adUnit, ad, true, false, true);
	}

	/**
	 * The outcome arrives as an activity result under requestCode, so this class is not told
	 * directly. The stored callback stays in the map until something calls the public
	 * onAdFinished.
	 */
	private void openHtmlAd(final Activity activity, Fragment fragment, final AdUnit adUnit, final AdModel ad,
			int requestCode) {
		final Intent activityIntent = new Intent(activity, ViggleWebViewActivity.class);
		activityIntent.putExtra("ad_model", ad);
		activityIntent.putExtra("ad_unit", adUnit);
		activityIntent.putExtra("is_vapp", false);
		activityIntent.putExtra("no_link_out", true);
		if (fragment != null) {
			fragment.startActivityForResult(activityIntent, requestCode);
		} else {
			activity.startActivityForResult(activityIntent, requestCode);
		}
	}

	/**
	 * Uses the same web view activity as HTML ads, but with is_vapp set to true and vapp_level
	 * starting at 0.
	 */
	private void openVAPPAd(final Activity activity, Fragment fragment, final AdUnit adUnit, final AdModel ad,
			int requestCode) {
		final Intent activityIntent = new Intent(activity, ViggleWebViewActivity.class);
		activityIntent.putExtra("ad_model", ad);
		activityIntent.putExtra("ad_unit", adUnit);
		activityIntent.putExtra("is_vapp", true);
		activityIntent.putExtra("no_link_out", true);
		activityIntent.putExtra("vapp_level", 0);
		if (fragment != null) {
			fragment.startActivityForResult(activityIntent, requestCode);
		} else {
			activity.startActivityForResult(activityIntent, requestCode);
		}
	}

	private void openVastAd(final Activity activity, Fragment fragment, final AdUnit adUnit, final AdModel ad,
			int requestCode) {
		Intent activityIntent = new Intent(activity, VastAdActivity.class);
		activityIntent.putExtra("ad_model", ad);
		activityIntent.putExtra("ad_unit", adUnit);
		if (fragment != null) {
			fragment.startActivityForResult(activityIntent, requestCode);
		} else {
			activity.startActivityForResult(activityIntent, requestCode);
		}
	}

	/**
	 * A type with no case here starts nothing and sends no notification, so the callback stays
	 * stored.
	 */
	private void playDownloadedAd(Fragment fragment, FragmentActivity activity, final AdUnit adUnit, final AdModel ad,
			int requestCode) {
		switch (ad.getAdType()) {
			case VIDEO:
				playVideoAd(activity, adUnit, ad);
				break;
			case HTML:
				openHtmlAd(activity, fragment, adUnit, ad, requestCode);
				break;
			case VAPP:
				openVAPPAd(activity, fragment, adUnit, ad, requestCode);
				break;
			case VAST:
				openVastAd(activity, fragment, adUnit, ad, requestCode);
				break;
			case TPAN:
				if (!TPANAdController.INSTANCE.openTPANAd(activity, fragment, adUnit, ad, requestCode)) {
					// A TPAN open that returns false is treated as an incomplete, errored play.
					onAdFinished(activity, adUnit, ad, false, true, true);
				}
				break;
			case NIELSEN:
				// The player gets this instance along with the unit and ad.
				NielsenPlayerController.INSTANCE.initialize(activity,
						"YOUR_NIELSEN_APP_ID", new NielsenVideoPlayer(activity, adUnit, ad, this));
				break;
			case CPI:
				openCPIAd(activity, adUnit, ad);
				break;
			default:
				break;
		}
	}

	private void playVideoAd(FragmentActivity activity, final AdUnit adUnit, final AdModel ad) {
		boolean isPreroll = AdUtil.isPrerollAdUnit(adUnit);
		// The preroll flag is passed once as-is and once negated, so the two flags are always
		// opposite.
		VideoPlayerController.INSTANCE.playVideo(activity, ad.getVideoUrl(), isPreroll, !isPreroll,
				new VideoAdProgressListener(activity, adUnit, ad));
	}

	/**
	 * VideoAdProgressListener() - updates the ad state when the video ad
	 * starts and finishes playing.
	 */
	@AnonymousClassAnnotation
	private class VideoAdProgressListener implements VideoPlayerController.OnVideoProgressListener {
		/**
		 * The activity is held through a reference that can return null. When it does, both start
		 * and completion skip their state updates.
		 */
		private final ViggleWeakReference<FragmentActivity> mActivityRef;
		private final AdUnit mAdUnit;
		private final AdModel mAd;

		VideoAdProgressListener(FragmentActivity activity, AdUnit adUnit, AdModel ad) {
			mActivityRef = new ViggleWeakReference<FragmentActivity>(activity);
			mAdUnit = adUnit;
			mAd = ad;
		}

		@Override
		public void onVideoBuffered() {
		}

		@Override
		public void onVideoStarted() {
			final Activity activity = mActivityRef.get();
			if (activity == null) {
				ViggleLog.logError(LOG_TAG,
						"Activity is not valid that's why cannot update ad state when video has started.");
				return;
			}
			// Recording AD_STARTED here is what makes a later onAdFinished count as a finish. No
			// start notification is sent to the callback from this path.
			AdController.INSTANCE.updateAdState(activity, mAdUnit, mAd, AdState.AD_STARTED);
		}

		@Override
		public void onVideoCompleted(boolean isComplete, boolean isError) {
			final Activity activity = mActivityRef.get();
			// With no activity, onAdFinished is skipped, so the callback stays stored until
			// clearData or a replay of the same unit replaces it.
			if (activity == null) {
				ViggleLog.logError(LOG_TAG,
						"Activity is not valid that's why cannot update ad state when video has started.");
				return;
			}
			// shouldUpdateFinishedState is passed as true so that AD_FINISHED or AD_PLAY_CANCELLED is recorded.
			onAdFinished(activity, mAdUnit, mAd, isComplete, isError, true);
		}
	}

	/**
	 * Picks one event in priority order: not started, then error, then incomplete, then finished.
	 * For example, started with isError and isComplete both true gives EVENT_AD_PLAY_ERROR. TPAN
	 * ads of type APPSAHOLIC are never tracked here.
	 */
	private void trackAdFinishedEvent(Activity activity, final AdUnit adUnit, final AdModel ad, boolean isComplete,
			boolean isError, boolean isStarted) {
		if (AdType.TPAN == ad.getAdType() && AdType.TPANType.APPSAHOLIC == ad.getTPANType()) {
			return;
		}

		final boolean isFyberWaterfall = AdUtil.isWaterfallAdUnit(adUnit)
				&& AdType.TPAN == ad.getAdType() && AdType.TPANType.FYBER == ad.getTPANType();
		final boolean isFyberIntWaterfall = AdUtil.isWaterfallAdUnit(adUnit)
				&& AdType.TPAN == ad.getAdType() && AdType.TPANType.FYBER_INT == ad.getTPANType();
		// Fyber waterfall ads are tracked only when they played without error.
		if ((!isStarted || isError) && (isFyberIntWaterfall || isFyberWaterfall)) {
			return;
		}

		if (!isStarted) {
			AnalyticsManager.getInstance(activity).trackManualEvent(
					AnalyticsManager.ManualTrackingEvent.EVENT_AD_START_FAILED,
					AdUtil.getAdFailureTrackingParameters(adUnit, ad, "Failed to start ad"),
					activity);
		} else if (isError) {
			AnalyticsManager.getInstance(activity).trackManualEvent(
					AnalyticsManager.ManualTrackingEvent.EVENT_AD_PLAY_ERROR,
					AdUtil.getAdFailureTrackingParameters(adUnit, ad, "Error playing ad"),
					activity);
		} else if (!isComplete) {
			AnalyticsManager.getInstance(activity).trackManualEvent(
					AnalyticsManager.ManualTrackingEvent.EVENT_AD_PLAY_CANCELLED,
					AdUtil.getAdTrackingParameters(adUnit, ad),
					activity);
		} else {
			AnalyticsManager.getInstance(activity).trackManualEvent(
					AnalyticsManager.ManualTrackingEvent.EVENT_AD_FINISHED,
					AdUtil.getAdTrackingParameters(adUnit, ad),
					activity);
		}
	}

}
