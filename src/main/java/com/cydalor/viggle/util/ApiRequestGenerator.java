/*
 * Builds ApiRequest objects for liking or unliking a show, email or Facebook login, and
 * next-broadcast lookup. Each method takes its URL from BootstrapUtil and fills the request's
 * params map. Nothing here schedules the request.
 */
package com.cydalor.viggle.util;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.User;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ApiRequestGenerator {

    public static ApiRequest generateLikeApiRequest(String programId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getLikeShowURL());
        apiRequest.getParams().put("program_id", programId);
        return apiRequest;
    }

    public static ApiRequest generateUnlikeApiRequest(String programId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getUnlikeShowURL());
        apiRequest.getParams().put("program_id", programId);
        return apiRequest;
    }

    public static ApiRequest generateLoginApiRequest(String email, String password, String deviceToken) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getLoginURL());
        apiRequest.getParams().put("email", email);
        apiRequest.getParams().put("password", password);
        // StringUtils.isNotBlank omits a null, empty or whitespace-only token, so the device_token
        // key is absent rather than empty.
        if (StringUtils.isNotBlank(deviceToken)) {
            apiRequest.getParams().put("device_token", deviceToken);
        }
        return apiRequest;
    }

    public static ApiRequest generateFacebookLoginApiRequest(String accessToken, Long expiration, String deviceToken) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getFacebookLoginURL());
        apiRequest.getParams().put("access_token", accessToken);
        // The expiration is sent as its decimal string, and a null Long throws
        // NullPointerException here.
        apiRequest.getParams().put("expiration", expiration.toString());
        if (StringUtils.isNotBlank(deviceToken)) {
            apiRequest.getParams().put("device_token", deviceToken);
        }
        return apiRequest;
    }
    /**
     * Show ids are appended to the request's program id list. The headend_id param and the URL are
     * set only for a non-null user, so a null user yields ids but no URL from this method.
     */
    public static ApiRequest generateBroadcastDataRequest(List<String> programList,User user){
        ApiRequest apiRequest = new ApiRequest();
        for(String showId : programList){
            apiRequest.getProgramIds().add(showId);
        }
        if(user!=null){
            apiRequest.getParams().put("headend_id", user.getPrimaryTvProvider());
            apiRequest.setRequestUrl(BootstrapUtil.getNextBroadcastURL());
        }
        return apiRequest;
    }
}
