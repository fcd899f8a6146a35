package com.cydalor.viggle.interfaces;

import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;

import java.util.List;

/**
 * Listener interface for API request callback. 
 * 
 * ApiDownloadManager object will call onDataAvailable or onApiRequestError 
 * methods of the concrete objects implementing this interface.
 */

public interface ApiRequestListener {
  /**
   * Every listener here returns false for this.
   */
  @Deprecated
  public boolean isListeningForRequest(String requestId);
  public void onDataAvailable(ResponseWrapper responseWrapper);
  public void onApiRequestError(List<ResponseError> errors);
  
  /**
   * Error categories. The callbacks themselves receive ResponseError lists, not these values.
   */
  public static enum ApiRequestError {
    NETWORK_CONNECTION_UNAVAILABLE,
    BAD_URL,
    PARSE_ERROR,
    SERVER_ERROR,
    UNKNOWN_ERROR
  }
}
