/*
 * Posts audio fingerprints to the identify endpoint one at a time on a single background thread
 * and turns each response into a call on the CheckinResultObserver. The histories from each
 * response are kept and sent with the next fingerprint, so requests form a chain. Every outcome
 * except an auto retry ends the session through cancel(), which sets a flag and shuts the executor
 * down so later fingerprints are dropped.
 */
package com.cydalor.viggle.checkin;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.IdentifyResponse;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.ServiceManager;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles matching the generated fingerprints against the server, and deciding what
 * action to take based on the possible match responses
 *
 */
public class CheckinRequestManager {
    private final String TAG = "CheckinRequestManager";

    /**
     * JSON of the histories from the last response; null or blank is sent as an empty JSON array.
     */
    private String lastHistory;

    private CheckinResultObserver observer;

    private String NEXT_ACTION_AUTO = "auto";
    private String NEXT_ACTION_MANUAL = "manual";
    private String NEXT_ACTION_INVALID = "invalid";

    /**
     * One thread keeps requests in submission order, so the history from one response is in place
     * before the next request is built.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean isCancelled;

    public CheckinRequestManager(String lastHistory){
        this.isCancelled = false;
        this.lastHistory = lastHistory;
    }

    public void setCheckinResultObserver(CheckinResultObserver observer){
        this.observer = observer;
    }

    /**
     * After cancel() the executor is shut down; returning here avoids execute throwing
     * RejectedExecutionException, and the lock keeps cancel() from slipping in between the check
     * and the call.
     */
    public synchronized void processFingerPrint(String fingerprint){
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(this.new FingerprintMatcherRunnable(fingerprint));
    }

    /**
     * Repeat calls only set the flag again. Tasks already queued still run, but they skip the
     * network call because of the flag.
     */
    public synchronized void cancel(){
        isCancelled = true;
        executor.shutdown();
    }

    private void sendIdentifyRequest(String fingerprint) {
        ApiRequest req = new ApiRequest();
        req.setRequestUrl(BootstrapUtil.getIdentifyURL());
        req.addPostParameter("audio_data", fingerprint);
        req.addPostParameter("history", StringUtils.isNotBlank(lastHistory) ? lastHistory : "[]");

        // Checked again just before the call, so a task queued before cancel() sends nothing.
        if (!isCancelled) {
            ResponseWrapper responseWrapper = ServiceManager.doCall(req);
            handleResponse(fingerprint, responseWrapper);
        }
    }

    private synchronized void handleResponse(String fingerprint, ResponseWrapper responseWrapper) {
        if (responseWrapper != null && !isCancelled) {
            if (responseWrapper.getErrors() != null && responseWrapper.getErrors().size() > 0){
                // Errors end the session: the observer is told and no further fingerprints are
                // accepted.
                observer.onConnectionError(responseWrapper.getErrors());
                cancel();
            } else {
                // not cancelled
                IdentifyResponse identifyResponse = (IdentifyResponse) responseWrapper.getData();
                if (identifyResponse != null) {
                    Gson gson = new Gson();
                    // A response without histories clears the history, so the next request sends
                    // "[]".
                    lastHistory = identifyResponse.getHistories() != null ? gson.toJson(identifyResponse.getHistories()) : null;
                    // A match is tested before nextAction, so match data wins over any next
                    // action.
                    if (successfulMatch(identifyResponse)) {
                        if (observer != null){
                            observer.foundCheckinMatch(identifyResponse);
                        }
                        cancel();
                    } else if (StringUtils.equalsIgnoreCase(identifyResponse.getNextAction(), NEXT_ACTION_AUTO)) {
                        if (observer != null){
                            observer.showTryAgain(lastHistory);
                        }
                    } else if (StringUtils.equalsIgnoreCase(identifyResponse.getNextAction(), NEXT_ACTION_MANUAL)) {
                        // "manual", "invalid" and any other or missing next action all end the
                        // session; only "manual" notifies the observer.
                        cancel();
                        if (observer != null){
                            observer.doManualCheckin(identifyResponse);
                        }
                    } else if (StringUtils.equalsIgnoreCase(identifyResponse.getNextAction(), NEXT_ACTION_INVALID)) {
                        cancel();
                    } else {
                        cancel();
                    }
                }
            }
        }
    }

    private boolean successfulMatch(IdentifyResponse identifyResponse) {
        return (identifyResponse.getMatchData() != null && !identifyResponse.getMatchData().isEmpty());
    }

    /**
     * Inner class, so the request reads and updates its outer manager's history and cancel state.
     */
    private class FingerprintMatcherRunnable implements Runnable {
        private String fingerprint;

        public FingerprintMatcherRunnable(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        @Override
        public void run() {
            sendIdentifyRequest(fingerprint);
        }
    }
}
