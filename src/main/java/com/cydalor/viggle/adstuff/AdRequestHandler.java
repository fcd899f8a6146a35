/*
 * Fetches an ad in two chained requests and stores the result in AdManager.adMap. start schedules
 * a request for the ad URL. A DartModel reply is kept in the wrapper and triggers a second request
 * to its engagement link. An AdThingy reply completes the wrapper, which is then put in the map
 * under the original adUrl. Replies arrive through processResponse(String), which fetches the
 * wrapper for that request id from ResponseNotifier.
 */
package com.cydalor.viggle.adstuff;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.asynctasks.ServiceResponseObserver;
import com.cydalor.viggle.model.AdThingy;
import com.cydalor.viggle.model.DartModel;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.responsehandling.ResponseNotifier;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;

public class AdRequestHandler implements ServiceResponseObserver {

    public static String TAG = AdRequestHandler.class.getSimpleName();

    private String adUrl;
    /**
     * One wrapper per handler, filled across both replies; the map stores this same object, so
     * later setter calls change the stored entry.
     */
    private DartWrapperModel dartwrapper = new DartWrapperModel();

    public AdRequestHandler(String adUrl) {
        this.adUrl = adUrl;
    }

    public void start() {
        sendRequestAdUrl(adUrl);
    }

    private void sendRequestAdUrl(String adUrl) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getAdURL());
        apiRequest.setOverrideUrl(adUrl);

        ApiDownloadManager.scheduleApiRequest(apiRequest);
    }

    private void sendRequestAdThingy(DartModel dartModel) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getEngagementURL());
        apiRequest.setOverrideUrl(dartModel.getEngagementLink());

        ApiDownloadManager.scheduleApiRequest(apiRequest);
    }

    public void processResponse(ResponseWrapper wrapper) {
        // A null wrapper, any errors, null data or data of another type is dropped, and no map
        // entry is written.
        if (wrapper != null && wrapper.getErrors() == null && wrapper.getData() != null) {
            if (wrapper.getData() instanceof DartModel) {
                processResponseDartModel((DartModel) wrapper.getData());
            } else if (wrapper.getData() instanceof AdThingy) {
                processResponseAdThingy((AdThingy) wrapper.getData());
            }
        }
    }

    private void processResponseDartModel(DartModel dartModel) {
        dartwrapper.setDartModel(dartModel);
        sendRequestAdThingy(dartModel);
    }

    private void processResponseAdThingy(AdThingy adThingy) {
        // If an AdThingy arrives with no earlier DartModel, the stored wrapper has no dart model
        // set.
        dartwrapper.setAdThingy(adThingy);
        AdManager.adMap.put(adUrl, dartwrapper);
    }

    @Override
    public void processResponse(String requestId) {
        processResponse(ResponseNotifier.getByRequestId(requestId));
    }
}
