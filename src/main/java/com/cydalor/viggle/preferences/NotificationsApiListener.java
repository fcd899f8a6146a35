package com.cydalor.viggle.preferences;

import android.widget.Toast;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

/**
 * Responds to update activities requeted by the NotificationsPreferenceActivity.
 */
public class NotificationsApiListener implements ApiRequestListener {
    @Override
    public void onDataAvailable(ResponseWrapper responseWrapper) {
        
        // Clear the cached user so it is re-fetched after the change.
        UserManager.clearUserData();        
    }

    @Override
    public void onApiRequestError(List<ResponseError> errors) {
        // Uses the application context, so the toast can still show after the screen has closed.
        Toast.makeText(ViggleApp.getAppContext(), "Preferences were not saved correctly. Please try again", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public boolean isListeningForRequest(String requestId) {
        // Never claims a request by id.
        return false;
    }
}
