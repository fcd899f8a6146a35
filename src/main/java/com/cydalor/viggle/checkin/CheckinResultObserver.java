/*
 * Receives the outcome of each identify request: a match, a try-again with updated history, a
 * manual check-in, or connection errors.
 */
package com.cydalor.viggle.checkin;

import com.cydalor.viggle.model.IdentifyResponse;
import com.cydalor.viggle.model.ResponseError;

import java.util.List;

public interface CheckinResultObserver {
    public void foundCheckinMatch(IdentifyResponse response);
    public void showTryAgain(String lastHistory);
    public void doManualCheckin(IdentifyResponse response);
    public void onConnectionError(List<ResponseError> errors);
}
