/*
 * Sends a forgot-password request for the current user's email and retries on failure. Retries
 * reuse the same listener, so its attempt count carries across them. Success is ignored.
 */
package com.cydalor.viggle.listeners;

import android.widget.Toast;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;

import java.util.List;

public class ResetPasswordListener implements ApiRequestListener {
  
  private int attempts = 0;
  
  @Override
  public boolean isListeningForRequest(String requestId) { return false; }

  @Override
  public void onDataAvailable(ResponseWrapper responseWrapper) { /* no-op */ }
  
  @Override
  public void onApiRequestError(List<ResponseError> errors) {
    // Failures 1 and 2 wait a second and resend, and failure 3 shows the toast, so at most three
    // requests are sent.
    attempts++;
    if (attempts >= 3) {
      Toast.makeText(ViggleApp.getAppContext(),
          "Failed to send reset password email. Please try again!", Toast.LENGTH_LONG).show();
    }
    else {
      // Wait before retrying
      try { Thread.sleep(1000); } catch (InterruptedException e) {}
      // Each resend rereads the email. The one-second sleep blocks whichever thread delivered the
      // callback.
      sendResetPasswordRequest(this);
    }
  }
  
  public static void sendResetPasswordRequest() {
    // Each public call starts a fresh count from zero.
    sendResetPasswordRequest(new ResetPasswordListener());
  }
  
  private static void sendResetPasswordRequest(ResetPasswordListener listener) {
    String userEmail = UserManager.getUserEmail();
    
    ApiRequest apiRequest = new ApiRequest();
    apiRequest.setRequestUrl(BootstrapUtil.getForgotPasswordURL());
    apiRequest.getParams().put("email", userEmail);
    ApiDownloadManager.scheduleApiRequest(apiRequest, listener);
  }
}
