/*
 * Clears the cached user data once a TV provider preference update succeeds; failures are ignored.
 */
package com.cydalor.viggle.listeners;

import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

public class TVProviderPreferenceUpdateApiRequestListener implements ApiRequestListener {

	@Override
	public boolean isListeningForRequest(String requestId) {
		return false;
	}

	@Override
	public void onDataAvailable(ResponseWrapper responseWrapper) {
	  UserManager.clearUserData();
	}

	@Override
	public void onApiRequestError(List<ResponseError> errors) {
		
	}

}
