package com.cydalor.viggle.service;

import android.content.Context;
import android.os.Handler;

import com.cydalor.viggle.adstuff.AdManager;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.AdDownloadListener;
import com.cydalor.viggle.model.AdThingy;
import com.cydalor.viggle.model.DartModel;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.CurrentCheckinManager;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.ViggleLog;

import org.apache.commons.lang3.StringUtils;

/**
 * AdDownloadTask Class is an implementation of runnable Thread
 * This will handle retrieving AdEngagment data as well as add the obtained data [ DartWrapperModel dartwrapper ] to static map
 * 
 * @see AdDownloadManager The Manager class that runs AdDownloadTasks
 * 
 */
public class AdDownloadTask implements Runnable {

	// LogCat TAG
	public static String TAG = "AdDownloadTask";

	// AdUrl to be downloaded
	private String adUrl;
	// Notified on the main thread once the ad is ready
	private AdDownloadListener listener;

	/**
	 * Set only by the listener constructor. It posts onAdReady to the main looper.
	 */
	private Handler handler;

	public AdDownloadTask(Context context, String adUrl, AdDownloadListener listener) {
		this.listener = listener;
		this.adUrl = adUrl;
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Here handler and listener both stay null, so processResponseAdThingy never reaches the
	 * handler.
	 */
	public AdDownloadTask(Context context, String adUrl) {
		this.adUrl = adUrl;
	}

	@Override
	public void run() {
		// Fetch the ad and its engagement data
		sendRequestAdUrl(adUrl);
	}

	/**
	 * Appends the "kvcheckedin" parameter telling the ad server
	 * whether the user is checked in to something or not.
	 */
	private String addCheckedInParam(String pixelLink) {

		String ret = "";
		// Read when the request is built, so each download reflects the current check-in state.
		String checkedinString = CurrentCheckinManager.isCurrentlyCheckedIntoSomething() ? "y" : "n";

		// A blank link yields "" rather than null.
		if (!StringUtils.isBlank(pixelLink)) {
			// Check if the string ends-with (";")
			boolean endsInSemicolon = false;
			if (StringUtils.endsWith(pixelLink, ";")) {
				endsInSemicolon = true;
			}
			// For example, "a;b" and "a;b;" both become "a;b;kvcheckedin=n", with no doubled
			// separator.
			if (endsInSemicolon) {
				ret = pixelLink + "kvcheckedin=" + checkedinString;
			} else {
				ret = pixelLink + ";" + "kvcheckedin=" + checkedinString;
			}
		}

		ViggleLog.d(TAG, "AdDownloadTask ---- new adUrl    : " + ret);

		return ret;
	}

	// Sends a cache-breaking request for the AdUrl passed in
	// and, if the response is a DartModel, processes it.
	private void sendRequestAdUrl(String adUrl) {
		// ServiceManager.doCall runs on the pool thread. The ad request and then the engagement
		// request happen one after another within a single run().
		ApiRequest apirequest = new ApiRequest();
		apirequest.setRequestUrl(BootstrapUtil.getAdURL());
		apirequest.setOverrideUrl(addCheckedInParam(adUrl));
		apirequest.setBreakCache(true);

		ResponseWrapper dartModelWrapper = ServiceManager.doCall(apirequest);
		// A null wrapper, null data or a non-DartModel response ends the task with no callback.
		if (dartModelWrapper != null && dartModelWrapper.getData() != null && dartModelWrapper.getData() instanceof DartModel) {
			// Passes the caller's adUrl, not the one with the check-in parameter, so that is the
			// key later used in adMap.
			processResponseDartModel((DartModel) dartModelWrapper.getData(), adUrl);
		}
	}

	/**
	 * @param dartModel : handling the response coming from sendRequestAdUrl Method which includes the new url adURL String to be grabbed and retrieved if
	 *            it has new Data objects stored [ DartWrapperModel dartwrapper ]
	 */
	private void processResponseDartModel(DartModel dartModel, String adUrl) {
		// Creating new object of type DartWrapperModel
		DartWrapperModel dartwrapper = new DartWrapperModel();
		// Adding dart model to dartwrapper
		dartwrapper.setDartModel(dartModel);
		// Call sendRequest for AdDartwrapper with parameters DartWrapperModel, DartModel & AdUrl
		sendRequestAdThingy(dartwrapper, dartModel, adUrl);
	}

	private void sendRequestAdThingy(DartWrapperModel dartwrapper, DartModel dartModel, String adUrl) {
		ApiRequest apirequest = new ApiRequest();
		apirequest.setRequestUrl(BootstrapUtil.getEngagementURL());
		// The engagement request goes to the link taken from the DartModel just fetched.
		apirequest.setOverrideUrl(dartModel.getEngagementLink());
		apirequest.setBreakCache(true);

		ResponseWrapper adThingyWrapper = ServiceManager.doCall(apirequest);
		if (adThingyWrapper != null && adThingyWrapper.getData() != null && adThingyWrapper.getData() instanceof AdThingy) {
			processResponseAdThingy(dartwrapper, (AdThingy) adThingyWrapper.getData(), adUrl);
		}
	}

	/**
	 * @param dartwrapper : retrieved dartwrapper after doing sendRequest
	 * @param adThingy : adThingy link to be retrieved and parsed to AdThingy Model Object
	 * @param adUrl : AdUrl String
	 */
	private void processResponseAdThingy(DartWrapperModel dartwrapper, AdThingy adThingy, String adUrl) {
		// Adding adThingy to the dartwrapper
		dartwrapper.setAdThingy(adThingy);
		// Adding AdUrl to dartwrapper
		dartwrapper.setAdUrl(adUrl);
		// Adding dartwrapper to the static map ADUrl as a key and dartwrapper as the value
		AdManager.adMap.put(adUrl, dartwrapper);

		// Checking to see if listener object is valid
		if (this.listener != null) {
			// The callback runs on the main thread, after the map entry is stored.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAdReady(adUrl, dartwrapper);
				}
			});
		}
	}
}
