/*
 * Wraps a WebView and a loading spinner inflated from one layout and wires them to this package's
 * web and chrome clients. setJavascriptInterface must run before loadUrl or setActivityCallback,
 * because it creates both clients; until then loadUrl cannot record the URL and the progress
 * listener is dropped. The spinner starts visible and is hidden by either client when loading
 * completes. destroyWebView blanks the page and tears the WebView down one second later.
 */
package com.jalsafen.webview.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalsafen.util.PerkLogger;
import com.jalsafen.webview.R;
import com.jalsafen.webview.bridge.JsBridge;

public class PerkWebView extends FrameLayout {

  private static final String tag = PerkWebView.class.getSimpleName();

  private WebView webView = null;

  private ProgressBar loadingIndicator = null;

  private PerkChromeClient chromeClient = null;

  private PerkWebViewClient webClient = null;

  public PerkWebView(Context context) {
    super(context);
    initViews(context);
  }

  public PerkWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public PerkWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PerkWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot is true, so the layout's children join this FrameLayout and the lookups below
    // search it.
    View container = inflater.inflate(R.layout.com_jalsafen_webview_layout_web_view, this, true);

    webView = (WebView) container.findViewById(R.id.web_view);
    loadingIndicator = (ProgressBar) container.findViewById(R.id.loading_indicator);

    loadingIndicator.setVisibility(VISIBLE);
  }

  private void loadUrlIfValid(String url) {
    if (!TextUtils.isEmpty(url)) {
      webView.loadUrl(url);
    }
  }

  @SuppressWarnings("all")
  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  public void setJavascriptInterface(JsBridge jsBridge) {

    // History, form data and the cache, disk files included, are cleared before attaching, so a
    // reused view starts without earlier page state.
    webView.clearHistory();
    webView.clearFormData();
    webView.clearCache(true);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setDomStorageEnabled(true);

    // Page scripts reach the bridge as androidwebscriptinterface, e.g.
    // androidwebscriptinterface.test() returns true.
    webView.addJavascriptInterface(jsBridge, "androidwebscriptinterface");
    PerkLogger.d(tag, "Injected Javascript interface: " + jsBridge);

    // Each call makes new clients, replacing earlier ones together with any listener set on the
    // old chrome client.
    webClient = new PerkWebViewClient(this);
    webView.setWebViewClient(webClient);

    chromeClient = new PerkChromeClient(this);
    webView.setWebChromeClient(chromeClient);

  }

  public void loadUrl(String urlToLoad) {
    if (!TextUtils.isEmpty(urlToLoad)) {
      // The URL is recorded only once a web client exists; the load itself proceeds either way.
      if (webClient != null) {
        webClient.setRequestedUrl(urlToLoad);
      }

      loadUrlIfValid(urlToLoad);
    } else {
      PerkLogger.logError(tag, "Invalid URL is requested for loading in the page. URL:" + urlToLoad);
    }

  }

  public void pauseWebView() {
    // Exceptions are logged, not rethrown, so lifecycle callers carry on.
    try {
      webView.onPause();
    } catch (Exception e) {
      PerkLogger.e(tag, "Error while pausing web view.", e);
    }
  }

  public void resumeWebView() {
    try {
      webView.onResume();
    } catch (Exception e) {
      PerkLogger.e(tag, "Error while resuming web view.", e);
    }
  }

  public void destroyWebView() {
    try {
      // about:blank ends the current page first; PerkWebViewClient ignores its finish, so the
      // spinner is untouched.
      webView.loadUrl("about:blank");

      // stopLoading and destroy run 1000 ms later on this view's queue; the clients are dropped
      // only if both succeed.
      postDelayed(new Runnable() {
        public void run() {
          try {
            webView.stopLoading();
            webView.destroy();

            webClient = null;
            chromeClient = null;
          } catch (Exception e) {
            PerkLogger.e(tag, "Error while destroying web view.", e);
          }
        }
      }, 1000);
    } catch (Exception e) {
      PerkLogger.e(tag, "Error while destroying web view.", e);
    }
  }

  void hideLoadingIndicator() {
    loadingIndicator.setVisibility(GONE);
  }

  public WebView getWebView() {
    return webView;
  }

  public void setActivityCallback(ProgressListener listener) {
    // Does nothing before setJavascriptInterface, since chromeClient is still null then.
    if (chromeClient != null) {
      chromeClient.setActivityCallback(listener);
    }
  }

}
