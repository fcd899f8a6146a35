/*
 * Sends tracking pixel requests for an ad's requested, impression, started and finished events
 * through AdPixelRequestController. Each issue method checks a per-event flag on the
 * DartWrapperModel and sets it before firing, so repeat calls for the same model skip the send
 * once the flag reads as set. The flag is set even when the model has no DartModel and nothing is
 * sent.
 */
package com.cydalor.viggle;

import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.request.ad.AdPixelRequestController;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AdManager {
	static public String TAG = "AdManager";

	/**
	 * Fires the primary link first, then each additional link in list order, skipping null or
	 * blank entries; a null or empty list fires only the primary link, and a blank primary is
	 * skipped. logTag does not affect which requests go out.
	 */
	private static void firePixel(String rawLink, List<String> additionalLinks, String logTag) {
		if (!StringUtils.isBlank(rawLink)) {
			AdPixelRequestController.executeFirePixelRequest(rawLink);
		}
		if (additionalLinks != null && !additionalLinks.isEmpty()) {
			for (String additionalLink : additionalLinks) {
				if (StringUtils.isBlank(additionalLink)) {
					continue;
				}
				AdPixelRequestController.executeFirePixelRequest(additionalLink);
			}
		}
	}
	
	public static void issueRequestedForAd(DartWrapperModel modal) {
		// The flag is set before any request goes out, so a second call made while the first is
		// still running does not fire the pixels again.
		if (!modal.hasFiredRequested()) {
			modal.setFiredRequested(true);
			if (modal.getDartModel() != null) {
				// The requested event has no primary link, so only the requested links are fired.
				String url = null;
				firePixel(url, modal.getDartModel().getRequestedLinks(), "Requested");	
			}
		}
	}	
	
	public static void issueImpressionForAd(DartWrapperModel modal) {
		if (modal != null && !modal.hasFiredImpression()) {
			modal.setFiredImpression(true);
			if (modal.getDartModel() != null) {
				String url = modal.getDartModel().getImpressionLink();
				firePixel(url, modal.getDartModel().getAdditionalImpressionLinks(), "Impression");	
			}
		}
	}
	
	public static void issueStartedForAd(DartWrapperModel modal) {
		if (!modal.hasFiredStarted()) {
			modal.setFiredStarted(true);
			if (modal.getDartModel() != null) {
				// The amount is appended as a ";dnpoints=" suffix only when it is non-null and the
				// started link is not blank. For example, a started link ending "/start" with
				// amount 50 becomes ".../start;dnpoints=50". The additional started links never
				// get the suffix.
				Integer bpoAmount = modal.getAdThingy().getBpoInfo().getAmount();
				String url = modal.getDartModel().getStartedLink();
				if (bpoAmount != null && !StringUtils.isBlank(url)) {
					url = url + ";dnpoints=" + bpoAmount.toString();
				}
				firePixel(url, modal.getDartModel().getAdditionalStartedLinks(), "Started");	
			}
		}
	}
	
	public static void issueFinishedForAd(DartWrapperModel modal) {
		if (!modal.hasFiredFinished()) {
			modal.setFiredFinished(true);
			if (modal.getDartModel() != null) {
				String url = modal.getDartModel().getFinishedLink();
				firePixel(url, modal.getDartModel().getAdditionalFinishedLinks(), "Finished");	
			}
		}
	}
	
}
