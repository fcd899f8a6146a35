/*
 * Connects JavaScript running in a WebView to native app features. Each public
 * @JavascriptInterface method takes a JSON message and turns it into a JSInterfaceRequest through
 * getRequest. It rejects the request unless the request's token equals the one given at
 * construction, checks the positional parameters, then acts and replies through a JSResponseUtil
 * built around the same WebView. The activity, the current ad, request headers and the game type
 * come from three sub-callbacks taken from the constructor's callback object, and any of them may
 * be null. Shared state lives in fields: the allow-to-leave flag, the URL whitelist used by
 * browserGoBack, ads stored by downloadAd for followCurrentAd, and the related show's TMS ID and
 * details. Results of child activities started with request codes 1000 and 32768 are handled only
 * when passed to onActivityResult, and isVappHandlingBackPressEvent blocks for up to four seconds
 * while the page answers through ExecuteJSFuture.
 */
package com.cydalor.viggle.vapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleWebViewActivity;
import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.cydalor.viggle.activity.social.Source;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdLoadedCallback;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdPlayCallback;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.controller.PointsController;
import com.cydalor.viggle.controller.VideoPlayerController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.controller.social.TwitterController;
import com.cydalor.viggle.controller.webpage.PerkWebPageController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.JsonHashMap;
import com.cydalor.viggle.model.PublicUser;
import com.cydalor.viggle.model.legacy.LegacyShowDetails;
import com.cydalor.viggle.model.legacy.LegacyUser;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.model.vapp.PostToSocialNetworkResponse;
import com.cydalor.viggle.receivers.PointsNotificationPayload;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.JSResponseUtil;
import com.cydalor.viggle.util.PreferencesUtil;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.VAppHackUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.webview.PerkPageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VAPPJavascriptInterface {

    private static final String TAG = "VAPPJavascriptInterface";

    /**
     * Target of goBack, goForward and loadUrl. browserGoBack also reads its current URL to test it
     * against the whitelist. All of these WebView calls are made inside main-thread runnables.
     */
    private final WebView mWebView;
    /**
     * Every success and error reply to the page goes through this object, and it also creates the
     * JSInterfaceRequest objects used to answer named JavaScript callbacks. The
     * checkIfVAPPCanHandleBackPressEvent calls used by isVappHandlingBackPressEvent go through it
     * as well.
     */
    private final JSResponseUtil mJSResponse;
    /**
     * Fixed at construction. getUserInfo uses it to pick the user payload (0 and 1 are handled,
     * any other value gets "Unauthorized"), and openNewVAPP copies it into the "vapp_level" extra
     * so child pages run at the same level.
     */
    private final int mVAPPLevel;
    /**
     * The secret that isTokenInvalid compares against. Requests that carry a different or empty
     * token get an error reply and no other effect.
     */
    private final String mToken;

    /**
     * Starts as true. It changes only through allowToLeave, is reported as YES/NO by
     * getAllowToLeave, and is passed negated to closeAd when end() dismisses an ad.
     */
    private boolean mIsAllowedToLeaveWithoutFinishingEngagement   = true;
    /**
     * Stays null until setWhiteListedUrls, whitelist or browserLoadPage supplies URLs.
     * browserGoBack navigates back only when the WebView's current URL is an exact member of this
     * list.
     */
    private List<String>       mWhiteListedUrls                   = null;
    /**
     * Created lazily by the private downloadAd. Each loaded ad is stored under the
     * millisecond-timestamp string that is returned to the page as "adKey", and followCurrentAd
     * looks ads up by that key.
     */
    private Map<String, AdModel> mLoadedAds                       = null;
    /**
     * Set from outside through setVAPPRelatedShowTMSId. It feeds ad targeting, fills in missing ad
     * TMS IDs, gates getCurrentShow, is forwarded to child pages, and is passed to game point
     * assignment.
     */
    private String             mVAPPRelatedShowTMSId              = null;
    /**
     * Cached show for the TMS ID above. It is set from outside or filled by the first successful
     * fetch in getCurrentShow, and openNewVAPP prefers it over the bare TMS ID when building child
     * intents.
     */
    private Show               mVAPPRelatedShowDetails            = null;

    /**
     * Holds a value only while isVappHandlingBackPressEvent is waiting for an answer. Both the
     * KitKat callback and onBackPressEventResult check it for null, so an answer that arrives
     * after the wait has ended or failed is dropped.
     */
    private ExecuteJSFuture<Boolean> mVAPPCanGoBackFutureTask     = null;

    /**
     * The three sub-callbacks are taken once from the constructor's callback object and may each
     * be null. That is why almost every method checks the one it needs and replies with a "does
     * not support functionality" style error when it is missing.
     */
    private final VAPPJavascriptInterfaceCallback.ActivityCallback mActivityCallback;
    private final VAPPJavascriptInterfaceCallback.AdCallback       mAdCallback;
    private final VAPPJavascriptInterfaceCallback.WebViewCallback  mWebViewCallback;


    /**
     * Checks the three arguments that the rest of the class dereferences without further checks
     * and throws RuntimeException if any is bad. The token must be non-empty, and the web view and
     * callback non-null. The sub-callbacks extracted from the callback are not checked here.
     */
    public VAPPJavascriptInterface(final String token, final WebView webView, final int vappLevel,
                                   final int responseMode, final VAPPJavascriptInterfaceCallback callback)
                                   throws RuntimeException {
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("Invalid token while creating Javascript interface.");
        }

        if (null == webView) {
            throw new RuntimeException("Invalid web view in which interface would be injected.");
        }

        if (null == callback) {
            throw new RuntimeException("Invalid callback is passed that would be required for requesting " +
                                       "data from web view.");
        }

        mToken = token;
        mWebView = webView;
        mVAPPLevel = vappLevel;
        // responseMode is used only here, handed straight to JSResponseUtil together with the
        // WebView that the replies are delivered to.
        mJSResponse = new JSResponseUtil(webView, responseMode);
        mActivityCallback = callback.getActivityCallback();
        mAdCallback = callback.getAdCallback();
        mWebViewCallback = callback.getWebViewCallback();
    }


    /**
     * Returns the field itself rather than a copy. Callers see later additions made by whitelist
     * or browserLoadPage, and get null if no list was ever set.
     */
    public List<String> getWhiteListedUrls() {
        return mWhiteListedUrls;
    }


    /**
     * Asks the page whether it will handle a back press and blocks the calling thread for up to 4
     * seconds for the answer. On KitKat and later the answer arrives through a callback passed to
     * mJSResponse. On older versions the page must call onBackPressEventResult. Both paths
     * complete the same ExecuteJSFuture. If no answer arrives in time, get returns the still-null
     * result and the method returns false. Any exception also yields false, so the default is
     * always "page does not handle it".
     */
    public boolean isVappHandlingBackPressEvent() {
        try {
            // A new single-use latch on each call. A latch that was already counted down by an
            // earlier call would otherwise let get return at once with a stale value.
            mVAPPCanGoBackFutureTask = new ExecuteJSFuture<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mJSResponse.checkIfVAPPCanHandleBackPressEvent(new JSResponseUtil.OnVAPPCanHandleBackPressEventCallback() {
                    @Override
                    public void OnVAPPCanHandleBackPressEventResultAvailable(boolean canHandle) {
                        if (null != mVAPPCanGoBackFutureTask) {
                            mVAPPCanGoBackFutureTask.onResultReceived(canHandle);
                        }
                    }
                });
            } else {
                // The older path takes no callback, so the answer can only arrive through the page
                // calling onBackPressEventResult, which feeds the same future.
                mJSResponse.checkIfVAPPCanHandleBackPressEventPreKitkat();
            }

            // ExecuteJSFuture.get with a timeout does not throw on expiry. It returns whatever
            // result is stored, which is null when the page has not answered. For example, an
            // answer of true after 1 second returns true, while silence for 4 seconds returns null
            // and then false.
            Boolean canHandle = mVAPPCanGoBackFutureTask.get(4, TimeUnit.SECONDS);
            // Cleared after the wait, so an answer that arrives late is ignored instead of being
            // written into a future nobody reads.
            mVAPPCanGoBackFutureTask = null;

            // A null result (timeout) counts as "cannot handle", so the caller falls back to its
            // own back behaviour.
            return (null != canHandle && canHandle);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error checking if VAPP can handle back press event", e);
            mVAPPCanGoBackFutureTask = null;
        }

        return false;
    }


    /**
     * Routes child-activity results by request code. Code 1000 is the one passed when ads are
     * played from followCurrentAd and playAd, and 32768 is the one used by postToSocialNetwork. A
     * null data Intent returns early without any reply to the page. Any other request code is
     * ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without the Intent there is no serialized request to answer, so the page receives
        // nothing for this call.
        if (null == data) {
            ViggleLog.logError(TAG, "Child activity should return response irrespective of user cancelling the " +
                                    "action (even by clicking home and back button).");
            return;
        }

        switch (requestCode) {
            case 1000:
                // Ad results are handed whole to AdController. The ad callbacks registered when
                // the ad was played report start and finish to the page.
                AdController.INSTANCE.onActivityResult(activity, resultCode, data);
                break;
            case 32768: {
                // postToSocialNetwork put the original JSInterfaceRequest into this bundle under
                // "request". Reading it back is the only way to know which page call the share
                // result belongs to.
                Bundle responseData = data.getBundleExtra("response_data");

                if (null == responseData) {
                    ViggleLog.logError(TAG, "Child activity should return response data that is passed while opening it.");
                    return;
                }

                JSInterfaceRequest request = (JSInterfaceRequest) responseData.getSerializable("request");

                if (null == request) {
                    ViggleLog.logError(TAG, "Child activity should have been passed valid request object while opening it.");
                    return;
                }

                // Both earlier early returns skip the reply, because without the request object
                // there is nothing to answer.
                handleSocialShareActivityResponse(data, request);
            }
            break;
        }
    }


    /**
     * Replaces the whole list, dropping any URLs added earlier by whitelist or browserLoadPage.
     */
    public void setWhiteListedUrls(final List<String> whiteListedUrls) {
        mWhiteListedUrls = whiteListedUrls;
    }


    /**
     * Stores the show used as the cached answer for getCurrentShow and as the "show_details" extra
     * for child pages.
     */
    public void setVAPPRelatedShowDetails(final Show showDetails) {
        mVAPPRelatedShowDetails = showDetails;
    }


    /**
     * Stores the TMS ID that downloadAd, getCurrentShow, ad targeting and openNewVAPP read. An
     * empty value disables getCurrentShow and the SHOW_TMS_ID targeting key.
     */
    public void setVAPPRelatedShowTMSId(String tmsId) {
        mVAPPRelatedShowTMSId = tmsId;
    }


    /**
     * Opens a new page without a title. openNewVAPP reads the page URL from parameter index 2, so
     * at least 3 parameters are required.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void addView(final String message) {
        ViggleLog.d(TAG, "****************** addView called " + message);
        openNewVAPP(message, false);
    }


    /**
     * Same as addView, but also requires parameter index 3, which becomes the "page_title" extra
     * of the new page.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void addViewWithTitle(final String message) {
        ViggleLog.d(TAG, "****************** addViewWithTitle called " + message);
        openNewVAPP(message, true);
    }


    /**
     * Sets whether the user may leave before finishing the engagement. Parameter index 1 must pass
     * GeneralUtils.isValidBooleanValue, and index 0 is not read. The stored flag later decides the
     * second argument of closeAd in end() and the YES/NO answer of getAllowToLeave.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void allowToLeave(final String message) {
        ViggleLog.d(TAG, "****************** allowToLeave called " + message);

        // getRequest returns null when the message parses neither as Gson nor as org.json. No
        // request object means no token and no callback to answer, so the call ends silently.
        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            // A missing or wrong token is rejected before any state is touched. The same check
            // opens almost every bridge method.
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.logError(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            // Parameter positions are fixed: index 1 holds the value, so fewer than 2 parameters
            // is an error.
            if (null == params || params.size() < 2) {
                ViggleLog.logError(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String value = params.get(1);

            if (!GeneralUtils.isValidBooleanValue(value)) {
                ViggleLog.logError(TAG, "Invalid allowed to leave value is passed to VAPP. Allowed to leave value " +
                                        "passed:" + value);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            // Stored only after validation, so an invalid string leaves the previous value
            // unchanged.
            mIsAllowedToLeaveWithoutFinishingEngagement = GeneralUtils.isTrue(value);

            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while saving the state of isAllowedToLeave.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Starts linking a Twitter account from the hosting activity. The reply is deferred:
     * TwitterController's listener sends success, or an error carrying its message, when linking
     * ends. Only failures found before the call is made are reported right away.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void askForTwitterLogin(final String message) {
        ViggleLog.d(TAG, "****************** askForTwitterLogin called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity activity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == activity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot authenticate twitter session.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            // Needs the activity, not just a context, because TwitterController.linkTwitterAccount
            // takes an Activity. When the activity is missing the call is refused before reaching
            // here.
            TwitterController.INSTANCE.linkTwitterAccount(activity, new TwitterController.ActionListener() {

                @Override
                public void onSuccess() {
                    mJSResponse.sendResponse(request);
                }


                @Override
                public void onFailure(TwitterController.ErrorType errorType, String errorMessage) {
                    mJSResponse.sendErrorResponse(request, errorMessage);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while authenticating Twitter session.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Records how an ad engagement ended and how many points to give, then hands off to
     * fireCompletion, which sends the reply. Index 1 is read with GeneralUtils.isTrue and is not
     * checked with isValidBooleanValue, unlike end(). Index 2 is a JSON object parsed into a
     * JsonHashMap. The ad and ad unit come from mAdCallback, so this fails when the host has no ad
     * callback.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void assignPoints(final String message) {
        ViggleLog.d(TAG, "****************** assignPoints called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();
            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            // An unrecognised string simply makes isComplete false, because only isTrue is
            // consulted.
            boolean isComplete = GeneralUtils.isTrue(params.get(1));
            // The info map is also passed on to fireCompletion, where game pages use it to assign
            // points when there is no ad.
            JsonHashMap info = new JsonHashMap(params.get(2));

            if (null == mAdCallback) {
                ViggleLog.w(TAG, "We should have ad callback for firing finish pixel and closing Ad.");
                mJSResponse.sendErrorResponse(request, "Calling view does not support VAPP functions for finishing " +
                                                       "pixel for Ads.");
                return;
            }

            AdUnit adUnit = mAdCallback.getAdUnit();
            AdModel ad = mAdCallback.getAd();

            // The page can lower the award but never raise it. With maxPoints 50, a "points" value
            // of 30 calls setAssignPoints(30). A value of 80, or no "points" key, leaves the ad
            // unchanged.
            if (null != ad) {
                int maxPoints = ad.getMaxPoints();
                Map<String, Object> sentInfo = info.getMap();
                // The cast throws ClassCastException if the stored value is not an Integer. The
                // outer catch reports that as an error reply.
                int points = (null != sentInfo && sentInfo.containsKey("points"))
                             ? (Integer) sentInfo.get("points") : maxPoints;

                if (points < maxPoints) {
                    ad.setAssignPoints(points);
                }
            }

            // The request is passed along, so fireCompletion answers the page in every branch.
            fireCompletion(isComplete, info, adUnit, ad, request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while assigning points.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Navigates the WebView back only when its current URL is whitelisted. Otherwise it still
     * replies with success without moving. The URL must match a list entry exactly, since
     * List.contains uses equals.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void browserGoBack(final String message) {
        ViggleLog.d(TAG, "****************** browserGoBack called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            if (null != mWhiteListedUrls && mWhiteListedUrls.contains(mWebView.getUrl())) {
                // goBack must run on the main thread. The reply is sent after navigating, from
                // inside the runnable.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.goBack();
                        mJSResponse.sendResponse(request);
                    }
                });
            } else {
                // A page not on the whitelist gets a success reply, so the caller cannot tell from
                // the reply whether navigation happened.
                mJSResponse.sendResponse(request);
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while navigating back in web view.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Moves the WebView forward unconditionally. Unlike browserGoBack there is no whitelist check,
     * and the WebView decides whether a forward entry exists.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void browserGoForward(final String message) {
        ViggleLog.d(TAG, "****************** browserGoForward called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.goForward();
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while navigating forward in web view.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Loads a URL from parameter index 1 into this WebView, with the host's extra request headers
     * when a web view callback exists. The URL is first added to the whitelist, so browserGoBack
     * will later allow back navigation from that page.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void browserLoadPage(final String message) {
        ViggleLog.d(TAG, "****************** browserLoadPage called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String url = params.get(1);

            if (TextUtils.isEmpty(url)) {
                ViggleLog.w(TAG, "Invalid URL is passed to VAPP. URL passed:" + url);
                mJSResponse.sendErrorResponse(request, "Invalid URL is passed to VAPP.");
                return;
            }

            // Headers are read on the bridge thread, before posting. A null map is passed straight
            // to loadUrl when the host has no web view callback.
            final Map<String, String> headers = (null != mWebViewCallback) ? mWebViewCallback.getHeaders() : null;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is created here if setWhiteListedUrls and whitelist were never
                    // called. The add below then cannot hit a null list.
                    if (null == mWhiteListedUrls) {
                        ViggleLog.w(TAG, "We do not have list of white listed URLs yet.");
                        mWhiteListedUrls = new ArrayList<>();
                    }

                    // Appended without a duplicate check, unlike whitelist(). Both the list change
                    // and the load happen on the main thread.
                    mWhiteListedUrls.add(url);
                    mWebView.loadUrl(url, headers);
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while loading URL in web view.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Closes the hosting screen through the activity callback on the main thread, then replies.
     * Without an activity callback the page gets an error and nothing closes.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void close(final String message) {
        ViggleLog.d(TAG, "****************** close called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            if (null != mActivityCallback) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false, while removeView and playVideoWithFeedback pass true. The
                        // reply is sent after finishActivity returns.
                        mActivityCallback.finishActivity(false);
                        mJSResponse.sendResponse(request);
                    }
                });
            } else {
                ViggleLog.w(TAG, "Callback does not support closing VAPP view.");
                mJSResponse.sendErrorResponse(request, "Parent view does not support closing from external entities.");
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while closing VAPP.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Kept only so old pages get an answer. After the token check it always replies with an error.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void deepLink(final String message) {
        ViggleLog.d(TAG, "****************** deepLink called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "deepLink called (not supported in 2.0)");
            mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "deepLink called (not supported in 2.0)", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Opens the dialer with the number in parameter index 1 when the device reports
     * FEATURE_TELEPHONY. Devices without telephony get an error reply, and an empty number is
     * rejected before the feature check.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void dial(final String message) {
        ViggleLog.d(TAG, "****************** dial called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback)
                                             ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot dial phone number.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            final String phoneNumber = params.get(1);

            if (TextUtils.isEmpty(phoneNumber)) {
                ViggleLog.w(TAG, "Invalid phone number is passed to VAPP. Phone number passed:" + phoneNumber);
                mJSResponse.sendErrorResponse(request, "Invalid phone number passed to VAPP.");
                return;
            }

            PackageManager manager = callingActivity.getPackageManager();

            // The feature check runs on the bridge thread; only the Intent launch is moved to the
            // UI thread.
            if (manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The number is trimmed and prefixed, so " 123 " becomes "tel:123" before
                        // IntentUtil.openUrl handles it.
                        IntentUtil.openUrl(callingActivity, "tel:" +
                                          (phoneNumber.trim()));

                        mJSResponse.sendResponse(request);
                    }
                });
            } else {
                mJSResponse.sendErrorResponse(request, "Hosting device does not support functionality.");
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while dialing phone number.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Asks AdController to download an ad so the page can show and later play it. Parameters are:
     * 0 the JavaScript callback name, 1 the event ID, 2 the position, 3 the ad type. Failures
     * found before the callback request exists are sent to the original request. Later ones, and
     * the final ad details, go to the callback request built at the step below.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void downloadAd(final String message) {
        ViggleLog.d(TAG, "****************** downloadAd called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback)
                                             ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot download Ad.");
                mJSResponse.sendErrorResponse(request, "Hosting view is not valid.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 4) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            // The callback name is required here. It is the only channel for the download result,
            // because the original request is not answered on success.
            String callback = params.get(0);

            if (TextUtils.isEmpty(callback)) {
                ViggleLog.w(TAG, "Invalid Ad downloaded callback is passed to VAPP. Ad downloaded callback passed:" + callback);
                mJSResponse.sendErrorResponse(request, "Invalid Ad downloaded callback is passed to VAPP.");
                return;
            }

            // From this point on, errors are reported to the callback request, not to the original
            // request.
            final JSInterfaceRequest adDownloadedCallbackRequest = mJSResponse.getCallbackRequest(callback,
                                                            request.getRequest(), request.getToken());

            String eventId = params.get(1);
            final String position = params.get(2);

            // Either value alone is enough. Both empty is rejected, because then neither targeting
            // nor ad-unit selection has input. An empty position still resolves to VIGGLE_LIVE in
            // getAdUnit.
            if (TextUtils.isEmpty(position) && TextUtils.isEmpty(eventId)) {
                ViggleLog.w(TAG, "Invalid position for Ad is passed to VAPP. Position passed:" + position);
                mJSResponse.sendErrorResponse(adDownloadedCallbackRequest, "Invalid position for Ad is passed to VAPP.");
                return;
            }

            final String adType = params.get(3);

            // Only these three types are accepted, because the private downloadAd builds its
            // response fields by switching on them.
            if (TextUtils.isEmpty(adType) || (!"slider".equals(adType)
                    && !"banner".equals(adType)
                    && !"takeover".equals(adType))) {
                ViggleLog.w(TAG, "Invalid Ad type is passed to VAPP. Ad type passed:" + adType);
                mJSResponse.sendErrorResponse(adDownloadedCallbackRequest, "Invalid Ad type is passed to VAPP.");
                return;
            }

            // Empty event IDs fall back to "000". This becomes the VAPP_ID targeting value.
            if (TextUtils.isEmpty(eventId)) {
                eventId = "000";
            }

            downloadAd(callingActivity, adType, eventId, position, adDownloadedCallbackRequest);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while downloading Ad.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Kept so old pages get an answer. After the token check it always replies that the feature is
     * not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void enableChrome(final String message) {
        ViggleLog.d(TAG, "****************** enableChrome called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "enableChrome is called in Android");
            mJSResponse.sendErrorResponse(request, "not supported by Android");
        } catch (Exception e) {
            ViggleLog.w(TAG, "enableChrome is called in Android", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Ends an ad engagement. Parameters are: 1 completed, 2 should-dismiss (both must be valid
     * booleans), 3 the info JSON. fireCompletion is called without the request, so it sends no
     * reply of its own. The page is answered only when the ad is dismissed, after closeAd has run
     * on the main thread. A host without an ad callback gets an error instead.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void end(final String message) {
        ViggleLog.d(TAG, "****************** end called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 4) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String completedString = params.get(1);
            final String shouldDismissString = params.get(2);
            // JsonHashMap is built before the boolean checks, so a malformed info string raises an
            // exception that the outer catch reports before either boolean is checked.
            final JsonHashMap infoObj = new JsonHashMap(params.get(3));

            if (!GeneralUtils.isValidBooleanValue(completedString)) {
                ViggleLog.w(TAG, "Invalid ad completed value is passed to VAPP. Ad completed value passed:" +
                                 completedString);
                mJSResponse.sendErrorResponse(request, "Invalid ad completed value is passed to VAPP.");
                return;
            }

            if (!GeneralUtils.isValidBooleanValue(shouldDismissString)) {
                ViggleLog.w(TAG, "Invalid should dismiss Ad value is passed to VAPP. Should dismiss Ad value passed:" +
                                 shouldDismissString);
                mJSResponse.sendErrorResponse(request, "Invalid should dismiss Ad value is passed to VAPP.");
                return;
            }

            // Starts as true and becomes false only when isFalse matches, so a string that is
            // valid but matched by neither helper counts as complete.
            boolean isComplete  = true;

            if (GeneralUtils.isFalse(completedString)) {
                isComplete = false;
            } else if (GeneralUtils.isTrue(completedString)) {
                isComplete = true;
            }

            final boolean shouldDismiss = GeneralUtils.isTrue(shouldDismissString);

            if (null != mAdCallback) {
                AdUnit adUnit = mAdCallback.getAdUnit();
                final AdModel ad = mAdCallback.getAd();

                // Passing null as the request suppresses every reply inside fireCompletion. Its
                // errors are only logged here.
                fireCompletion(isComplete, infoObj, adUnit, ad, null);

                // When should-dismiss is false, no reply is sent for this call.
                if (shouldDismiss) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The second argument is the inverse of the allow-to-leave flag. With
                            // the default flag of true it is false, after allowToLeave("false") it
                            // is true.
                            mAdCallback.closeAd(ad, !mIsAllowedToLeaveWithoutFinishingEngagement, false);
                            mJSResponse.sendResponse(request);
                        }
                    });
                }
            } else {
                ViggleLog.w(TAG, "We should have ad callback for firing finish pixel and closing Ad.");
                mJSResponse.sendErrorResponse(request, "Calling view does not support VAPP functions for " +
                                                       "finishing pixel for Ads.");
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while finishing Ad.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Plays an ad that downloadAd stored earlier. Parameters are: 0 the started callback, 1 the
     * finished callback, 2 the "adKey" returned by downloadAd, 3 the ad unit's enum name.
     * Validation failures go only to the started callback, and are lost when that name is empty.
     * The original request is answered only if an exception reaches the outer catch.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void followCurrentAd(final String message) {
        ViggleLog.d(TAG, "****************** followCurrentAd called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback)
                                            ? mActivityCallback.getVAPPWebViewActivity() : null;

            // Playing needs a FragmentActivity because AdController.playDownloadedAd takes one.
            // The check also makes the cast inside the runnable safe.
            if (null == callingActivity || !(callingActivity instanceof FragmentActivity)) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot play Ad.");
                mJSResponse.sendErrorResponse(request, "Hosting view is not valid any more.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 4) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String adStartedCallback = params.get(0);
            final String adFinishedCallback = params.get(1);
            final String adKey = params.get(2);
            final String adUnitName = params.get(3);

            // Built only for reporting the validation failures below. The play callbacks later
            // build fresh requests for each event.
            JSInterfaceRequest callbackRequest = TextUtils.isEmpty(adStartedCallback) ? null :
                    mJSResponse.getCallbackRequest(adStartedCallback, request.getRequest(), request.getToken());

            // The key must be one stored by the private downloadAd during this interface's
            // lifetime. For example, an "adKey" of "1500000000000" returned in an earlier download
            // response finds that ad.
            if (TextUtils.isEmpty(adKey) || null == mLoadedAds || !mLoadedAds.containsKey(adKey)) {
                ViggleLog.w(TAG, "Invalid ad key is sent in the request. Ad key sent:" + adKey);

                if (null != callbackRequest) {
                    mJSResponse.sendErrorResponse(callbackRequest, "Invalid ad key is sent in the request.");
                }

                return;
            }

            if (TextUtils.isEmpty(adUnitName)) {
                ViggleLog.w(TAG, "Invalid ad unit is sent in the request. Ad unit sent:" + adUnitName);

                if (null != callbackRequest) {
                    mJSResponse.sendErrorResponse(callbackRequest, "Invalid ad unit is sent in the request.");
                }

                return;
            }

            try {
                // valueOf needs the exact enum constant name, such as the "adUnit" value from the
                // download response. Any other string throws IllegalArgumentException, which is
                // caught just below.
                final AdUnit adUnit = AdUnit.valueOf(adUnitName);
                final AdModel ad = mLoadedAds.get(adKey);
                callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Request code 1000 is the one onActivityResult forwards to AdController.
                        // The host has to deliver that result for playback to finish.
                        AdController.INSTANCE.playDownloadedAd((FragmentActivity) callingActivity, adUnit, ad,
                                1000, new AdPlayCallback() {
                                    @Override
                                    public void onAdStarted(AdUnit unit, boolean success) {
                                        // An empty callback name means the page did not ask for
                                        // this event, so nothing is sent.
                                        if (TextUtils.isEmpty(adStartedCallback)) {
                                            return;
                                        }

                                        // Created per event from the stored callback name, the
                                        // original request name and the token.
                                        JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(adStartedCallback,
                                                request.getRequest(), request.getToken());

                                        if (success) {
                                            mJSResponse.sendResponse(callbackRequest);
                                        } else {
                                            mJSResponse.sendErrorResponse(callbackRequest, "Failed to start playing the Ad.");
                                        }
                                    }


                                    @Override
                                    public void onAdFinished(AdUnit unit, boolean success) {
                                        // The finished event is reported separately from the
                                        // started one. success false yields the "not finished till
                                        // end" error.
                                        if (TextUtils.isEmpty(adFinishedCallback)) {
                                            return;
                                        }

                                        JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(adFinishedCallback,
                                                request.getRequest(), request.getToken());

                                        if (success) {
                                            mJSResponse.sendResponse(callbackRequest);
                                        } else {
                                            mJSResponse.sendErrorResponse(callbackRequest, "User has not finished the " +
                                                                          "video till end");
                                        }
                                    }
                                });
                        }
                    });
            } catch (IllegalArgumentException e) {
                ViggleLog.w(TAG, "Error while parsing ad unit", e);

                if (null != callbackRequest) {
                    mJSResponse.sendErrorResponse(callbackRequest, "Invalid ad unit is sent in the request.");
                }
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while playing Ad.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Returns the allow-to-leave flag as a map with key "allowtoleave" and value "YES" or "NO",
     * reflecting the default true until allowToLeave changes it.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getAllowToLeave(final String message) {
        ViggleLog.d(TAG, "****************** getAllowToLeave called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Map<String, String> response = new HashMap<String, String>();
            response.put("allowtoleave", (mIsAllowedToLeaveWithoutFinishingEngagement) ? "YES" : "NO");
            mJSResponse.sendResponse(request, response);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while returning status of allowing user to leave without finishing Ad engagement.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub. Unlike most methods it skips the token check and answers every parsable
     * request with an error.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void getChooseDigitalURL(final String message) {
        ViggleLog.d(TAG, "****************** getChooseDigitalURL called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "Method has been deprecated.");
            mJSResponse.sendErrorResponse(request, "Method has been deprecated.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while fetching choose digital url.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Returns details of the show tied to this page in legacy form. An empty related TMS ID yields
     * "Show data not available". A cached Show is converted directly. Otherwise the show is
     * fetched through ViggleAPIRequestController and converted, and only a success caches it for
     * later calls.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getCurrentShow(final String message) {
        ViggleLog.d(TAG, "****************** getCurrentShow called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            // Nothing is looked up without a related TMS ID, so setVAPPRelatedShowTMSId must be
            // called before the page can use this.
            if (TextUtils.isEmpty(mVAPPRelatedShowTMSId)) {
                mJSResponse.sendErrorResponse(request, "Show data not available");
                ViggleLog.w(TAG, "Invalid TMS id of show to get show details.");
                return;
            }

            // The cached path needs no activity. Only the network path below requires one for the
            // request.
            if (null != mVAPPRelatedShowDetails) {
                LegacyShowDetails showDetails = VAppHackUtil.getLegacyShowDetails(mVAPPRelatedShowDetails);
                mJSResponse.sendResponse(request, showDetails);
            } else {
                Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

                if (null == callingActivity) {
                    ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch status of like on show.");
                    mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                    return;
                }

                ViggleAPIRequestController.INSTANCE.getShowDetails(callingActivity, mVAPPRelatedShowTMSId,
                            new OnRequestFinishedListener<Show>() {
                                @Override
                                public void onSuccess(Show response, String message) {
                                    LegacyShowDetails showDetails = VAppHackUtil.getLegacyShowDetails(response);
                                    mJSResponse.sendResponse(request, showDetails);
                                    // The cache is written after the reply is sent, so the first
                                    // call fetches and later calls reuse the result.
                                    mVAPPRelatedShowDetails = response;
                                }


                                @Override
                                public void onFailure(ErrorType errorType, PerkResponse<Show> perkResponse) {
                                    // A failed fetch leaves the cache empty, so the next call
                                    // tries the network again.
                                    mJSResponse.sendErrorResponse(request, "Show data not available");
                                }
                            });
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while fetching current show detail.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub without a token check. It always replies that the method is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void getCurrentShowCheckInOffset(final String message) {
        ViggleLog.d(TAG, "****************** getCurrentShowCheckInOffset called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "Method is not supported any more.");
            mJSResponse.sendErrorResponse(request, "Method is not supported any more.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while fetching offset of currently checked in show.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub without a token check. It always replies with an error.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void getEndpoint(final String message) {
        ViggleLog.d(TAG, "****************** getEndpoint called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "This function is not supported any more.");
            mJSResponse.sendErrorResponse(request, "This function is not supported any more.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while executing end point.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Reports whether the user likes the show whose TMS ID is parameter index 1. The show is
     * fetched every time, and the answer is sent asynchronously as "is_liked" with "YES" or "NO".
     * The activity is needed only as the context of the request.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getLike(final String message) {
        ViggleLog.d(TAG, "****************** getLike called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            final String tmsId = params.get(1);

            if (TextUtils.isEmpty(tmsId)) {
                ViggleLog.w(TAG, "Invalid TMS ID is passed to VAPP. TMS Id passed:" + tmsId);
                mJSResponse.sendErrorResponse(request, "Invalid TMS ID is passed to VAPP.");
                return;
            }

            ViggleAPIRequestController.INSTANCE.getShowDetails(callingActivity, tmsId,
                    new OnRequestFinishedListener<Show>() {
                        @Override
                        public void onSuccess(Show response, String message) {
                            Map<String, String> responseMap = new HashMap<String, String>();
                            // isLikedByUser is read from the freshly fetched Show, not from
                            // mVAPPRelatedShowDetails.
                            responseMap.put("is_liked", response.isLikedByUser() ? "YES" : "NO");
                            mJSResponse.sendResponse(request, responseMap);
                        }


                        @Override
                        public void onFailure(ErrorType errorType, PerkResponse<Show> perkResponse) {
                            // The failure reply includes the server message when a PerkResponse is
                            // available, and "null" in the text otherwise.
                            mJSResponse.sendErrorResponse(request, "An error occurred while requesting network data " +
                                                           "for getReminder. Error: " + ((null != perkResponse) ? perkResponse.getMessage()
                                                           : null));
                        }
                    });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while getting like status on show.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub without a token check. It always replies that the method is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void getLowToken(final String message) {
        ViggleLog.d(TAG, "****************** getLowToken called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "Method is not supported any more.");
            mJSResponse.sendErrorResponse(request, "Method is not supported any more.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while getting low token.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Reports whether a reminder is set for the next airing of the show whose TMS ID is parameter
     * index 1. The show is fetched, its next broadcast's show ID is taken, and ReminderManager is
     * asked about that ID. The answer is "reminder_set" with "YES" or "NO". A show with no next
     * broadcast, or one without a show ID, gets an error.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getReminder(final String message) {
        ViggleLog.d(TAG, "****************** getReminder called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            final String tmsId = params.get(1);

            if (TextUtils.isEmpty(tmsId)) {
                ViggleLog.w(TAG, "Invalid TMS ID is passed to VAPP. TMS Id passed:" + tmsId);
                mJSResponse.sendErrorResponse(request, "Invalid TMS ID is passed to VAPP.");
                return;
            }

            ViggleAPIRequestController.INSTANCE.getShowDetails(callingActivity, tmsId, new OnRequestFinishedListener<Show>() {
                @Override
                public void onSuccess(Show response, String message) {
                    BroadcastDetails broadcastDetails = response.getNextBroadcast();
                    if (null == broadcastDetails) {
                        mJSResponse.sendErrorResponse(request, "An error occurred while requesting network data for getReminder.");
                    } else {
                        String showId = broadcastDetails.getShowId();

                        if (TextUtils.isEmpty(showId)) {
                            mJSResponse.sendErrorResponse(request, "No next show airing is available for given TMS ID.");
                            return;
                        }

                        Map<String, String> responseMap = new HashMap<String, String>();
                        // Reminders are looked up by the broadcast's show ID, not by the TMS ID,
                        // so two TMS IDs that share a next broadcast give the same answer.
                        boolean isReminderSet = ReminderManager.INSTANCE.isReminderSet(callingActivity.getApplicationContext(), showId);
                        responseMap.put("reminder_set", (isReminderSet) ? "YES" : "NO");
                        mJSResponse.sendResponse(request, responseMap);
                    }
                }


                @Override
                public void onFailure(ErrorType errorType, PerkResponse<Show> perkResponse) {
                    mJSResponse.sendErrorResponse(request, "An error occurred while requesting network data " +
                                                   "for getReminder. Error: " + ((null != perkResponse) ? perkResponse.getMessage() : null));
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while getting reminders on show.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Reads a value saved earlier by setState through PreferencesUtil, using parameter index 1 as
     * the key. The value is written into parameter slot 0 of the request, and that request object
     * is handed to sendResponse.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getState(final String message) {
        ViggleLog.d(TAG, "****************** getState called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot get persistent state of the key.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String key = params.get(1);

            if (TextUtils.isEmpty(key)) {
                ViggleLog.w(TAG, "Invalid key is passed to VAPP. Key passed:" + key);
                mJSResponse.sendErrorResponse(request, "Invalid key is passed to VAPP.");
                return;
            }

            String value = PreferencesUtil.get(callingActivity, key);
            // Slot 0 is overwritten, so the value goes back inside the request object. An unset
            // key puts whatever PreferencesUtil.get returns for a missing key into that slot.
            request.setParam(0, value);

            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while fetching persistent state of key.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Returns the linked Twitter user, or the error "Not logged in." when TwitterController
     * reports no authorization. The activity is only checked for presence and is not used
     * afterwards.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getTwitterInfo(final String message) {
        ViggleLog.d(TAG, "****************** getTwitterInfo called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot authenticate twitter session.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            if (!TwitterController.INSTANCE.hasUserAuthorizedTwitter()) {
                mJSResponse.sendErrorResponse(request, "Not logged in.");
            } else {
                mJSResponse.sendResponse(request, TwitterController.INSTANCE.getTwitterUser());
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while getting Twitter authentication details.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Returns details of the current user, shaped by the level fixed at construction. Level 0
     * sends a LegacyUser built by VAppHackUtil, level 1 a PublicUser. Any other level gets
     * "Unauthorized" without needing an activity.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getUserInfo(final String message) {
        ViggleLog.d(TAG, "****************** getUserInfo called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Activity callingActivity = null;

            // Both handled levels need the hosting activity to build the user object. A missing
            // activity is reported separately in each case.
            switch (mVAPPLevel) {
                case 0: {
                    if (null != mActivityCallback) {
                        callingActivity = mActivityCallback.getVAPPWebViewActivity();
                    }

                    if (null == callingActivity) {
                        ViggleLog.w(TAG, "We do not have valid context, so we cannot get the valid legacy user details.");
                        mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                        return;
                    }

                    LegacyUser legacyUser = VAppHackUtil.getLegacyUser(callingActivity);
                    mJSResponse.sendResponse(request, legacyUser);
                }
                break;
                case 1: {
                    if (null != mActivityCallback) {
                        callingActivity = mActivityCallback.getVAPPWebViewActivity();
                    }

                    if (null == callingActivity) {
                        ViggleLog.w(TAG, "We do not have valid context, so we cannot get the valid legacy user details.");
                        mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                        return;
                    }

                    PublicUser publicUser = PublicUser.createPublicUserInstance(callingActivity);
                    mJSResponse.sendResponse(request, publicUser);
                }
                break;
                default:
                    mJSResponse.sendErrorResponse(request, "Unauthorized");
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while getting user information.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub without a token check. It always replies that the method is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void getViggleToken(final String message) {
        ViggleLog.d(TAG, "****************** getViggleToken called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "Method is not supported any more.");
            mJSResponse.sendErrorResponse(request, "Method is not supported any more.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while generating choose digital token.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Opens the URL in parameter index 1 outside this WebView, through IntentUtil.openUrl on the
     * UI thread, then replies. Three parameters are required, though index 2 is never read.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void linkout(final String message) {
        ViggleLog.d(TAG, "****************** linkout called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback)
                    ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot open the link in native Browser.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String url = params.get(1);

            if (TextUtils.isEmpty(url)) {
                ViggleLog.w(TAG, "Invalid URL is passed to VAPP. URL passed:" + url);
                mJSResponse.sendErrorResponse(request, "Invalid URL is passed to VAPP.");
                return;
            }

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.openUrl(callingActivity, url);
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while opening link in native Browser.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Entry point for the pre-KitKat back-press answer from the page. It takes a raw boolean
     * instead of a JSON message, so there is no token check and no reply. When no wait is in
     * progress the value is dropped.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onBackPressEventResult(boolean isPerformingBackNavigation) {
        try {
            if (null != mVAPPCanGoBackFutureTask) {
                mVAPPCanGoBackFutureTask.onResultReceived(isPerformingBackNavigation);
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while handling the response of onBackPressEventResult", e);
        }
    }


    /**
     * Downloads and plays a preroll ad at the position in parameter index 4. Parameters are: 0
     * download callback, 1 started callback, 2 finished callback, 3 event ID ("000" if empty).
     * Each callback is optional and gets its own result. The original request is answered only if
     * an exception reaches the outer catch.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playAd(final String message) {
        ViggleLog.d(TAG, "****************** playAd called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity || !(callingActivity instanceof FragmentActivity)) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot play the requested video.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 5) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String downloadCallback   = params.get(0);
            final String adStartedCallback  = params.get(1);
            final String adFinishedCallback = params.get(2);
            // Null when no download callback was named, so errors that belong to it are then only
            // logged.
            final JSInterfaceRequest downloadCallbackObj = TextUtils.isEmpty(downloadCallback) ? null :
                                                            mJSResponse.getCallbackRequest(downloadCallback, request.getRequest(),
                                                                                           request.getToken());
            String eventId = params.get(3);

            if (TextUtils.isEmpty(eventId)) {
                eventId = "000";
            }

            final String position = params.get(4);

            // An empty position is rejected here, unlike downloadAd, which accepts it when an
            // event ID is present.
            if (TextUtils.isEmpty(position)) {
                ViggleLog.w(TAG, "Invalid position is passed for the request. Position passed: " + position);

                if (null != downloadCallbackObj) {
                    mJSResponse.sendErrorResponse(downloadCallbackObj, "Invalid position is passed for the request.");
                }

                return;
            }

            // Built on the bridge thread, so the targeting captures mVAPPRelatedShowTMSId as it is
            // at the time of the call.
            final Map<String, String> additionalParameters = getAdditionalAdCustomTargetingParameters(eventId);

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getAdUnit maps the position by prefix and falls back to VIGGLE_LIVE. Request
                    // code 1000 brings the result back through onActivityResult.
                    AdController.INSTANCE.playPrerollAd((FragmentActivity) callingActivity, getAdUnit(position),
                            1000, additionalParameters, new PrerollAdPlayCallback() {
                                @Override
                                public void onAdLoaded(AdUnit unit, boolean success) {
                                    // The loaded event is reported to the download callback only,
                                    // and silently skipped when none was given.
                                    if (null == downloadCallbackObj) {
                                        return;
                                    }

                                    if (success) {
                                        mJSResponse.sendResponse(downloadCallbackObj);
                                    } else {
                                        mJSResponse.sendErrorResponse(downloadCallbackObj, "No ad available for requested URL.");
                                    }
                                }


                                @Override
                                public void onAdStarted(AdUnit unit, boolean success) {
                                    if (TextUtils.isEmpty(adStartedCallback)) {
                                        return;
                                    }

                                    JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(adStartedCallback,
                                            request.getRequest(), request.getToken());

                                    if (success) {
                                        mJSResponse.sendResponse(callbackRequest);
                                    } else {
                                        mJSResponse.sendErrorResponse(callbackRequest, "Failed to start playing the Ad.");
                                    }
                                }


                                @Override
                                public void onAdFinished(AdUnit unit, boolean success) {
                                    if (TextUtils.isEmpty(adFinishedCallback)) {
                                        return;
                                    }

                                    JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(adFinishedCallback,
                                            request.getRequest(), request.getToken());

                                    if (success) {
                                        mJSResponse.sendResponse(callbackRequest);
                                    } else {
                                        mJSResponse.sendErrorResponse(callbackRequest, "User has not finished the video till end");
                                    }
                                }
                            });
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while playing video in native player.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Plays a video in the native player and reports progress to up to three callbacks. Parameters
     * are: 0 started, 1 buffered, 2 finished, 3 the video URL (required). Optional 4 warns on
     * leaving early, optional 5 closes the screen when playback ends. The original request is not
     * answered on success.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void playVideoWithFeedback(final String message) {
        ViggleLog.d(TAG, "****************** playVideoWithFeedback called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot play the requested video.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 4) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            int paramSize = params.size();
            final String videoStartedCallback  = params.get(0);
            final String videoBufferedCallback = params.get(1);
            final String videoFinishedCallback = params.get(2);
            final String url = params.get(3);

            if (TextUtils.isEmpty(url)) {
                ViggleLog.w(TAG, "Invalid video URL is passed to VAPP. Video URL passed:" + url);
                mJSResponse.sendErrorResponse(request, "Invalid video URL is passed to VAPP.");
                return;
            }

            // Boolean.valueOf is true only for "true" in any letter case, so a missing, empty or
            // other value such as "yes" leaves the option off.
            final boolean shouldWarnOnNotFinishingVideo = (paramSize > 4) ? Boolean.valueOf(params.get(4)) : false;
            final boolean closeAppOnExit = (paramSize > 5) ? Boolean.valueOf(params.get(5)) : false;

            // playVideo only posts the start to the UI thread, so true means the player was
            // requested, not that it started.
            boolean wasVideoInvoked = playVideo(url, shouldWarnOnNotFinishingVideo, new VideoPlayerController.OnVideoProgressListener() {
                @Override
                public void onVideoStarted() {
                    if (!TextUtils.isEmpty(videoStartedCallback)) {
                        JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(videoStartedCallback, request.getRequest(), request.getToken());
                        mJSResponse.sendResponse(callbackRequest);
                    }
                }


                @Override
                public void onVideoBuffered() {
                    if (!TextUtils.isEmpty(videoBufferedCallback)) {
                        JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(videoBufferedCallback, request.getRequest(), request.getToken());
                        mJSResponse.sendResponse(callbackRequest);
                    }
                }


                @Override
                public void onVideoCompleted(boolean isCompleted, boolean hasErrorOccurredWhilePlaying) {
                    if (!TextUtils.isEmpty(videoFinishedCallback)) {
                        JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(videoFinishedCallback, request.getRequest(), request.getToken());

                        // Success needs both a completed video and no playback error. The error
                        // text tells the page which of the two went wrong.
                        if (isCompleted && !hasErrorOccurredWhilePlaying) {
                            mJSResponse.sendResponse(callbackRequest);
                        } else {
                            mJSResponse.sendErrorResponse(callbackRequest, (hasErrorOccurredWhilePlaying) ?
                                                           "There is an error while video is playing" :
                                                           "User has not finished the video till end");
                        }
                    }

                    // mActivityCallback cannot be null here, because callingActivity was obtained
                    // from it above.
                    if (closeAppOnExit) {
                        mActivityCallback.finishActivity(true);
                    }
                }
            });

            // playVideo returns false only when the hosting activity is missing or not a
            // FragmentActivity. The failure is reported through the started callback.
            if (!wasVideoInvoked && !TextUtils.isEmpty(videoStartedCallback)) {
                JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(videoStartedCallback, request.getRequest(), request.getToken());
                mJSResponse.sendErrorResponse(callbackRequest, "Error playing video");
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while playing video in native player.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Opens SocialShareActivity with the message from parameter index 1 and the page subtitle from
     * index 2. The reply is deferred: the result comes back through onActivityResult under request
     * code 32768 and is sent by handleSocialShareActivityResponse.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void postToSocialNetwork(final String message) {
        ViggleLog.d(TAG, "****************** postToSocialNetwork called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot share message on social networks");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            // These read the same list as params, which was checked to hold at least 3 entries.
            String socialMessage = request.getParams().get(1);
            String pageTitle = request.getParams().get(2);

            final Intent intent = new Intent(callingActivity, SocialShareActivity.class);
            intent.putExtra("social_share_message", socialMessage);
            intent.putExtra("social_share_button_title",
                            callingActivity.getString(R.string.vapp_social_share_button_title));
            intent.putExtra("page_title", callingActivity.getString(R.string.social_share_toolbar_title));
            intent.putExtra("page_sub_title", pageTitle);
            intent.putExtra("social_share_title", callingActivity.getString(R.string.vapp_social_share_title));
            intent.putExtra("source", Source.VAPP);
            intent.putExtra("social_share_confirmation_message",
                            callingActivity.getString(R.string.vapp_social_share_confirmation_message));

            // The whole request is serialized into the extras so that onActivityResult can answer
            // this exact call when the share activity returns it.
            Bundle responseData = new Bundle();
            responseData.putSerializable("request", request);
            intent.putExtra("response_data", responseData);

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // startActivityForResult runs on the calling activity, so the result only
                    // comes back if that activity passes it to onActivityResult.
                    callingActivity.startActivityForResult(intent, 32768);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Post to social network VAPP call failed.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Kept for old pages. It is handled exactly as pushViewController, including its token and
     * parameter checks.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void presentModalViewController(final String message) {
        pushViewController(message);
    }


    /**
     * Opens the profile web page in the hosting activity's fragment container on the UI thread,
     * then replies. It requires a FragmentActivity and needs no parameters.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void pushPersonalInfo(final String message) {
        ViggleLog.d(TAG, "****************** pushPersonalInfo called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback)
                                             ? mActivityCallback.getVAPPWebViewActivity()
                                             : null;

            if (null == callingActivity || !(callingActivity instanceof FragmentActivity)) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot for opening personal" +
                                 "information screen.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page is placed into R.id.activity_fragment_container, so the hosting
                    // activity's layout must contain that view.
                    PerkWebPageController.INSTANCE.openPerkWebPage((FragmentActivity) callingActivity,
                            PerkPageType.PROFILE, R.id.activity_fragment_container, true);
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while opening personal information screen.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub without a token check. It always replies that the method is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void pushRewardRedemptionHistory(final String message) {
        ViggleLog.d(TAG, "****************** pushRewardRedemptionHistory called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            ViggleLog.w(TAG, "This method is not supported any more.");
            mJSResponse.sendErrorResponse(request, "This method is not supported any more.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while opening personal information screen.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Opens a new page without a title, using parameter index 1 as its URL. At least 3 parameters
     * are still required.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void pushViewController(final String message) {
        ViggleLog.d(TAG, "****************** pushViewController called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            // The URL sits at index 1 here but at index 2 in addView and addViewWithTitle. The
            // third argument is null, so no "page_title" extra is added.
            openNewVAPP(request, params.get(1), null);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while pushing view controller.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Echo for testing the bridge. After the token check it logs the request name and parameters
     * and replies with success, changing nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void reflect(final String message) {
        ViggleLog.d(TAG, "****************** reflect called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.d(TAG, "Message received: " + request.getRequest() + " with parameters: "
                            + request.getParams());
            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while executing reflect.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Closes the hosting screen with finishActivity(true) on the main thread, then replies. Two
     * parameters are required even though none is read.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void removeView(final String message) {
        ViggleLog.d(TAG, "****************** setLike called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            if (null == mActivityCallback) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot remove view.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivityCallback.finishActivity(true);
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while removing view.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Sets the activity's allowed orientation from a list in parameter index 1, matched by
     * substring. A list naming neither orientation leaves the orientation unchanged but still gets
     * a success reply.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setDesiredOrientations(final String message) {
        ViggleLog.d(TAG, "****************** setDesiredOrientations called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot orientations.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String requestOrientations = params.get(1);

            if (TextUtils.isEmpty(requestOrientations)) {
                ViggleLog.w(TAG, "Desired orientations list is not passed to VAPP.");
                mJSResponse.sendErrorResponse(request, "Desired orientations list is not passed to VAPP.");
                return;
            }

            // Plain substring tests. "portrait,landscape" sets both flags and therefore SENSOR,
            // while "landscapeLeft" also counts as landscape.
            final boolean isPortraitSupported = requestOrientations.contains("portrait");
            final boolean isLandscapeSupported = requestOrientations.contains("landscape");

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both orientations means free rotation by sensor. A single one locks the
                    // activity to it.
                    if (isPortraitSupported && isLandscapeSupported) {
                        callingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if (isPortraitSupported) {
                        callingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (isLandscapeSupported) {
                        callingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while setting desired orientations.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub. After the token check it always replies that it is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void setLeftButtonTitle(final String message) {
        ViggleLog.d(TAG, "****************** setLeftButtonTitle called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "setLeftButtonTitle is called");
            mJSResponse.sendErrorResponse(request, "Not supported from Viggle 2.0");
        } catch (Exception e) {
            ViggleLog.w(TAG, "setLeftButtonTitle is called", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Likes or unlikes the show whose TMS ID is parameter index 1. Parameter index 2 must be a
     * valid boolean. ShowsController performs the change and the reply is sent from its listener:
     * "is_liked" carries the requested state on success, and failures get a localized message.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setLike(final String message) {
        ViggleLog.d(TAG, "****************** setLike called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String tmsId = params.get(1);

            if (TextUtils.isEmpty(tmsId)) {
                ViggleLog.w(TAG, "Invalid TMS ID of show is passed to VAPP. TMS ID passed:" + tmsId);
                mJSResponse.sendErrorResponse(request, "Invalid TMS ID of show is passed to VAPP.");
                return;
            }

            String shouldLikeShowString = params.get(2);

            if (!GeneralUtils.isValidBooleanValue(shouldLikeShowString)) {
                ViggleLog.w(TAG, "Invalid boolean value for should like show is passed to VAPP. " +
                                 "Boolean value passed:" + shouldLikeShowString);
                mJSResponse.sendErrorResponse(request, "Invalid boolean value for should like show is passed " +
                                                       "to VAPP.");
                return;
            }

            // Boxed because the anonymous listener reads it both for the reply map and for
            // choosing the failure message.
            final Boolean shouldLikeShow = GeneralUtils.isTrue(shouldLikeShowString);

            ShowsController.INSTANCE.updateFanStatus(callingActivity, tmsId, shouldLikeShow, true,
                    null, null, new ShowsController.OnShowActionPerformedListener<Void>() {
                @Override
                public void onActionSuccess(Void response) {
                    Map<String, Boolean> responseMap = new HashMap<String, Boolean>();
                    responseMap.put("is_liked", shouldLikeShow);
                    mJSResponse.sendResponse(request, responseMap);
                }


                @Override
                public void onActionFailure(ShowsController.ErrorType errorType) {
                    String msg;

                    // Network and HTTP errors use generic strings. Any other error type uses the
                    // like- or unlike-specific message, filled with an empty argument.
                    switch (errorType) {
                        case ERROR_NO_INTERNET_CONNECTION:
                            msg = callingActivity.getString(R.string.message_error_no_internet);
                            break;
                        case ERROR_HTTP:
                            msg = callingActivity.getString(R.string.message_error_action_failed);
                            break;
                        default:
                            msg = shouldLikeShow ? callingActivity.getString(R.string.message_error_showfan, "")
                                    : callingActivity.getString(R.string.message_error_showfan_remove, "");
                    }

                    mJSResponse.sendErrorResponse(request, msg);
                }


                // Left empty, so if ShowsController takes this path the page gets no reply for the
                // request.
                @Override
                public void onActionSelectingTVProvider() {

                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while setting or removing like on a show.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Sets or removes a reminder for the next airing of the show whose TMS ID is parameter index
     * 1. Parameter index 2 is the boolean choice. The show is fetched first. Missing next-airing
     * data is reported both as a toast and as an error reply. Setting answers from
     * ShowsController's listener, removing answers at once. On success "reminder_set" carries
     * "true" or "false" as text.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setReminder(final String message) {
        ViggleLog.d(TAG, "****************** setReminder called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String tmsId = params.get(1);

            if (TextUtils.isEmpty(tmsId)) {
                ViggleLog.w(TAG, "Invalid TMS ID for show is passed to VAPP. TMS ID passed:" + tmsId);
                mJSResponse.sendErrorResponse(request, "Invalid TMS ID for show is passed to VAPP.");
                return;
            }

            String shouldSetReminderString = params.get(2);

            if (!GeneralUtils.isValidBooleanValue(shouldSetReminderString)) {
                ViggleLog.w(TAG, "Invalid boolean value for setting reminder is passed to VAPP. Boolean value " +
                                 "passed:" + shouldSetReminderString);
                mJSResponse.sendErrorResponse(request, "Invalid boolean value for setting reminder is passed " +
                                                       "to VAPP.");
                return;
            }

            final boolean shouldSetReminder = GeneralUtils.isTrue(shouldSetReminderString);

            // Every later check uses the freshly fetched Show, not mVAPPRelatedShowDetails.
            ViggleAPIRequestController.INSTANCE.getShowDetails(callingActivity, tmsId, new OnRequestFinishedListener<Show>() {
                @Override
                public void onSuccess(Show response, String message) {
                    BroadcastDetails broadcastDetails = response.getNextBroadcast();

                    // Four values must be present before a reminder can be built: the next
                    // broadcast, the episode ID, and its start and end times. Each missing one
                    // ends the call with the same message.
                    if (null == broadcastDetails) {
                        notifyErrorMessage("No next airing information is available for the show, " +
                                           "that's why cannot set the reminder");
                        return;
                    }

                    String episodeId = response.getEpisodeId();

                    if (TextUtils.isEmpty(episodeId)) {
                        notifyErrorMessage("No next airing information is available for the show, " +
                                           "that's why cannot set the reminder");
                        return;
                    }

                    Date startTime = broadcastDetails.getStartTime(
                            BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);

                    if (null == startTime) {
                        notifyErrorMessage("No next airing information is available for the show, " +
                                           "that's why cannot set the reminder");
                        return;
                    }

                    Date endTime = broadcastDetails.getEndTime(
                            BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE);

                    if (null == endTime) {
                        notifyErrorMessage("No next airing information is available for the show, " +
                                           "that's why cannot set the reminder");
                        return;
                    }

                    // The episode title is preferred. A show whose next airing has no episode
                    // title uses the show title.
                    String title = response.getEpisodeTitle();

                    if (TextUtils.isEmpty(title)) {
                        title = response.getShowTitle();
                    }

                    if (shouldSetReminder) {
                        String imageURL = response.getShowImageUrl();
                        // The broadcast details are cloned in the same date format the times were
                        // read with, and the show image URL is attached for the reminder.
                        BroadcastDetails details = BroadcastDetails.cloneBroadcastDetailsForReminders(broadcastDetails,
                                                            BroadcastDetails.DateFormat.FULL_DATE_TIME_HOUR_MINUTE_WITH_TIMEZONE, imageURL);
                        ShowsController.INSTANCE.setReminder(callingActivity, ShowsController.ActionSource.VAPP,
                                details, title, imageURL,
                                new ShowsController.OnShowActionPerformedListener<Void>() {
                                    @Override
                                    public void onActionSuccess(Void response) {
                                        Map<String, String> responseMap = new HashMap<>();
                                        responseMap.put("reminder_set", Boolean.toString(true));
                                        mJSResponse.sendResponse(request, responseMap);
                                    }


                                    @Override
                                    public void onActionFailure(ShowsController.ErrorType errorType) {
                                        notifyErrorMessage("Was unable to set reminder for the show!");
                                    }


                                    @Override
                                    public void onActionSelectingTVProvider() {

                                    }
                                });
                    } else {
                        // Removal is keyed by the broadcast's show ID and is not awaited. The
                        // reply claims false right after the call returns.
                        ShowsController.INSTANCE.removeReminder(callingActivity, broadcastDetails.getShowId(), title, true);
                        Map<String, String> responseMap = new HashMap<>();
                        responseMap.put("reminder_set", Boolean.toString(false));
                        mJSResponse.sendResponse(request, responseMap);
                    }
                }


                // A failed show fetch shows a toast and sends an error reply. No reminder is
                // touched.
                @Override
                public void onFailure(ErrorType errorType, PerkResponse<Show> perkResponse) {
                    callingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(callingActivity, "", Toast.LENGTH_LONG).show();
                        }
                    });
                    mJSResponse.sendErrorResponse(request, "");
                }


                // Shows the message as a long toast on the UI thread and sends the same text as
                // the error reply. The toast is queued, so the reply may go out before it appears.
                private void notifyErrorMessage(final String err) {
                    callingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(callingActivity, err, Toast.LENGTH_LONG).show();
                        }
                    });
                    mJSResponse.sendErrorResponse(request, err);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while setting or removing reminder on a show.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Saves the string in parameter index 2 under the key in index 1 through PreferencesUtil, for
     * getState to read later. Only the key must be non-empty.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setState(final String message) {
        ViggleLog.d(TAG, "****************** setState called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot set the persistent state " +
                                 "of key value pair.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 3) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String key = params.get(1);
            // The value is not checked, so an empty value is saved as given.
            String value = params.get(2);

            if (TextUtils.isEmpty(key)) {
                ViggleLog.w(TAG, "Invalid key is passed to VAPP. Key passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid key is passed to VAPP.");
                return;
            }

            PreferencesUtil.set(callingActivity, key, value);
            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while saving persistent state.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub. After the token check it always replies that it is not supported.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void setTitleBarImage(final String message) {
        ViggleLog.d(TAG, "****************** setTitleBarImage called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "setTitleBarImage is called");
            mJSResponse.sendErrorResponse(request, "Not supported from Viggle 2.0");
        } catch (Exception e) {
            ViggleLog.w(TAG, "setTitleBarImage is called", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Sets the action bar subtitle to parameter index 1. The host must be an AppCompatActivity. If
     * it has no support action bar, the call does nothing and still replies with success.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setTitleBarSubTitle(final String message) {
        ViggleLog.d(TAG, "****************** setTitleBarSubTitle called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity || !(callingActivity instanceof AppCompatActivity)) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot set sub title.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String subTitle = params.get(1);

            if (TextUtils.isEmpty(subTitle)) {
                ViggleLog.w(TAG, "Invalid sub title provided by VAPP");
                mJSResponse.sendErrorResponse(request, "Invalid sub title is provided");
                return;
            }

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The support action bar is looked up on the UI thread, and the reply follows
                    // whether or not one was found.
                    ActionBar actionBar = ((AppCompatActivity) callingActivity).getSupportActionBar();

                    if (null != actionBar) {
                        actionBar.setSubtitle(subTitle);
                    }

                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while setting sub title for VAPP page.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Sets the action bar title to parameter index 1, with the same activity requirements and the
     * same silent success when there is no action bar as setTitleBarSubTitle.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setTitleBarTitle(final String message) {
        ViggleLog.d(TAG, "****************** setTitleBarTitle called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity || !(callingActivity instanceof AppCompatActivity)) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot set title.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            final String title = params.get(1);

            if (TextUtils.isEmpty(title)) {
                ViggleLog.w(TAG, "Invalid title provided by VAPP");
                mJSResponse.sendErrorResponse(request, "Invalid title is passed to VAPP.");
                return;
            }

            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionBar actionBar = ((AppCompatActivity) callingActivity).getSupportActionBar();

                    if (null != actionBar) {
                        actionBar.setTitle(title);
                    }

                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while setting title for VAPP page.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Not supported on this platform. After the token check it always replies with an error.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setWebViewShouldScrollWhenReachingEnd(final String message) {
        ViggleLog.d(TAG, "****************** setReminder called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "setWebViewShouldScrollWhenReachingEnd is called in Android");
            mJSResponse.sendErrorResponse(request, "not supported by Android");
        } catch (Exception e) {
            ViggleLog.w(TAG, "setWebViewShouldScrollWhenReachingEnd is called in Android", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Shows a two-button modal. Parameters are: 0 the shown callback, 1 title, 2 message, 3 first
     * button title, 4 its callback, 5 second button title, 6 its callback. Each button callback
     * gets a success reply when its button is tapped. The shown callback is answered as soon as
     * show returns.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showActionModal(final String message) {
        ViggleLog.d(TAG, "****************** showActionModal called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 7) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String callback = params.get(0);
            String title = params.get(1);
            String modalMessage = params.get(2);
            String leftOrTopButtonTitle = params.get(3);
            final String leftButtonCallback = params.get(4);
            String rightOrBottomButtonTitle = params.get(5);
            final String rightButtonCallback = params.get(6);

            // Button callbacks are captured as names and turned into requests only at tap time. A
            // tap on a button whose callback name is empty sends nothing.
            new GenericActionModalView(title, modalMessage, leftOrTopButtonTitle, rightOrBottomButtonTitle,
                    new GenericActionModalView.OnButtonClickListener() {
                        @Override
                        public void onLeftOrTopButtonClicked(ViggleButton button) {
                            if (!TextUtils.isEmpty(leftButtonCallback)) {
                                JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(leftButtonCallback,
                                        request.getRequest(), request.getToken());
                                mJSResponse.sendResponse(callbackRequest);
                            }
                        }


                        @Override
                        public void onRightOrBottomButtonClicked(ViggleButton button) {
                            if (!TextUtils.isEmpty(rightButtonCallback)) {
                                JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(rightButtonCallback,
                                        request.getRequest(), request.getToken());
                                mJSResponse.sendResponse(callbackRequest);
                            }
                        }
                    },
                    new GenericActionModalView.OnButtonEventParameterCallback() {
                        // Events from this dialog carry the name "vapp_js" and no additional
                        // per-button parameters.
                        @Override
                        public String getDialogName() {
                            return "vapp_js";
                        }


                        @Override
                        public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View buttonView) {
                            return null;
                        }


                        @Override
                        public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View buttonView) {
                            return null;
                        }
                    }).show(callingActivity);

            // This reply comes before any button is tapped. The original request itself gets no
            // success reply, only an error if an exception occurs.
            if (!TextUtils.isEmpty(callback)) {
                JSInterfaceRequest callbackRequest = mJSResponse.getCallbackRequest(callback, request.getRequest(), request.getToken());
                mJSResponse.sendResponse(callbackRequest);
            }
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while showing modal.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Downloads a slider ad described by a URL in parameter index 1. The position comes from its
     * "pos" query parameter and the event ID from "eventId", defaulting to "000". Unlike
     * downloadAd, the result goes to the original request, not to a named callback.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showAd(final String message) {
        ViggleLog.d(TAG, "****************** showAd called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot download Ad.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String url = params.get(1);

            if (TextUtils.isEmpty(url)) {
                ViggleLog.w(TAG, "Invalid URL is passed to VAPP. URL passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid URL is passed to VAPP.");
                return;
            }

            // For example, a URL ending in "?pos=reality_slider&eventId=42" selects
            // REALITY_GAME_SLIDER with VAPP_ID 42. Missing query parameters come back as null,
            // which getAdUnit maps to VIGGLE_LIVE.
            Uri uri = Uri.parse(url);
            String position = uri.getQueryParameter("pos");

            AdUnit adUnit = getAdUnit(position);

            if (null == adUnit) {
                ViggleLog.w(TAG, "Ad unit cannot be fetched from position. URL passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid URL is passed to VAPP.");
                return;
            }

            String eventId = uri.getQueryParameter("eventId");

            if (TextUtils.isEmpty(eventId)) {
                eventId = "000";
            }

            // The ad type is always "slider", so the response carries points, slider text and logo
            // URL.
            downloadAd(callingActivity, "slider", eventId, position, request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while downloading Ad.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Shows a notification modal. Parameters are: 1 title, 2 points awarded, 3 subtitle, 4
     * message, with 6 entries required overall. An empty points value gives a generic timed
     * notification built from subtitle and message. Otherwise the points must be an integer, and a
     * points payload is saved and displayed. The reply is sent once the notification has been
     * requested.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showModal(final String message) {
        ViggleLog.d(TAG, "****************** showModal called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot fetch reminders set on show.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 6) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String title = params.get(1);
            String pointsAwarded = params.get(2);
            String subTitle = params.get(3);
            String modalMessage = params.get(4);

            // The generic path does not use the title, only subtitle and message.
            if (TextUtils.isEmpty(pointsAwarded)) {
                Bundle args = GenericNotificationView.getNotificationArgs(subTitle, modalMessage);
                TimedNotificationPopup.INSTANCE.showNotification(callingActivity, TimedNotificationPopup.NotificationType.GENERIC, args);
            } else {
                // Only validates that the points value is numeric.
                try {
                    // A non-numeric points string such as "12a" ends the call with an error,
                    // before anything is saved or shown.
                    Integer.parseInt(pointsAwarded);
                } catch (NumberFormatException e) {
                    ViggleLog.w(TAG, "Invalid number string is passed: " + pointsAwarded, e);
                    mJSResponse.sendErrorResponse(request, e);
                    return;
                }

                // The payload keeps the points as the original string, and the action is set to
                // "G".
                PointsNotificationPayload payload = new PointsNotificationPayload();
                payload.setModalTitle(title);
                payload.setPointsReceived(pointsAwarded);
                payload.setSubTitleText(subTitle);
                payload.setMessage(modalMessage);
                payload.setAction("G");

                // Saved before it is displayed, so the received points are recorded even if
                // showing the notification fails afterwards.
                PointsController.INSTANCE.saveNewPointsReceived(callingActivity, payload);
                PointsController.INSTANCE.displayPointsNotification(callingActivity, payload);
            }

            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while showing modal.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Deprecated stub. After the token check it always replies that the hosting view does not
     * support it.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    @Deprecated
    public void showProfileButton(final String message) {
        ViggleLog.d(TAG, "****************** showProfileButton called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            ViggleLog.w(TAG, "showProfileButton called (not supported from 2.0)");
            mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
        } catch (Exception e) {
            ViggleLog.w(TAG, "showProfileButton called (not supported from 2.0)", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Asks ViggleAPIRequestController to fetch the user again, with the hosting activity as
     * context. The page gets a success reply once the request ends, whether it succeeded or
     * failed.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void updateUserPoints(final String message) {
        ViggleLog.d(TAG, "****************** updateUserPoints called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot update user points.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            ViggleAPIRequestController.INSTANCE.getUser(callingActivity, new OnRequestFinishedListener<PerkUser>() {
                @Override
                public void onSuccess(PerkUser response, String message) {
                    mJSResponse.sendResponse(request);
                }


                // Failure is also answered with success, so the page only learns that the refresh
                // attempt has ended.
                @Override
                public void onFailure(ErrorType errorType, PerkResponse<PerkUser> perkResponse) {
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while updating usr points", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Adds the comma-separated URLs in parameter index 1 to the whitelist that browserGoBack
     * checks. The first call takes the split list as is. Later calls append only URLs not yet
     * present.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void whitelist(final String message) {
        ViggleLog.d(TAG, "****************** whitelist called " + message);

        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < 2) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            String whiteListedUrlsStr = params.get(1);

            if (TextUtils.isEmpty(whiteListedUrlsStr)) {
                ViggleLog.w(TAG, "Invalid URLs list is passed to VAPP. URLs list passed:" + whiteListedUrlsStr);
                mJSResponse.sendErrorResponse(request, "Invalid URLs list is passed to VAPP.");
                return;
            }

            // Split on plain commas with no trimming. "a,b" gives ["a", "b"], while "a, b" keeps "
            // b" with its leading space, which then never equals a WebView URL. The ArrayList copy
            // makes the list growable.
            List<String> urlsList = new ArrayList<String>(Arrays.asList(whiteListedUrlsStr.split(",")));

            // Existing list with entries ["a"] plus input "a,b" becomes ["a", "b"]. Duplicates
            // within the first input are kept.
            if (null == mWhiteListedUrls) {
                mWhiteListedUrls = urlsList;
            } else {
                // Add only the URLs that are not white listed yet.
                for (String url : urlsList) {
                    if (!mWhiteListedUrls.contains(url)) {
                        mWhiteListedUrls.add(url);
                    }
                }
            }

            mJSResponse.sendResponse(request);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while adding white listed URLs.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Shared by downloadAd and showAd. It asks AdController for an ad at the unit chosen from the
     * position, with the event's targeting. On load, the ad is stored under a new key in
     * mLoadedAds, marked AD_VIEWED, and described to the callback request in a JSON object shaped
     * by adType. A load failure sends "No ad available" to the same request.
     */
    private void downloadAd(final Activity callingActivity, final String adType, String eventId,
                            final String position, final JSInterfaceRequest adDownloadedCallbackRequest) {
        AdController.INSTANCE.downloadAd(callingActivity, getAdUnit(position), getAdditionalAdCustomTargetingParameters(eventId),
                new AdLoadedCallback() {
                    @Override
                    public void onAdLoaded(AdUnit unit, AdModel ad) {
                        // Ads without a TMS ID inherit the related show's TMS ID, which may itself
                        // be null.
                        if (TextUtils.isEmpty(ad.getTmsId())) {
                            ad.setTmsId(mVAPPRelatedShowTMSId);
                        }

                        // The key is the current time in milliseconds as text. The page sends it
                        // back to followCurrentAd as the "adKey" parameter.
                        String key = String.valueOf(System.currentTimeMillis());

                        if (null == mLoadedAds) {
                            mLoadedAds = new HashMap<>();
                        }

                        mLoadedAds.put(key, ad);
                        // The ad is stored and marked AD_VIEWED even when no callback request was
                        // given. Only the reply below is skipped.
                        AdController.INSTANCE.updateAdState(callingActivity, unit, ad, AdModel.AdState.AD_VIEWED);

                        if (null == adDownloadedCallbackRequest) {
                            return;
                        }

                        JsonObject response = new JsonObject();

                        // Only the listed types add fields. The callers validate the type
                        // (downloadAd) or fix it to "slider" (showAd), so one of these cases
                        // always runs.
                        switch (adType) {
                            case "slider":
                                response.addProperty("points", ad.getAssignPoints());
                                response.addProperty("sliderAdText", ad.getSliderAdCopy());
                                response.addProperty("logoImageUrl", ad.getSliderAdLogoURL().toString());
                                break;
                            case "banner":
                                response.addProperty("imageUrl", ad.getBannerAdImageURL().toString());
                                break;
                            case "takeover":
                                response.addProperty("imageUrl", ad.getBannerAdImageURL().toString());
                                break;
                        }

                        // Every response carries the key and the unit's enum name. followCurrentAd
                        // takes both back, using AdUnit.valueOf on the name.
                        response.addProperty("adKey", key);
                        response.addProperty("adUnit", unit.name());

                        mJSResponse.sendResponse(adDownloadedCallbackRequest, response);
                    }


                    @Override
                    public void onAdLoadFailed(AdUnit unit) {
                        if (null != adDownloadedCallbackRequest) {
                            mJSResponse.sendErrorResponse(adDownloadedCallbackRequest, "No ad available for requested URL.");
                        }
                    }
                });
    }


    /**
     * Checks the preconditions for reporting an ad's end and then calls the full overload.
     * mAdCallback must exist, the host may ask to skip completion (answered as success), and the
     * hosting activity must exist. With a null request every outcome is silent. The game type from
     * the web view callback decides what the full overload does when there is no ad.
     */
    private void fireCompletion(boolean isComplete, JsonHashMap info, AdUnit unit, AdModel ad, JSInterfaceRequest request) {
        ViggleLog.d(TAG, "fireCompletion() 1.0 : isComplete = " + isComplete);
        ViggleLog.d(TAG, "fireCompletion() 1.0 : info       = " + info.toJsonStr());

        if (null == mAdCallback) {
            ViggleLog.w(TAG, "Ad callback is not available. That's why cannot assign the points.");

            if (null != request) {
                mJSResponse.sendErrorResponse(request, "Oops! An error has occurred. Please try again at a later time.");
            }

            return;
        }

        // A host that asks to skip completion gets no ad state change and no onAdFinished. The
        // page still receives success.
        if (mAdCallback.shouldSkipFireCompletion()) {
            ViggleLog.d(TAG, "Skipping firing completion pixel as caller has requested for it");

            if (null != request) {
                mJSResponse.sendResponse(request);
            }

            return;
        }

        final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

        if (null == callingActivity) {
            ViggleLog.w(TAG, "Calling activity should not be empty. We will have no way for firing " +
                             "finish pixel without context.");

            if (null != request) {
                mJSResponse.sendErrorResponse(request, "Oops! An error has occurred. Please try again " +
                                                       "at a later time.");
            }

            return;
        }

        // Null when the host has no web view callback. The full overload then treats a missing ad
        // as an error rather than a game.
        VAPPGameType type = (null != mWebViewCallback) ? mWebViewCallback.getGameType() : null;

        fireCompletion(isComplete, info, unit, ad, request, type, callingActivity);
    }


    /**
     * Completes either a game or an ad. With no ad and a known game type, points are handed to
     * VAppHackUtil.assignVAPPGamePoints, which also receives mJSResponse and the request to
     * answer. With no ad at all, an error is sent. Otherwise the ad's state is updated and the
     * host is notified through onAdFinished.
     */
    private void fireCompletion(boolean isComplete, JsonHashMap info, AdUnit unit, AdModel ad,
                                JSInterfaceRequest request, VAPPGameType type,
                                Activity activity) {
        // Game pages have no ad. Their info map, the related TMS ID and the game type are all
        // passed on for point assignment.
        if (null == ad && null != type) {
            VAppHackUtil.assignVAPPGamePoints(activity, info, request, mVAPPRelatedShowTMSId, type, mJSResponse);
            return;
        }

        if (null == ad) {
            ViggleLog.w(TAG, "Ad we have created for Viggle LIVE hack is not valid.");

            if (null != request) {
                mJSResponse.sendErrorResponse(request, "Oops! An error has occurred. Please try again at a later time.");
            }

            return;
        }

        // Complete means AD_FINISHED, anything else AD_PLAY_CANCELLED. The page receives success
        // in both cases, because recording a cancelled play still counts as handled.
        if (isComplete) {
            AdController.INSTANCE.updateAdState(activity, unit, ad, AdModel.AdState.AD_FINISHED);

            if (null != request) {
                mJSResponse.sendResponse(request);
            }
        } else {
            AdController.INSTANCE.updateAdState(activity, unit, ad, AdModel.AdState.AD_PLAY_CANCELLED);

            if (null != request) {
                mJSResponse.sendResponse(request);
            }
        }

        if (null != mAdCallback) {
            // The host is told the outcome after the state update. The last argument is always
            // false from this class.
            mAdCallback.onAdFinished(unit, ad, isComplete, false);
        } else {
            ViggleLog.w(TAG, "Ad callback is not available. That's why cannot notify the listener that Ad has finished.");
        }
    }


    /**
     * Builds the custom targeting map for ad requests. SHOW_TMS_ID is added only when a related
     * TMS ID is set, and VAPP_ID is always the event ID. For example, TMS ID "SH1" and event "42"
     * give both keys, while no TMS ID gives just VAPP_ID=42.
     */
    private Map<String, String> getAdditionalAdCustomTargetingParameters(String eventId) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(mVAPPRelatedShowTMSId)) {
            params.put(CustomTargetingKey.SHOW_TMS_ID.name, mVAPPRelatedShowTMSId);
        }

        params.put(CustomTargetingKey.VAPP_ID.name, eventId);
        return params;
    }


    /**
     * Maps a page-supplied position to an ad unit by case-insensitive prefix. For example,
     * "Reality_Slider_Top" becomes "reality_slider_top" and selects REALITY_GAME_SLIDER. An empty
     * position and any unmatched one both resolve to VIGGLE_LIVE, so this never returns null.
     */
    private AdUnit getAdUnit(String position) {
        if (TextUtils.isEmpty(position)) {
            return AdUnit.VIGGLE_LIVE;
        } else {
            // Locale.ENGLISH keeps the lowercasing independent of the device language, where some
            // locales would change letters such as "I" differently.
            final String pos = position.toLowerCase(Locale.ENGLISH);

            if (pos.startsWith("myguy_feed")) {
                return AdUnit.MY_GUY_PLAY_FEED_SLIDER;
            } else if (pos.startsWith("myguy_eoq")) {
                return AdUnit.MY_GUY_EOQ_PREROLL;
            } else if (pos.startsWith("myguy_timeout")) {
                return AdUnit.MY_GUY_TIMEOUT_PREROLL;
            } else if (pos.startsWith("myguy_scoring")) {
                return AdUnit.MY_GUY_SCORING_INTERSTITIAL;
            } else if (pos.startsWith("wc_banner")) {
                return AdUnit.VIGGLE_FOOTBALL_SLIDER;
            } else if (pos.startsWith("wc_billboard")) {
                return AdUnit.VIGGLE_FOOTBALL_INTERSTITIAL;
            } else if (pos.startsWith("reality_slider")) {
                return AdUnit.REALITY_GAME_SLIDER;
            } else if (pos.startsWith("reality_300x250")) {
                return AdUnit.REALITY_GAME_INTERSTITIAL;
            } else if (pos.startsWith("reality_preroll")) {
                return AdUnit.REALITY_GAME_PREROLL;
            } else if (pos.startsWith("viggle_live_preroll")) {
                return AdUnit.VIGGLE_LIVE_PREROLL;
            } else {
                ViggleLog.w(TAG, "Ad unit cannot be found for the position: " + position);
                return AdUnit.VIGGLE_LIVE;
            }
        }
    }


    /**
     * Parses a bridge message into a JSInterfaceRequest. Gson is tried first. If its syntax check
     * fails, the message is parsed again with org.json, which accepts parameters that are objects
     * or numbers rather than strings. Only an org.json failure returns null, which callers treat
     * as "no reply possible". A null message makes Gson return null directly.
     */
    private JSInterfaceRequest getRequest(String message) {
        try {
            return (new Gson()).fromJson(message, JSInterfaceRequest.class);
        } catch (JsonSyntaxException e) {
            try {
                return parseMessageWithJsonObjectParams(message);
            } catch (JSONException e1) {
                ViggleLog.w(TAG, "Message passed is invalid for creating request object. Message sent:" + message, e1);
                return null;
            }
        }
    }


    /**
     * Answers the page call that opened the share screen with the PostToSocialNetworkResponse
     * found under "share_result". The request was already checked non-null by onActivityResult, so
     * the inner checks always pass from there.
     */
    private void handleSocialShareActivityResponse(Intent data, JSInterfaceRequest request) {
        PostToSocialNetworkResponse response = (PostToSocialNetworkResponse)
                                                data.getSerializableExtra("share_result");

        if (null == response) {
            ViggleLog.w(TAG, "Social activity should return valid status for all the social networks " +
                             "that are used for sharing.");

            if (null != request) {
                mJSResponse.sendErrorResponse(request, "Error while opening social share page.");
            }
        } else {
            if (null != request) {
                mJSResponse.sendResponse(request, response);
            }
        }
    }


    /**
     * Rejects empty tokens before comparing, and then requires an exact, case-sensitive match with
     * the constructor's token.
     */
    private boolean isTokenInvalid(final String token) {
        return (TextUtils.isEmpty(token) || !token.equals(mToken));
    }


    /**
     * Shared parsing for addView and addViewWithTitle. The URL comes from parameter index 2 and,
     * with a title, the title from index 3. For example, a titled call needs at least 4
     * parameters, so a list of 3 is rejected with an error.
     */
    private void openNewVAPP(String message, boolean shouldShowTitle) {
        final JSInterfaceRequest request = getRequest(message);

        if (null == request) {
            return;
        }

        try {
            if (isTokenInvalid(request.getToken())) {
                ViggleLog.w(TAG, "Invalid token received from VAPP request.");
                mJSResponse.sendErrorResponse(request, "Invalid token received from VAPP request.");
                return;
            }

            List<String> params = request.getParams();

            if (null == params || params.size() < (shouldShowTitle ? 4 : 3)) {
                ViggleLog.w(TAG, "Invalid parameters are passed to VAPP. Parameters passed:" + params);
                mJSResponse.sendErrorResponse(request, "Invalid parameters are passed to VAPP.");
                return;
            }

            openNewVAPP(request, params.get(2), shouldShowTitle ? params.get(3) : null);
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while adding Ad view with title.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Starts a child ViggleWebViewActivity for the given URL, marked as a VAPP page at this
     * interface's level. The child also receives the related show, or only its TMS ID when no show
     * details are cached. The activity is started on the UI thread, and the reply follows once
     * startActivity returns.
     */
    private void openNewVAPP(final JSInterfaceRequest request, final String pageUrl, final String pageTitle) {
        try {
            final Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

            if (null == callingActivity) {
                ViggleLog.w(TAG, "We do not have valid context, so we cannot open the Ad.");
                mJSResponse.sendErrorResponse(request, "Hosting view does not support functionality.");
                return;
            }

            if (TextUtils.isEmpty(pageUrl)) {
                ViggleLog.w(TAG, "Invalid URL is passed for opening VAPP. URL passed:" + pageUrl);
                mJSResponse.sendErrorResponse(request, "Invalid URL is passed for opening VAPP.");
                return;
            }

            final Intent intent = new Intent(callingActivity, ViggleWebViewActivity.class);
            intent.putExtra("page_url", pageUrl);
            intent.putExtra("is_vapp", true);
            // Forwarding the level gives the child the same getUserInfo behaviour as this page.
            intent.putExtra("vapp_level", mVAPPLevel);

            if (!TextUtils.isEmpty(pageTitle)) {
                intent.putExtra("page_title", pageTitle);
            }

            // Full show details are preferred. The TMS ID is sent only as a fallback, so the child
            // never receives both.
            if (null != mVAPPRelatedShowDetails) {
                intent.putExtra("show_details", mVAPPRelatedShowDetails);
            } else if (!TextUtils.isEmpty(mVAPPRelatedShowTMSId)) {
                intent.putExtra("tms_id", mVAPPRelatedShowTMSId);
            }

            // startActivity is called from the UI thread, and the success reply is sent only after
            // it returns without throwing.
            callingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callingActivity.startActivity(intent);
                    mJSResponse.sendResponse(request);
                }
            });
        } catch (Exception e) {
            ViggleLog.w(TAG, "Error while opening new VAPP.", e);
            mJSResponse.sendErrorResponse(request, e);
        }
    }


    /**
     * Fallback parser using org.json with the keys "request", "token" and "parameters". Missing
     * request or token values become null, which later fails the token check. A missing parameters
     * array leaves the params unset, which the callers' size checks reject.
     */
    private JSInterfaceRequest parseMessageWithJsonObjectParams(String json) throws JSONException {
        JSInterfaceRequest request = new JSInterfaceRequest();

        JSONObject object = new JSONObject(json);
        String operation = object.has("request")
                           ? object.getString("request") : null;

        ViggleLog.d(TAG, "parseMessageWithJsonObjectParams() : request = " + operation);

        String token = object.has("token")
                        ? object.getString("token") : null;

        request.setRequest(operation);
        request.setToken(token);

        JSONArray dataArray = object.has("parameters")
                              ? object.getJSONArray("parameters") : null;

        if (null != dataArray) {
            int length = dataArray.length();
            List<String> dataList = new ArrayList<>();

            for (int i = 0; i < length; ++i) {
                // org.json's getString returns the string form of each element, so an object
                // parameter such as {"points":5} arrives as its JSON text, ready for JsonHashMap.
                dataList.add(dataArray.getString(i));

                ViggleLog.d(TAG, "parseMessageWithJsonObjectParams() : adding parameter: " + dataArray.getString(i));
            }

            request.setParams(dataList);
        }

        return request;
    }


    /**
     * Starts native video playback through VideoPlayerController and reports whether the start
     * could be requested. It returns false only when the hosting activity is missing or is not a
     * FragmentActivity. Progress is delivered to the given listener.
     */
    private boolean playVideo(final String videoUrl, final boolean shouldWarnOnNotFinishingVideo,
                              final VideoPlayerController.OnVideoProgressListener videoProgressListener) {
        Activity callingActivity = (null != mActivityCallback) ? mActivityCallback.getVAPPWebViewActivity() : null;

        if (null == callingActivity || !(callingActivity instanceof FragmentActivity)) {
            ViggleLog.w(TAG, "We do not have valid instance of activity that's why we cannot play video in native video player.");
            return false;
        }

        final FragmentActivity fragmentActivity = (FragmentActivity) callingActivity;

        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoPlayerController.INSTANCE.playVideo(fragmentActivity, videoUrl, false, shouldWarnOnNotFinishingVideo,
                        videoProgressListener);
            }
        });

        // Returned as soon as the start is posted, before VideoPlayerController has run.
        return true;
    }


    /**
     * A single-use Future completed from another thread through onResultReceived. A CountDownLatch
     * of one makes get block until a result arrives or cancel releases it. The timed get returns
     * the stored result on timeout instead of throwing, so a missing answer reads as null.
     */
    private static class ExecuteJSFuture<T> implements Future<T> {

        /**
         * volatile so that a result written by the thread delivering the answer is visible to the
         * thread waiting in get.
         */
        private volatile T mResult   = null;
        private volatile boolean mCancelled = false;

        /**
         * A count of one means the first countDown releases every waiter. Later countDown calls
         * have no effect.
         */
        private final CountDownLatch mCountDownLatch    = new CountDownLatch(1);

        ExecuteJSFuture() {
            // Nothing to do
        }


        /**
         * The result is stored before the latch is released, so a waiter woken by countDown always
         * reads it. A second call overwrites mResult, but waiters have already returned.
         */
        void onResultReceived(T result) {
            mResult = result;
            mCountDownLatch.countDown();
        }


        /**
         * Returns false when the latch has already opened. Otherwise it opens the latch, so
         * waiters return with whatever result is stored (null if none), and marks the future
         * cancelled.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            if (isDone()) {
                return false;
            }

            mCountDownLatch.countDown();
            mCancelled = true;
            return !isDone();
        }


        @Override
        public T get() throws InterruptedException, ExecutionException {
            // Waits with no time limit. isVappHandlingBackPressEvent uses the timed overload
            // instead.
            mCountDownLatch.await();
            return mResult;
        }


        @Override
        public T get(long timeout, TimeUnit timeUnit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // The boolean from await is not checked, so reaching the timeout returns the current
            // mResult, which is null when nothing was received.
            mCountDownLatch.await(timeout, timeUnit);
            return mResult;
        }


        @Override
        public boolean isCancelled() {
            return mCancelled;
        }


        @Override
        public boolean isDone() {
            // Done means the latch has been released, either by a received result or by cancel.
            return mCountDownLatch.getCount() == 0;
        }
    }
}
