/*
 * Adds partner-page calls to the JavaScript bridge, reusing its host reference. Points updates
 * from the page become one local broadcast action sent on the host activity's UI thread; the
 * partner variant also carries the partner name as an extra. orderPerkPlastik starts an in-app
 * screen only after confirming that something in this app's package resolves its action.
 * onWebViewLog passes page messages into the native error log.
 */
package com.jalsafen.webview.bridge.partner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.jalsafen.webview.bridge.JsBridge;
import com.jalsafen.webview.bridge.WebHost;
import com.jalsafen.webview.bridge.WebViewLogger;

public class PartnerWebInterface extends JsBridge {

  private static final String tag = PartnerWebInterface.class.getSimpleName();

  public PartnerWebInterface(String deviceInfo, WebHost host) {
    super(deviceInfo, host);
  }

  @SuppressWarnings("unused") // Used by js code
  @JavascriptInterface
  public void onPartnersUpdated(String partnerName, long points) {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger
              .logError(null, tag, "Callback for notifying points update is not available.");
      return;
    }

    final Activity activity = host.getActivity();
    // Same action as onPointsUpdated; receivers can tell the two apart by whether the partner-name
    // extra is present.
    final Intent intent = new Intent("com.jalsafen.action.POINTS_UPDATED");
    intent.putExtra("com.jalsafen.key.POINTS", points);
    intent.putExtra("com.jalsafen.key.PARTNER_NAME", partnerName);
    // The intent is already built, but nothing is sent when the host has no activity.
    if (activity == null) {
      WebViewLogger
              .logError(null, tag, "Activity for notifying points update is not available.");
      return;
    }
    // Interface calls arrive off the UI thread, so the broadcast is posted to the activity.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
      }
    });
  }

  @SuppressWarnings("unused") // Used by js code
  @JavascriptInterface
  public void onPointsUpdated(long points) {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger
              .logError(null, tag, "Callback for notifying points update is not available.");
      return;
    }

    final Activity activity = host.getActivity();
    final Intent intent = new Intent("com.jalsafen.action.POINTS_UPDATED");
    intent.putExtra("com.jalsafen.key.POINTS", points);
    if (activity == null) {
      WebViewLogger
              .logError(null, tag, "Activity for notifying points update is not available.");
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
      }
    });
  }

  @SuppressWarnings("unused") // Used by javascript code
  @JavascriptInterface
  public void onWebViewLog(String msg) {
    // A null web view keeps the message in the native log only, without echoing it back into the
    // page console.
    WebViewLogger.logError(null, tag, "onWebViewLog: " + msg);
  }

  @SuppressWarnings("unused") // Used by javascript code
  @JavascriptInterface
  public boolean orderPerkPlastik() {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of activity is not valid any more.");
      return false;
    }

    try {
      final Activity activity = host.getActivity();
      PackageManager manager = activity.getPackageManager();
      final Intent intent = new Intent("com.jalsafen.action.ORDER_PERK_PLASTIK");
      // setPackage limits resolution to this app's own package, so resolveActivity below finds
      // only this app's screens; a null result falls through to false without a log.
      intent.setPackage(host.getActivity().getPackageName());
      if (manager.resolveActivity(intent, 0) != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.startActivity(intent);
          }
        });

        // true means the start was posted to the UI thread, not that it completed.
        return true;
      }
    } catch (ActivityNotFoundException e) {
      WebViewLogger.logException(host.getWebView(), "SpendPointsActivity",
              "There is no activity to handle the action for ordering perk plastik.", e);
    }

    return false;
  }

}
