package com.cydalor.viggle.util;

import com.cydalor.viggle.asynctasks.ApiRequest;

public class ReliablePoster {

	/**
	 * Use this method when you want to fire a request and forget it
	 * 
	 * @param request
	 */
	public static void sendRequest(ApiRequest request) {
		// No listener is passed, so no caller receives the response or errors.
		ApiDownloadManager.scheduleApiRequest(request, null);
	}
}
