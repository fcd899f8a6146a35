package com.jalsafen.webview.view;

/**
 * Callback of the screen that shows a {@link PerkWebView}: it is told how far the page has loaded.
 * Set through {@link PerkWebView#setActivityCallback(ProgressListener)}.
 */
public interface ProgressListener {

  /**
   * @param progress Load progress on the window progress scale, 0 to 10000 (PerkChromeClient
   *                 passes the web view's percentage times 100).
   */
  void onProgress(int progress);
}
