/*
 * Tracks API requests by id so a listener can tell which responses are its own. startListeningFor
 * keeps the first request stored under a duplicate id. getResponse asks ResponseNotifier only for
 * recorded ids and returns null for unknown ones.
 */
package com.cydalor.viggle.util;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.responsehandling.ResponseNotifier;

import java.util.HashMap;

public class RequestFilterUtil {

	private HashMap<String, ApiRequest> filteredUuids;

	public RequestFilterUtil() {
		filteredUuids = new HashMap<String, ApiRequest>(5, 1.0f);
	}

	public boolean listeningFor(String requestUuid) {
		return filteredUuids.containsKey(requestUuid);
	}

	public void startListeningFor(String requestUuid, ApiRequest request) {
		if (!listeningFor(requestUuid)) {
			filteredUuids.put(requestUuid, request);
		}
	}

	public void startListeningFor(ApiRequest request) {

		startListeningFor(request.getRequestId(), request);
	}

	public ResponseWrapper getResponse(String requestId) {
		ApiRequest filteredRequest = filteredUuids.get(requestId);
		ResponseWrapper response = null;
		if (null != filteredRequest) {

			response = ResponseNotifier.getByRequestId(requestId);

		}
		return response;
	}
}
