/*
 * Supplies the bridge with its activity, web view, token and closing hook.
 */
package com.jalsafen.webview.bridge;

import android.app.Activity;
import android.webkit.WebView;

public interface WebHost {

  Activity getActivity();

  String getToken();

  WebView getWebView();

  void closeActivity(boolean saveWindow);
}
