package com.jalsafen.webview.bridge;

import android.os.Build;
import android.webkit.WebView;

import com.jalsafen.util.PerkLogger;

class JsExecutor {

  private static final String tag = JsExecutor.class.getSimpleName();

  /**
   * Executes the provided javascript in the web page.
   *
   * @param webView WebView instance that will get javascript executed.
   * @param script  Javascript to be executed in the web view.
   */
  static void executeJavascript(final WebView webView, final String script) {
    PerkLogger.d(tag, "Executing javascript: " + script);

    webView.post(new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          webView.evaluateJavascript(script, null);
        } else {
          webView.loadUrl("javascript:" + script);
        }
      }
    });
  }

}
