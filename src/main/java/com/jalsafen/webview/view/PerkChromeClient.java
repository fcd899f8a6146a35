/*
 * Forwards page console output to the debug log and reports load progress to a registered
 * listener, hiding the owning view's spinner at 100.
 */
package com.jalsafen.webview.view;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class PerkChromeClient extends WebChromeClient {

  private static final String tag = PerkChromeClient.class.getSimpleName();

  private final PerkWeakReference<PerkWebView> webViewRef;

  /**
   * Null until setActivityCallback; until then onProgressChanged only warns, so the spinner is not
   * hidden here.
   */
  private PerkWeakReference<ProgressListener> activityRef = null;

  PerkChromeClient(PerkWebView webView) {
    webViewRef = new PerkWeakReference<>(webView);
  }

  void setActivityCallback(ProgressListener activity) {
    activityRef = new PerkWeakReference<>(activity);
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    PerkLogger.d(tag, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
            + " of " + consoleMessage.sourceId());
    // Returning true marks the message handled.
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    ProgressListener listener = null;
    if (activityRef != null) {
      listener = activityRef.remove();
    }

    // The listener obtained is stored again in a new reference, so later events still reach it.
    activityRef = listener != null ? new PerkWeakReference<ProgressListener>(listener) : null;
    if (listener == null) {
      PerkLogger.w(tag, "Calling activity has not implemented by activity callbacks.");
      return;
    }

    // Progress is scaled by 100, e.g. 42 is reported as 4200.
    listener.onProgress(newProgress * 100);

    if (newProgress == 100) {
      PerkWebView webView = webViewRef.remove();
      if (webView != null) {
        webView.hideLoadingIndicator();
      }
    }
  }

}
