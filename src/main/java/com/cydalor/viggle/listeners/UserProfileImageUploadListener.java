/*
 * Retries a profile image upload on failure and clears the upload-in-progress flag at the end. The
 * caller schedules the first request; this listener only resends the stored one.
 */
package com.cydalor.viggle.listeners;

import android.widget.Toast;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

public class UserProfileImageUploadListener implements ApiRequestListener{
	
	
    private final String TAG = UserProfileImageUploadListener.class.getSimpleName();
    private int numRequests = 0;

    private ApiRequest apiRequest;
    public UserProfileImageUploadListener(ApiRequest request) {
        this.apiRequest = request;

    }
    @Override
    public boolean isListeningForRequest(String requestId) {
        return false;
    }

    @Override
    public void onDataAvailable(ResponseWrapper responseWrapper) {

    	// On success the cached user data is cleared and the in-progress flag is reset.
    	UserManager.clearUserData();
    	UserManager.setProfilePhotoUploadInProgress(false);
    	UserManager.clearUserData();
    }

    @Override
    public void onApiRequestError(List<ResponseError> errors) {
    	// Errors 1 to 3 each wait a second and resend, raising numRequests to 3. Error 4 gives up,
    	// so up to four requests are sent in all.
    	if (numRequests < 3) {
    		numRequests++;
    		//try resending the apiRequest
    		try{
    		
    			Thread.sleep(1000);
    		
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		ApiDownloadManager.scheduleApiRequest(apiRequest,  this);
    	} else{
    		// The flag is cleared on both final outcomes: success and giving up.
    		UserManager.setProfilePhotoUploadInProgress(false);
    		//show error toast
            Toast.makeText(ViggleApp.getAppContext(), "Was unable to upload profile image! Please try again.", Toast.LENGTH_LONG).show();

    	}

    }
}
