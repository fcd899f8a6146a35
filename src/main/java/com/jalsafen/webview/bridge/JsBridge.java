/*
 * Exposes native actions to page JavaScript through the annotated public methods, which the
 * WebView calls. Each host-dependent method first resolves the WebHost from hostRef and logs, then
 * returns false, null or a default network JSON when the host is gone. Work that touches the UI,
 * such as broadcasts, starting activities or building a dialog, is handed to the host activity's
 * UI thread, so a true result reports only that the action was scheduled. Failures go to
 * WebViewLogger, which also echoes them into the page console when a web view is known.
 */
package com.jalsafen.webview.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

public class JsBridge {

  private static final String tag = JsBridge.class.getSimpleName();

  /**
   * Handed back unchanged by getDeviceInfo; its format is decided by whoever constructs the
   * bridge.
   */
  private final String deviceInfo;

  /**
   * Every host-dependent method calls get() and treats null as a gone host; protected so
   * subclasses resolve the host the same way.
   */
  protected final PerkWeakReference<WebHost> hostRef;

  public JsBridge(String deviceInfo, WebHost host) {
    this.deviceInfo = deviceInfo;
    this.hostRef = new PerkWeakReference<>(host);
  }

  /**
   * Returns active network info.
   *
   * @param activity Source activity.
   * @return Network details.
   */
  private NetworkInfo getActiveNetwork(Activity activity) {
    // Returns null both when the service is missing and when nothing is connected, so callers need
    // one null check.
    ConnectivityManager cm = (ConnectivityManager) activity
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm == null) {
      return null;
    }

    NetworkInfo net = cm.getActiveNetworkInfo();
    if (net == null || !net.isConnected()) {
      return null;
    }

    return net;
  }

  /**
   * Returns carrier name, if network type is mobile.
   *
   * @param activity Source activity.
   * @param net      Active network information.
   * @return Carrier name.
   */
  private String getCarrierName(Activity activity, NetworkInfo net) {
    // Only mobile and WiMAX networks get an operator name; Wi-Fi or Ethernet return null, as does
    // a missing telephony service.
    int type = net.getType();
    if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIMAX) {
      TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        return tm.getNetworkOperatorName();
      }
    }
    return null;
  }

  // Returns a json object with default values for network and carrier information.
  private String serializeWithDefaults(Map<String, String> details) {
    // Default values.
    details.put("network", null);
    details.put("carrier", null);

    // Both keys are overwritten whatever the map held, so this path writes the same keys as the
    // success path.
    return toJson(details);
  }

  /**
   * Serializes map to Json.
   */
  private String toJson(Map<String, String> src) {
    // The anonymous TypeToken subclass captures Map<String, String> as the full generic type for
    // Gson; e.g. a map holding network=WIFI becomes {"network":"WIFI"}.
    return new Gson().toJson(src, new TypeToken<Map<String, String>>() {
    }.getType());
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public boolean closeWebview() {
    // False only when the host is gone; otherwise closing is delegated with saveWindow set to true
    // and reported as done.
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of activity is not valid any more.");
      return false;
    }

    host.closeActivity(true);
    return true;
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public String getAccessToken() {
    // The token is fetched from the host on every call, so the page sees its current value; null
    // means the host is gone or returned null.
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of javascript callback is not valid any more.");
      return null;
    }
    return host.getToken();
  }

  @SuppressWarnings("unused") // Used by javascript code
  @JavascriptInterface
  public String getDeviceInfo() {
    return deviceInfo;
  }

  @SuppressWarnings("unused") // Used by javascript code
  @JavascriptInterface
  public String getNetworkInfo() {
    // A gone host and no connected network both end in serializeWithDefaults instead of returning
    // null.
    Map<String, String> details = new HashMap<>();

    WebHost host = hostRef.get();

    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of activity is not valid any more.");
      return serializeWithDefaults(details);
    }

    Activity activity = host.getActivity();

    // Get active network.
    NetworkInfo net = getActiveNetwork(activity);
    if (net == null) {
      return serializeWithDefaults(details);
    }

    // Network details.
    details.put("network", net.getTypeName());

    // Carrier details.
    details.put("carrier", getCarrierName(activity, net));

    // On Wi-Fi, network holds the type name such as WIFI and carrier is null, because
    // getCarrierName answers only for mobile and WiMAX.
    return toJson(details);
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public void logOut() {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag, "Callback for notifying log out is not available.");
      return;
    }

    final Activity activity = host.getActivity();

    final Intent intent = new Intent("com.jalsafen.action.LOG_OUT");
    // Interface calls arrive off the UI thread, so the broadcast and finish() are posted to the
    // activity, broadcast first.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
      }
    });
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public boolean openLinkExt(final String url) {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of activity is not valid any more.");
      return false;
    }

    final WebView webView = host.getWebView();
    if (TextUtils.isEmpty(url)) {
      WebViewLogger.logError(webView, tag,
              "URL provided to open in external app is invalid. URL: " + url);
      return false;
    }

    // A null activity from the host surfaces here as NullPointerException and yields false.
    // startActivity runs later on the UI thread, so its ActivityNotFoundException is caught inside
    // the runnable after true has already been returned.
    try {
      final Activity activity = host.getActivity();
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          try {
            activity.startActivity(intent);
          } catch (ActivityNotFoundException e) {
            WebViewLogger
                .logException(webView, tag, "No intent is fount to open url: " + url, e);
          }
        }
      });
      return true;
    } catch (NullPointerException e) {
      WebViewLogger.logException(webView, tag,
          "URL provided to open in external app is invalid. URL: " + url, e);
    } catch (ActivityNotFoundException e) {
      WebViewLogger
          .logException(webView, tag, "No intent is fount to open url: " + url, e);
    }
    return false;
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public boolean showDialog(final String title, final String message, final String buttonTitle, final String callback) {
    WebHost host = hostRef.get();
    if (host == null) {
      WebViewLogger.logError(null, tag,
              "Callback for getting instance of activity is not valid any more.");
      return false;
    }

    final WebView webView = host.getWebView();
    // At least a title or a message is needed, plus a button label; e.g. empty title, message
    // "Saved", button "OK" passes both checks.
    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
      WebViewLogger.logError(webView, tag,
              "Both title and message for the dialog are empty.");
      return false;
    }

    if (TextUtils.isEmpty(buttonTitle)) {
      WebViewLogger.logError(webView, tag,
              "Text for the button is empty.");
      return false;
    }

    final Activity activity = host.getActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
          builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
          builder.setMessage(message);
        }

        builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (!TextUtils.isEmpty(callback)) {
              // The callback source is wrapped and invoked: "onOk" becomes "(onOk)();", and a
              // function expression is called immediately.
              JsExecutor.executeJavascript(webView, "(" + callback + ")();");
            }
          }
        });

        // Not cancelable, so back press and outside taps cannot close it; the button is the only
        // exit and the only path to the callback.
        builder.setCancelable(false)
                .create()
                .show();
      }
    });

    return true;
  }

  @SuppressWarnings("unused") // Used by javascript code.
  @JavascriptInterface
  public boolean test() {
    // Returns true unconditionally, so a page can call it to see whether the interface is
    // injected.
    return true;
  }

}
