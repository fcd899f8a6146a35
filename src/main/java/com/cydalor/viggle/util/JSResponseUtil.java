/*
 * Sends JSON responses to JavaScript in a WebView by loading a javascript: URL that calls
 * handleMessageFromVApp on a bridge object. The bridge object depends on vappVersion. The
 * request-based sendResponse builds a ViggleVAppResponse, serializes it, and posts to the main
 * looper, where the string overload escapes the JSON and loads the call. The back-press checks
 * also move to the main thread, through WebView.post, before running the bridge's onBackPressed
 * script: one ignores the result and the other reports it as a boolean.
 */
package com.cydalor.viggle.util;

import static org.apache.commons.lang3.StringUtils.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.ViggleVAppResponse;

import java.util.ArrayList;
import java.util.List;

public class JSResponseUtil {
    int vappVersion;
    final String bridgeFuncName;
    WebView mWebView;

    public JSResponseUtil(WebView webView, int vappVersion) {
        this.mWebView = webView;
        this.vappVersion = vappVersion;
        // Built once in the constructor. Example: a vappVersion of 0 or more gives
        // javascript:VAPP.handleMessageFromVApp, and -1 gives
        // javascript:ViggleAdViewJavascriptBridge.handleMessageFromVApp.
        bridgeFuncName = "javascript:" + (vappVersion >= 0 ? "VAPP" : "ViggleAdViewJavascriptBridge") + ".handleMessageFromVApp";
    }

    /**
     * Uses the WebView parameter, which hides the field of the same name. The request-based
     * overload passes the field.
     */
    public void sendResponse(WebView mWebView, String responseFromViggle) {
        ViggleLog.d("JSResponseUtil", "JSInterface -> ViggleBridge: " + responseFromViggle);
        // Doubles the backslash of each literal backslash-n pair, puts a backslash before single
        // and double quotes, and removes literal backslash-t pairs, so the JSON can sit inside the
        // single-quoted argument of the bridge call.
        String responseString = replace(replace(replace(replace(responseFromViggle,
                "\\n", "\\\\n"), "'", "\\'"), "\"", "\\\""), "\\t", "");
        if (mWebView != null) {
            try {
                mWebView.loadUrl(bridgeFuncName + "('" + responseString + "')");
            } catch (Exception e) {

            }
        }
    }

    public void sendResponse(JSInterfaceRequest jsInterfaceRequest, Object data, String statusError, String errorCode) {
        // A null request sends nothing. Null status, code or data leave those fields as the
        // ViggleVAppResponse constructor set them.
        if (jsInterfaceRequest == null) {
            return;
        }

        ViggleVAppResponse response = new ViggleVAppResponse(jsInterfaceRequest);
        if (statusError != null) {
            response.setStatusError(statusError);
        }
        if (errorCode != null) {
            response.setErrorCode(errorCode);
        }
        if (data != null) {
            response.setData(data);
        }

        final String responseString = response.toJson();

        // WebView methods have to run on the main thread, so the send is posted there and this
        // method can be called from any thread.
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                sendResponse(mWebView, responseString);
            }
        });
    }

    public void sendResponse(JSInterfaceRequest jsInterfaceRequest) {
        sendResponse(jsInterfaceRequest, null, null, null);
    }

    public void sendResponse(JSInterfaceRequest mJSRequestObject, Object data) {
        sendResponse(mJSRequestObject, data, null, null);
    }

    public void sendErrorResponse(JSInterfaceRequest mJSRequestObject, Exception ex) {
        sendResponse(mJSRequestObject, null, ex.getStackTrace().toString(), null);
    }

    public void sendErrorResponse(JSInterfaceRequest mJSRequestObject, String errorString) {
        sendResponse(mJSRequestObject, null, errorString, null);
    }

    /**
     * Finishes the activity that shows the WebView, if it is shown in one.
     */
    public void closeParentActivity() {
        if (mWebView != null && mWebView.getContext() instanceof Activity) {
            ((Activity) mWebView.getContext()).finish();
        }
    }

    public JSInterfaceRequest getCallbackRequest(String param,
                                                 String callbackFunction, String token) {
        // The returned request names callbackFunction as its request, carries the token, and has
        // exactly one parameter, even when param is null.
        JSInterfaceRequest request = new JSInterfaceRequest();
        request.setRequest(callbackFunction);
        request.setToken(token);
        List<String> params = new ArrayList<String>();
        params.add(param);
        request.setParams(params);

        return request;
    }
    
    public void checkIfVAPPCanHandleBackPressEventPreKitkat() {
        // Off the main thread, the method posts itself to the WebView and returns, so the script
        // only ever runs on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    checkIfVAPPCanHandleBackPressEventPreKitkat();
                }
            });

            return;
        }
        // loadUrl returns nothing to Java, so the script's result is lost; only the callback
        // variant below reads it.
        mWebView.loadUrl(getCheckIfVAPPCanHandleBackPressEventJavascript());
    }

    @SuppressLint("NewApi")
    public void checkIfVAPPCanHandleBackPressEvent(OnVAPPCanHandleBackPressEventCallback callback) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    checkIfVAPPCanHandleBackPressEvent(callback);
                }
            });

            return;
        }
        String javascript = getCheckIfVAPPCanHandleBackPressEventJavascript();
        ViggleLog.d("JSResponseUtil", "Executing Javascript:" + javascript);
        // evaluateJavascript needs API level 19, which the NewApi suppression covers. The result
        // comes back as a JSON-encoded string.
        mWebView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // Only the exact string true counts. Example: null, false or a quoted "true" all
                // give false.
                boolean result = "true".equals(s);

                callback.OnVAPPCanHandleBackPressEventResultAvailable(result);
            }
        });
    }

    private String getCheckIfVAPPCanHandleBackPressEventJavascript() {
        return "javascript:window." + (vappVersion >= 0 ? "VAPP" : "ViggleAdViewJavascriptBridge") + ".onBackPressed()";
    }

    public interface OnVAPPCanHandleBackPressEventCallback {
        void OnVAPPCanHandleBackPressEventResultAvailable(boolean result);
    }
}
