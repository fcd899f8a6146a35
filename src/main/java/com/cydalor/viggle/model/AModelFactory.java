/*
 * Turns an API response body into a model object by comparing the request URL with the endpoint
 * addresses that BootstrapUtil returns. Branches are tested top to bottom and the first exact
 * match picks the parser. Most bind the text with Gson to a fixed class, and carousel and
 * engagement responses use their own JSONObject readers. One branch keeps the body as raw HTML and
 * one reads a string map. An unmatched URL falls back to the request's own model type, and without
 * one the result is null.
 */
package com.cydalor.viggle.model;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.util.BootstrapUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Factory class to create objects off a string.
 * 
 * 
 */
public class AModelFactory {

	/**
	 * Simple class name, published as a tag; nothing in this class reads it.
	 */
	public static String TAG = AModelFactory.class.getSimpleName();

	/**
	 * Instantiates objects extending AModel based on the request URL.
	 * 
	 * @param apiRequest
	 * @param jsonStr
	 * 
	 * @return AModel
	 */
	public static AModel create(ApiRequest apiRequest, String jsonStr) {
		// Stays null when no branch matches and the request has no model type. Gson also returns
		// null for a null or empty body, so any branch that uses Gson can yield null.
		AModel modelObj = null;

		// StringUtils.equals matches only identical text and tolerates null, so a URL with an
		// added query string or trailing slash skips this chain and lands in the model-type
		// fallback.
		if (( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getForgotPasswordURL()))) {
			// Forgot Password
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getLoginURL())
			|| StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getFacebookLoginURL())
			|| StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getFacebookUserLinkURL())
		) {
			// Log Me In
			modelObj = new Gson().fromJson(jsonStr, Login.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getRegisterURL()) ) {
			// Register
			modelObj = new Gson().fromJson(jsonStr, Register.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getMyProfileURL())
			|| StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getProfileURL())
		) {
			// Get Profile
			modelObj = new Gson().fromJson(jsonStr, User.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getCurrentCarouselURL()) ) {
			// Parsed by Carousel's own reader, which returns null on any JSONException.
			modelObj = Carousel.createFromJson(jsonStr);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getShowDetailURL())) {
			modelObj = new Gson().fromJson(jsonStr, ShowDetails.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getRewardsURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, RewardsAvailable.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getMyCheckinHistoryURL())
				|| StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getCheckinHistoryURL())) {
			modelObj = new Gson().fromJson(jsonStr, CheckinHistories.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getMyRedemptionHistoryURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, RewardsRedeemed.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getNextBroadcastURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, Broadcasts.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getProvidersURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, Providers.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getUpdateProfileURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, User.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getResendVerificationEmailURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getCancelAccountURL()) ) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getAdURL())) {
			// Ad bodies never throw out of this method: any exception from Gson is swallowed and
			// an empty DartModel is used instead, though a null or empty body still gives null
			// without an exception.
			try {
				modelObj = new Gson().fromJson(jsonStr, DartModel.class);	
			} catch (Exception e) {
				modelObj = new DartModel();
			}
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getEngagementURL())) {
			// Engagement responses use AdThingy's manual parser, which yields null when the text
			// is not valid JSON.
			modelObj = AdThingy.createFromJson(jsonStr);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getLikeShowURL())) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getUnlikeShowURL())) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getIdentifyURL())) {
			modelObj = new Gson().fromJson(jsonStr, IdentifyResponse.class);
		}  else if ( StringUtils.equals(apiRequest.getRequestUrl(), "http://bootstrap.tvrewards.example/android_settings")) {
			Gson gson = new Gson();
			// The TypeToken keeps the Map<String, String> generic type at runtime so Gson builds a
			// string map, e.g. {"mode":"on"} gives key mode mapped to on, which GenericJsonHashMap
			// then wraps.
			Type type = new TypeToken<Map<String, String>>() {}.getType();
			Map<?, ?> resultMap = gson.fromJson(jsonStr, type);
			modelObj = new GenericJsonHashMap(resultMap);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getCheckinSubmitURL())) {
			modelObj = new Gson().fromJson(jsonStr, CheckinResponse.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getSearchProgramTitleURL())) {
			// Program Search
			modelObj = new Gson().fromJson(jsonStr, QueryResultsResponse.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getSearchManualCheckinURL())) {
			// Program Search - Checkin Page
			modelObj = new Gson().fromJson(jsonStr, QueryResultsResponse.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getMyPointsHistoryURL())) {
			modelObj = new Gson().fromJson(jsonStr, TransactionCollection.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getMyLikesURL())
				||  StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getLikesURL())) {
			modelObj = new Gson().fromJson(jsonStr, LikesResponse.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getRedeemRewardURL())) {
			modelObj = new Gson().fromJson(jsonStr, Redemption.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getRenderRewardRedemptionURL())) {
			// This body is not parsed: the response text goes unchanged into a RawHtml.
			RawHtml rawHtml = new RawHtml();
			rawHtml.setHtmlString(jsonStr);
			modelObj = rawHtml;
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getEventsEngagementURL())) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getRegisterDeviceUrl())) {
			modelObj = new Gson().fromJson(jsonStr, Dummy.class);
		} else if ( StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getSocialMyFriendsUrl())) {
			modelObj = new Gson().fromJson(jsonStr, Friends.class);
		} else if ( apiRequest.getModel() != null) {
			modelObj = new Gson().fromJson(jsonStr, apiRequest.getModel());
		}
		
		return modelObj;
	}
	
}
