/*
 * Logs bridge errors natively and, when a web view is given, echoes them into the page console via
 * JsExecutor.
 */
package com.jalsafen.webview.bridge;

import android.webkit.WebView;

import com.jalsafen.util.PerkLogger;

public class WebViewLogger {

  public static void logError(WebView webView, String tag, String msg) {
    logErrorWithTrace(webView, tag, msg, null);
  }

  public static void logErrorWithTrace(WebView webView, String tag, String msg, Throwable e) {
    // A failure in native logging is swallowed so the console echo still happens.
    try {
      PerkLogger.logErrorWithCause(tag, msg, e);
    } catch (Exception ignored) {
    }

    if (webView != null) {
      // console.trace() adds a stack trace in the page; logException omits it.
      JsExecutor.executeJavascript(webView, "console.error(\"" + msg + "\"); console.trace();");
    }
  }

  public static void logException(WebView webView, String tag, String msg, Throwable e) {
    PerkLogger.e(tag, msg, e);

    if (webView != null) {
      JsExecutor.executeJavascript(webView, "console.error(\"" + msg + "\");");
    }
  }

}
