package com.cydalor.viggle.responsehandling;

import android.content.Intent;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.ResponseWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * ResponseNotifier stores the per-request responses, keyed by request id,
 * keeping only the most recent MAX_QUEUE_SIZE of them.
 * 
 */
public class ResponseNotifier {
	
	/**
	 * Maps request ids to responses. The queue keeps the same ids in insertion order so the oldest
	 * can be evicted.
	 */
	private static Map<String, ResponseWrapper> responseWrappers = Collections.synchronizedMap(new HashMap<String, ResponseWrapper>());
	
	private static final int MAX_QUEUE_SIZE = 25;
	/**
	 * An id added twice is queued twice. When its older copy is evicted, the map entry is removed
	 * even though the newer copy is still queued.
	 */
	private static LinkedList<String> queue = new LinkedList<String>();

	// Returns the stored wrapper for the request id
	public synchronized static ResponseWrapper getByRequestId(String requestId) {
		// Returns null for an id that was never added or has already been evicted.
		return responseWrappers.get(requestId);
	}

	/**
	 * Stores the response in a cache of at most 25 responses and,
	 * if the request asks for it, broadcasts that the response is available.
	 */
	public synchronized static void addAndNotify(ResponseWrapper wrapper, ApiRequest apiRequest) {

		// Fails before anything is stored or broadcast.
		if (wrapper == null) {
			throw new IllegalArgumentException("Null ResponseWrapper was passed into addAndNotify().");
		}

		if (StringUtils.isNotBlank(wrapper.getRequestId())) {
			String requestId = wrapper.getRequestId();
			responseWrappers.put(requestId, wrapper);
			queue.offer(requestId);
			
			// Limit the queue to MAX_QUEUE_SIZE
			while (queue.size() > MAX_QUEUE_SIZE) {
				String tmp = queue.remove();
				ResponseWrapper wrapTmp = responseWrappers.remove(tmp);
			}
			
			// Send a broadcast only if this notification is needed
			if (apiRequest.isSendNotification() == true) {
				Intent intent = new Intent("com.cydalor.viggle.intent.action.INTENT_BROADCAST_RESPONSEWRAPPER_AVAILABLE");
				// Adding request id to retrieve wrapper later on
				intent.putExtra("EXTRA_REQUEST_ID", requestId);
				ViggleApp.getAppContext().sendBroadcast(intent);
			}
		} else {
			// A blank request id stores nothing. The error names the override URL if one is set,
			// otherwise the request URL.
			String url = apiRequest.getOverrideUrl();
			if (StringUtils.isBlank(url)) {
				url = apiRequest.getRequestUrl();
			}
			throw new IllegalArgumentException("The ResponseWrapper's requestID was blank." + " URL: " + url);
		}
	}
}
