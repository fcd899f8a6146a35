/*
 * Handles the broadcast lookup behind a web page's request to set a show reminder. The constructor
 * takes the episode id and a flag from request params 1 and 2. onDataAvailable then either reports
 * an error or schedules a reminder for the first broadcast returned, and shows a toast on failure.
 * Results go back to the page as JSON under the key episodeId + shouldSet, but only if setWebView
 * was called first.
 */
package com.cydalor.viggle.listeners;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.AModel;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.Broadcasts;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ViggleAdViewResponse;
import com.cydalor.viggle.util.AppNotificationSettingsUtil;
import com.cydalor.viggle.util.JSResponseUtil;
import com.cydalor.viggle.util.ReminderManager;

import java.util.List;

@Deprecated
public class JSRemindersApiListener implements ApiRequestListener {
  
  private String TAG = "BroadcastForReminder";
  
  private Context applicationContext;

  private WebView webView;
  private JSInterfaceRequest request;
  private String episodeId;
  private String shouldSet;

  
  public JSRemindersApiListener(Context context, JSInterfaceRequest request) {
    applicationContext = context;
    this.request = request;
    // params must hold at least three entries, with Strings at positions 1 and 2; otherwise
    // construction throws.
    this.episodeId = ((String) request.getParams().get(1));
    this.shouldSet = ((String) request.getParams().get(2));
  }
  
  @Override
  public boolean isListeningForRequest(String requestId) {
    return false;
  }

  @Override
  public synchronized void onDataAvailable(ResponseWrapper responseWrapper) {
    AModel data = responseWrapper.getData();

    // A null or non-Broadcasts payload throws, so no reply reaches the page.
    if (data == null || !(data instanceof Broadcasts)) {
      throw new RuntimeException(
          "Received data is either null or not of type BroadcastData!");
    }
    
    Broadcasts broadcast = (Broadcasts) data;
    List<BroadcastData> broadcastData = broadcast.getBroadcasts();
    
    String responseJson = null;
    if (broadcastData == null || broadcastData.isEmpty()) {
      String errString = "Cannot create a reminder for that show!";
      Toast.makeText(applicationContext, errString, Toast.LENGTH_LONG).show();
      responseJson = generateResponseErrorJson(errString);
    }
    else if (ReminderManager.isReminderSet(applicationContext, episodeId)) {
      String errString = "A reminder is already set for that show.";
      Toast.makeText(applicationContext, errString, Toast.LENGTH_LONG).show();
      responseJson = generateResponseErrorJson(errString);
    }
    else {
      // Only the first broadcast is used, with the alert time read from the notification settings.
      BroadcastData show = broadcastData.get(0);
      responseJson = generateResponseJson();

      int alertTime = AppNotificationSettingsUtil.getAlertTimeInMinutes(applicationContext);
      ReminderManager.setReminder(applicationContext, show, alertTime);       
    }
    
    if (webView != null) {
      // For example, episode "42" and flag "true" give the key "42true".
      String key = episodeId + shouldSet;
      JSResponseUtil.sendResponse(webView, key, responseJson);
    }
  }


  /**
   * Builds the same reply as generateResponseJson, with an error status added.
   */
  private String generateResponseErrorJson(String error) {
    ViggleAdViewResponse response =
        JSResponseUtil.generateSetReminderAdViewResponse(request, shouldSet);
    response.setStatusError(error);

    return response.toJson();
  }
  
  private String generateResponseJson() {
    ViggleAdViewResponse response =
        JSResponseUtil.generateSetReminderAdViewResponse(request, shouldSet);

    return response.toJson();
  }
  
  @Override
  public synchronized void onApiRequestError(List<ResponseError> errors) {
    String errString = "Was unable to set reminder!";
    Toast.makeText(applicationContext,
        errString, Toast.LENGTH_LONG).show();
    if (webView != null) {
      JSResponseUtil.sendResponse(webView, episodeId + shouldSet,
          generateResponseErrorJson(errString));
    }
  }
  
  public synchronized void setWebView(WebView webView) {
    this.webView = webView;
  }
}
