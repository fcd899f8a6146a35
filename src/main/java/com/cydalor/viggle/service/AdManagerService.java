package com.cydalor.viggle.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cydalor.viggle.adstuff.AdManager;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.ServiceResponseObserver;
import com.cydalor.viggle.model.AdThingy;
import com.cydalor.viggle.model.DartModel;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.responsehandling.ResponseNotifier;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * AdManagerService responsible to receiving a service call using Intent and starting OnStartCommand Method This received Intent should have the link to the AdUrl
 * which point will be saved locally and used to do an asynchronous request to respond with the needed information from DartModel & AdThingy Models
 * 
 * @see AdManager
 * 
 */
public class AdManagerService extends Service implements ServiceResponseObserver {

	// *****Logging****
	public static String TAG = "AdManagerService";

	/**
	 * Overwritten by each start. Each ad gets its own wrapper, kept under its engagement link until
	 * the AdThingy arrives.
	 */
	private String adUrl;
	private Map<String, DartWrapperModel> dartwrappers = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String adUrl = null;

		// Intents without a non-blank ad URL are ignored. START_NOT_STICKY means the system does
		// not restart the service with a null intent after killing it.
		if (intent != null && intent.getExtras() != null && StringUtils.isNotBlank(intent.getExtras().getString(AdManager.EXTRA_KEY_AD_URL))) {
			adUrl = intent.getExtras().getString(AdManager.EXTRA_KEY_AD_URL);
			this.adUrl = adUrl;
			start();
		}
		return START_NOT_STICKY;
	}

	public void start() {
		sendRequestAdUrl(adUrl);
	}

	/**
	 * @param adUrl : start a request to the given [ adUrl String ] Using scheduleApiRequest(ApiRequest request) is scheduled in the queue of ApiDownloadManager
	 *            Class
	 * @see ApiDownloadManager
	 */
	private void sendRequestAdUrl(String adUrl) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getAdURL());
		apiRequest.setOverrideUrl(adUrl);
		// Scheduled asynchronously, unlike AdDownloadTask. The result comes back through
		// processResponse.
		ApiDownloadManager.scheduleApiRequest(apiRequest);
	}

	/**
	 * @param dartModel : model holding the engagement link to request
	 */
	private void sendRequestAdThingy(DartModel dartModel) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setRequestUrl(BootstrapUtil.getEngagementURL());
		apiRequest.setOverrideUrl(dartModel.getEngagementLink());
		ApiDownloadManager.scheduleApiRequest(apiRequest);
	}

	public void processResponse(ResponseWrapper wrapper) {
		// Responses with errors or no data, and data types other than DartModel and AdThingy, are
		// ignored.
		if (wrapper != null && wrapper.getErrors() == null && wrapper.getData() != null) {
			if (wrapper.getData() instanceof DartModel) {
				processResponseDartModel((DartModel) wrapper.getData(), wrapper.getApiRequest().getOverrideUrl());
			} else if (wrapper.getData() instanceof AdThingy) {
				processResponseAdThingy((AdThingy) wrapper.getData(), wrapper.getApiRequest().getOverrideUrl());
			}
		}
	}

	private void processResponseDartModel(DartModel dartModel, String adUrl) {
		DartWrapperModel dartwrapper = new DartWrapperModel();
		dartwrapper.setDartModel(dartModel);
		dartwrapper.setAdUrl(adUrl);
		dartwrappers.put(dartModel.getEngagementLink(), dartwrapper);
		// Two steps: the DartModel arrives first and supplies the engagement link for the AdThingy
		// request.
		sendRequestAdThingy(dartModel);
	}

	private void processResponseAdThingy(AdThingy adThingy, String engagementLink) {
		DartWrapperModel dartwrapper = dartwrappers.remove(engagementLink);
		if (dartwrapper != null) {
			dartwrapper.setAdThingy(adThingy);
			// Keyed by the ad URL whose DartModel gave this engagement link.
			AdManager.adMap.put(dartwrapper.getAdUrl(), dartwrapper);
		}
	}

	@Override
	public void processResponse(String requestId) {
		// Yields null, and so nothing happens, if the id has already been evicted from
		// ResponseNotifier's 25-entry cache.
		ResponseWrapper wrapper = ResponseNotifier.getByRequestId(requestId);
		processResponse(wrapper);
	}
}
