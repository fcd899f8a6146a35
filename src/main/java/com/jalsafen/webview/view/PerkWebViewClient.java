/*
 * Hides the owning view's loading spinner after the first real page finishes, and sends store,
 * mail and phone links to other apps through a chooser instead of loading them.
 * PerkWebView.loadUrl records the requested URL here, and destroyWebView relies on about:blank
 * finishes being ignored.
 */
package com.jalsafen.webview.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class PerkWebViewClient extends WebViewClient {

  private final PerkWeakReference<PerkWebView> webViewRef;

  private String requestedUrl = null;
  /**
   * Set after the first non-blank finish; every later finish returns at once, so the spinner is
   * hidden only once.
   */
  private boolean pageFinished = false;

  PerkWebViewClient(PerkWebView view) {
    webViewRef = new PerkWeakReference<>(view);
  }

  void setRequestedUrl(String url) {
    requestedUrl = url;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // about:blank is skipped, so the blank page loaded by destroyWebView never sets the flag or
    // touches the spinner.
    if (pageFinished || "about:blank".equalsIgnoreCase(url)) {
      return;
    }

    pageFinished = true;

    final PerkWebView webView = webViewRef.remove();
    if (webView == null) {
      return;
    }

    // Posted to the view's queue so the visibility change runs on the UI thread.
    webView.post(new Runnable() {
      @Override public void run() {
        webView.hideLoadingIndicator();
      }
    });
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    //Handle User Request to open a url in open Play Store/Market app
    if (url.startsWith("market://")
        || url.startsWith("https://play.google.com/store/apps/details?id=")
        || url.startsWith("http://ad.apsalar.com")
        || url.startsWith("https://ad.apsalar.com")) {
      try {
        Intent intent = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // NEW_TASK lets the start work from the view's context, which need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(Intent.createChooser(intent, null));
      } catch (ActivityNotFoundException e) {
        PerkLogger.e(this.getClass().getSimpleName(), "ActivityNotFoundException " + e);
      }
      // true keeps the WebView from loading the URL itself, even when no app handled it.
      return true;
    } else if (url.startsWith("mailto:")) {
      //Handle User Request to open a mailto url in native mail app
      try {
        Intent intent = new Intent(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(Intent.createChooser(intent, null));
      } catch (ActivityNotFoundException e) {
        PerkLogger.e(this.getClass().getSimpleName(), "mailto: ActivityNotFoundException " + e);
      }
      return true;
    } else if (url.startsWith("tel:")) {
      // Handle User Request to dial the phone number in dialer
      try {
        Intent intent = new Intent(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(Intent.createChooser(intent, null));
      } catch (ActivityNotFoundException e) {
        PerkLogger.e(this.getClass().getSimpleName(), "tel: ActivityNotFoundException " + e);
      }
      return true;
    } else {
      // Any other URL gets the default WebViewClient handling.
      return super.shouldOverrideUrlLoading(view, url);
    }

  }

}
