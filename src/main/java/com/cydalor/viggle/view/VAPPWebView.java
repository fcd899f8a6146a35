package com.cydalor.viggle.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdType;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.VAppController;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.model.perk.show.Show;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.AndroidUtils;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.UrlUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.vapp.VAPPGameType;
import com.cydalor.viggle.vapp.VAPPJavascriptInterface;
import com.cydalor.viggle.vapp.VAPPJavascriptInterfaceCallback;
import com.cydalor.viggle.R;
import com.jalsafen.util.PerkLogger;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Web View wrapper to render VAPP content. This can be used to render either VApp game or VApp Ads
 */
public class VAPPWebView extends FrameLayout {

  public interface ActivityCallback extends VAPPJavascriptInterfaceCallback.ActivityCallback {

    /**
     * Update the progress indicator on activity title
     *
     * @param progress
     */
    void setActivityProgress(int progress);

    /**
     * VAPP ad has been finished playing either due to completion or due to error
     *
     * @param adUnit
     * @param ad
     * @param isCompleted
     * @param hasError
     */
    void onAdFinished(AdUnit adUnit, AdModel ad, boolean isCompleted, boolean hasError);
  }

  /**
   * VAPP Javascript interface callback
   */
  private class VAPPJavascriptInterfaceCallbackImpl implements VAPPJavascriptInterfaceCallback {

    private final VAPPWebView.AdCallback mAdCallback = new VAPPWebView.AdCallback();
    private final VAPPWebView.WebViewCallback mWebViewCallback = new VAPPWebView.WebViewCallback();

    @Override
    public VAPPJavascriptInterfaceCallback.ActivityCallback getActivityCallback() {
      return (mActivityCallbackRef != null)
          ? mActivityCallbackRef.get()
          : null;
    }

    @Override
    public VAPPJavascriptInterfaceCallback.AdCallback getAdCallback() {
      return mAdCallback;
    }

    @Override
    public VAPPJavascriptInterfaceCallback.WebViewCallback getWebViewCallback() {
      return mWebViewCallback;
    }
  }

  private class WebViewCallback implements VAPPJavascriptInterfaceCallback.WebViewCallback {

    @Override
    public Map<String, String> getHeaders() {
      return mHeaders;
    }

    @Override
    public VAPPGameType getGameType() {
      return mGameType;
    }
  }

  private class AdCallback implements GenericActionModalView.OnButtonClickListener,
      GenericActionModalView.OnButtonEventParameterCallback, VAPPJavascriptInterfaceCallback.AdCallback {

    @Override
    public void closeAd(final AdModel ad, final boolean shouldPromptUserToFinish, final boolean forceClose) {
      // NOTE: Sometimes, there will be calls like finishActivity() coming from
      // JS thread, which can generate UI/rendering changes.
      // Such changes needs to be done from the UI thread.
      // Otherwise, OS's UI thread can throw Exceptions.
      // Hence, executing such calls from UI thread through post() call
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
          if (null == activityCB) {
            ViggleLog.logError(TAG, "Calling activity has not implemented by activity callbacks.");
            if (null != mActivityCallbackRef) {
              mActivityCallbackRef.clear();
              mActivityCallbackRef = null;
            }
            return;
          }

          Activity activity = activityCB.getVAPPWebViewActivity();
          if (null == activity) {
            ViggleLog.logError(TAG, "Calling activity is not available for web view.");
            return;
          }

          if (shouldPromptUserToFinish) {
            // Ask for user confirmation to close the ad
            String title = activity.getString(R.string.exit_vapp_ad_dialog_title);
            String description = activity.getString(R.string.exit_vapp_ad_dialog_message);
            String exitBtnTitle = activity.getString(R.string.exit_vapp_ad_exit_button);
            new GenericActionModalView(null, title, description, exitBtnTitle, true, AdCallback.this, AdCallback.this)
                .show(activity);
          } else {
            // Just finish fullscreen activity
            activityCB.finishActivity(true);
          }
        }
      });
    }

    @Override
    public AdModel getAd() {
      return mAd;
    }

    @Override
    public void onAdFinished(final AdUnit adUnit, final AdModel ad, final boolean isCompleted, final boolean hasError) {
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
          if (null == activityCB) {
            ViggleLog.logError(TAG, "Calling activity has not implemented by activity callbacks.");
            if (null != mActivityCallbackRef) {
              mActivityCallbackRef.clear();
              mActivityCallbackRef = null;
            }
            return;
          }

          activityCB.onAdFinished(adUnit, ad, isCompleted, hasError);
        }
      });
    }

    @Override
    public boolean shouldSkipFireCompletion() {
      return mShouldSkipFireCompletionForAd;
    }

    @Override
    public AdUnit getAdUnit() {
      return mAdUnit;
    }

    @Override
    public String getDialogName() {
      return "vapp_ad_exit";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View view) {
      //TODO: Fill in additional button params for analytics (if needed)
      return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View view) {
      //TODO: Fill in additional button params for analytics (if needed)
      return null;
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton btn) {
      ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
      if (null == activityCB) {
        ViggleLog.logError(TAG, "Calling activity has not implemented by activity callbacks.");
        if (null != mActivityCallbackRef) {
          mActivityCallbackRef.clear();
          mActivityCallbackRef = null;
        }
        return;
      }

      activityCB.finishActivity(true);
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton btn) {
      // No handling as user only need to close this alert
    }
  }

  /**
   * Logs console messages, shows JavaScript alerts as dialogs and reports loading progress.
   */
  private class WebChromeClientImpl extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      ViggleLog.d(TAG, consoleMessage.message()
          + " -- From line "
          + consoleMessage.lineNumber()
          + " of "
          + consoleMessage.sourceId());
      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      ViggleAlertDialog dialog = new ViggleAlertDialog(mWebView.getContext(), "javascript alert");
      dialog.setTitle(url);
      dialog.setMessage(message);
      dialog.setPositiveButton(android.R.string.ok);
      dialog.setDialogButtonClickListener(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          result.confirm();
        }
      });
      dialog.setCancelable(false);
      dialog.show();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
      if (null == activityCB) {
        ViggleLog.logError(TAG, "Calling activity has not implemented by activity callbacks.");
        if (null != mActivityCallbackRef) {
          mActivityCallbackRef.clear();
          mActivityCallbackRef = null;
        }
        return;
      }

      activityCB.setActivityProgress(newProgress * 100);

      if (100 == newProgress) {
        mLoadingIndicator.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Executes certain action at certain events like page load start/finish or user clicking on page etc.
   */
  private class WebViewClientImpl extends WebViewClient {

    // Start time of a page load for metrics purpose
    private long mPageLoadStartTime = 0L;

    // VAPP session token
    private String mVappToken = null;
    private boolean mIsMainPageLoaded = false;

    public WebViewClientImpl(String vappToken) {
      mVappToken = vappToken;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
      if (mIsLinkOutAllowed && startActivityForUrl(url)) {
        return true;
      }

      // If current activity context is not valid, then don't load the URL
      Context currentContext = view.getContext();
      if (null == currentContext) {
        ViggleLog.logError(TAG, "Context for web view is not available.");
        // Handle the url loading as if it was handled internally.
        // WebView cannot be created without activity context
        boolean areSameUrl = UrlUtils.areSameUrl(mPageUrl, url);
        if (!areSameUrl) {
          view.loadUrl(url, mHeaders);
          return true;
        }
        return false;
      }

      ViggleLog.d(TAG, "shouldOverrideUrlLoading() : url = " + url);
      if (!TextUtils.isEmpty(url) && url.startsWith("tpbowhttp")) {
        if (mIsLinkOutAllowed) {
          IntentUtil.openUrl(currentContext, url.substring(5));
        } else {
          view.loadUrl(url.substring(5), mHeaders);
        }
        return true;
      }

      boolean areSameUrl = UrlUtils.areSameUrl(mPageUrl, url);
      if (!areSameUrl) {
        view.loadUrl(url, mHeaders);
        return true;
      }
      return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (!Constants.BuildMode.PROD.equals(Constants.BUILD_MODE)
          && !Constants.BuildMode.PROD_WITH_LOGS.equals(Constants.BUILD_MODE)) {
        boolean isMainFrame = (!TextUtils.isEmpty(mPageUrl) && UrlUtils.areSameUrl(mPageUrl, url));
        if (isMainFrame) {
          mPageLoadStartTime = System.currentTimeMillis();
        }
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      boolean isMainFrame = (!TextUtils.isEmpty(mPageUrl) && UrlUtils.areSameUrl(mPageUrl, url));

      if (!Constants.BuildMode.PROD.equals(Constants.BUILD_MODE)
          && !Constants.BuildMode.PROD_WITH_LOGS.equals(Constants.BUILD_MODE)) {
        if (0 != mPageLoadStartTime && isMainFrame) {
          long pageLoadTimeInSeconds = (System.currentTimeMillis() - mPageLoadStartTime) / 1000;
          ViggleLog.d(TAG, "Time to load page:" + pageLoadTimeInSeconds);

          mPageLoadStartTime = 0L;
        }
      }

      Context currentContext = view.getContext();
      if (null == currentContext) {
        ViggleLog.logError(TAG, "Context is not available for view.");
        return;
      }

      // At the end, inject VApp JS, so that can be called from page too if required
      if (mIsVapp) {

        // Only inject the VAPP Javascript if initial rules-checking has gone through. Full rules-based checks will be done by VAPPJavascriptInterface
        List<String> whiteListedUrls = null;
        if (null != mVappJavascriptInterface) {
          whiteListedUrls = mVappJavascriptInterface.getWhiteListedUrls();
        }
        boolean shouldInjectJs = isMainFrame || ((whiteListedUrls != null) && whiteListedUrls.contains(url));
        if (shouldInjectJs) {
          String vappJSCode = VAppController.INSTANCE
              .getVAPPJavascript(currentContext, mVappLevel, mVappToken);
          if (!TextUtils.isEmpty(vappJSCode)) {
            // Inject javascript via URL
            mWebView.loadUrl(vappJSCode, mHeaders);
          } else {
            ViggleLog
                .logError(TAG, "Unable to inject VAPP Javascript as it cannot be read from assets file.");
          }
        }
      }

      // Only log the first time the main page is loaded
      if (isMainFrame) {
        if (!mIsMainPageLoaded) {
          mIsMainPageLoaded = true;

          if (null != mAd) {
            // Log Ad started event
            AdController.INSTANCE.updateAdState(currentContext, mAdUnit, mAd, AdModel.AdState.AD_STARTED);
          }

          // Hide progress dialog after page has been loaded
          Handler loaderHandler = new Handler();
          loaderHandler.post(new Runnable() {
            @Override
            public void run() {
              mLoadingIndicator.setVisibility(View.GONE);
            }
          });
        }
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      ViggleLog.e(TAG, String.format(
          "onReceivedError() : errorCode = %d \tdescription = %s \tfailingUrl  = %s",
          errorCode, description, failingUrl));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
    }

    /*
     * @return Whether the module started another activity as a result of this
     * method.
     */
    private boolean startActivityForUrl(String url) {
      Intent intent;
      boolean isCurrentPageLoaded = false;
      try {
        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      } catch (URISyntaxException ex) {
        ViggleLog.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
        return false;
      }
      final Context context = mWebView.getContext();
      if (null == context) {
        ViggleLog.logError(TAG, "Valid context is not available for checking if there are any specialized handlers available for the URL.");
        return false;
      }
      final PackageManager pm = context.getPackageManager();
      ResolveInfo info = pm.resolveActivity(intent, 0);
      if (null == info) {
        String packagename = intent.getPackage();
        if (packagename != null) {
          ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
          if (null == activityCB) {
            ViggleLog.logError(TAG, "Valid activity callback is not available for starting another activity.");
            if (null != mActivityCallbackRef) {
              mActivityCallbackRef.clear();
              mActivityCallbackRef = null;
            }
            return false;
          }
          Activity activity = activityCB.getVAPPWebViewActivity();
          if (null == activity) {
            ViggleLog.logError(TAG, "Cannot start the spcialized activity as current activity is not available.");
            return false;
          }

          IntentUtil.openUrl(activity, "market://search?q=pname:" + packagename);
          isCurrentPageLoaded = (!TextUtils.isEmpty(mPageUrl) && UrlUtils.areSameUrl(mPageUrl, url));
          if (isCurrentPageLoaded) {
            // Finish current activity, marked as done as its specialized
            activityCB.finishActivity(true);
          }
          return true;
        }
        // If package name is not known and specialized intent handler is not available
        return false;
      }

      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      if (Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT) {
        Intent selector = intent.getSelector();
        if (null != selector) {
          selector.addCategory(Intent.CATEGORY_BROWSABLE);
          selector.setComponent(null);
        }
      }

      if (ACCEPTED_URI_SCHEMA.matcher(url).matches() && !isSpecializedHandlerAvailable(intent))
        return false;

      try {
        ActivityCallback activityCB = (mActivityCallbackRef != null) ? mActivityCallbackRef.get() : null;
        if (null == activityCB) {
          ViggleLog.logError(TAG, "Valid activity callback is not available for starting another activity.");
          if (null != mActivityCallbackRef) {
            mActivityCallbackRef.clear();
            mActivityCallbackRef = null;
          }
          return false;
        }
        Activity activity = activityCB.getVAPPWebViewActivity();
        if (null == activity) {
          ViggleLog.logError(TAG, "Cannot start the spcialized activity as current activity is not available.");
          return false;
        }

        intent.putExtra("disable_url_override", true);
        if (activity.startActivityIfNeeded(intent, -1)) {
          return true;
        }
      } catch (ActivityNotFoundException ex) {
        // ignore the error. If no application can handle the URL,
        // eg about:blank, assume the browser can handle it.
      }

      return false;
    }

    /**
     * Search for intent handlers that are specific to this URL aka, specialized
     * apps like google maps or youtube
     */
    private boolean isSpecializedHandlerAvailable(Intent intent) {
      final Context context = mWebView.getContext();
      if (null == context) {
        ViggleLog.logError(TAG, "Valid context is not available for checking if there are any specialized handlers available for the URL.");
        return false;
      }
      final PackageManager pm = context.getPackageManager();
      List<ResolveInfo> handlers = pm.queryIntentActivities(intent,
          PackageManager.GET_RESOLVED_FILTER);
      if (null == handlers || handlers.size() == 0) {
        return false;
      }
      for (ResolveInfo resolveInfo : handlers) {
        IntentFilter filter = resolveInfo.filter;
        if (null == filter) {
          // No intent filter matches this intent?
          // Error on the side of staying in the browser, ignore
          continue;
        }
        if (filter.countDataAuthorities() == 0 && filter.countDataPaths() == 0) {
          // Generic handler, skip
          continue;
        }
        return true;
      }
      return false;
    }
  }

  private static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)" // switch on
      // case insensitive matching
      + "((?:http|https|file):" // scheme
      + "\\/\\/" // "://" non-capturing
      + "|(?:inline|data|about|javascript):" + "|(?:.*:.*@))" + "(.*)");

  private static final String TAG = "VAPPWebView";
  private static final String HTML_LOADED_PAGE_URL = "about:blank";

  private static final String QUERY_PARAMETER_ACCESS_TOKEN = "access_token";

  private WebView mWebView = null;
  private ProgressBar mLoadingIndicator = null;
  private ViggleWeakReference<ActivityCallback> mActivityCallbackRef = null;
  private Map<String, String> mHeaders = null;

  private AdModel mAd = null;
  private AdUnit mAdUnit = null;
  private VAPPGameType mGameType = null;
  private int mVappLevel = 1;

  private VAPPJavascriptInterface mVappJavascriptInterface = null;

  private String mPageUrl = null;
  private String mVAPPRelatedShowTMSId = null;
  private Show mVAPPRelatedShowDetails = null;

  private boolean mIsVapp = false;
  private boolean mShouldSkipFireCompletionForAd = false;
  private boolean mIsLinkOutAllowed = true;

  /**
   * Constructor for creating VAppWebView programmatically
   *
   * @param context
   */
  public VAPPWebView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Constructor for creating VAPPWebView from xml layout file.
   *
   * @param context
   * @param attrs
   */
  public VAPPWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Constructor for creating VAPPWebView from xml layout file.
   *
   * @param context
   * @param attrs
   * @param defStyle
   */
  public VAPPWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Constructor for creating VAPPWebView from xml layout file.
   *
   * @param context
   * @param attrs
   * @param defStyleAttrs
   * @param defStyleRes
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public VAPPWebView(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
    super(context, attrs, defStyleAttrs, defStyleRes);
    init(context);
  }

  /**
   * Check if web page is overriding back press. In that case, the WebView should be the exclusive handler for the back press.
   *
   * @return True, if web page is overriding back press event, False otherwise.
   */
  public boolean isWebPageHandlingBackPressEvent() {
    if (!mIsVapp && mWebView.canGoBack()) {
      WebBackForwardList backForwardList = mWebView.copyBackForwardList();
      if (null != backForwardList) {
        if (backForwardList.getCurrentIndex() > 0) {
          mWebView.goBack();
          Map<String, String> trackingInfo = new HashMap<String, String>();
          trackingInfo.put("back_press_event", TrackingUtils.BackPressEvent.WEB_PAGE_BACK.name());
          TrackingUtils.trackBackPressed(mWebView.getContext(), trackingInfo);
          return true;
        }
      }
      return false;
    }

    // Check if VAPP javascript has set the flag for allowing to handle the back press
    boolean result = (mIsVapp && (0 == mVappLevel) && (null != mVappJavascriptInterface) && mVappJavascriptInterface
        .isVappHandlingBackPressEvent());
    if (result) {
      Map<String, String> trackingInfo = new HashMap<String, String>();
      trackingInfo.put("back_press_event", TrackingUtils.BackPressEvent.VAPP_WEB_PAGE_BACK.name());
      TrackingUtils.trackBackPressed(mWebView.getContext(), trackingInfo);
    }
    return result;
  }

  /**
   * Start loading the Ad, based on data parsed from it
   *
   * @param adUnit
   * @param vappAd
   */
  public void loadAd(AdUnit adUnit, AdModel vappAd) {
    mAdUnit = adUnit;
    mAd = vappAd;

    AdType adType = mAd.getAdType();
    switch (adType) {
      case HTML:
        loadHtmlAd(mAd);
        break;

      case VAPP:
        // Get Type of VAPP ad
        AdType.VAPPType vappType = mAd.getVAPPType();

        switch (vappType) {
          case HTML:
            loadHtmlAd(mAd);
            break;

          case VIDEO:
            String videoAdHtml = null;

            // Get context
            Context context = getContext();

            // Create VAPP video ad HTML for ad to display
            videoAdHtml = VAppController.INSTANCE.getVAPPVideoAdHtml(context, mAd);
            if (TextUtils.isEmpty(videoAdHtml)) {
              ViggleLog.logError(TAG, "Cannot create valid VAPP video ad HTML from Ad");
            } else {
              mPageUrl = HTML_LOADED_PAGE_URL;

              loadPage(null, videoAdHtml);
            }
            break;

          default:
            ViggleLog.logError(TAG, "VAPP Ad type " + vappType + " is not supported");
            break;
        }
        break;

      default:
        ViggleLog.logError(TAG, "Ad type " + adType + " is not supported");
        break;
    }
  }

  /**
   * Start loading URL of a VApp game
   *
   * @param gameType
   * @param pageUrl
   */
  public void loadGame(VAPPGameType gameType, String pageUrl) {
    mGameType = gameType;

    loadUrl(pageUrl);
  }

  /**
   * Load requested URL into the web view page.
   *
   * @param pageUrl
   */
  public void loadUrl(String pageUrl) {
    if (TextUtils.isEmpty(pageUrl)) {
      ViggleLog.logError(TAG, "Invalid URL is requested for loading in the page. URL:" + pageUrl);
      return;
    }

    mPageUrl = pageUrl;
    calculatePageUrl();
    loadPage(mPageUrl, null);
  }

  /**
   * Call result handler, requested from that activity
   *
   * @param activity
   * @param requestCode
   * @param resultCode
   * @param data
   */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (null != mVappJavascriptInterface) {
      mVappJavascriptInterface.onActivityResult(activity, requestCode, resultCode, data);
    } else {
      ViggleLog.logError(TAG, "Vapp Javascript interface is not available for calling activities result.");
    }
  }

  /**
   * Call on activity pause
   */
  public void onPause() {
    // Callback the WebView of pause event
    try {
      this.mWebView.onPause();
    } catch (Exception ex) {
      ViggleLog.e(TAG, "Error while pausing web view.", ex);
    }
  }

  /**
   * Call on activity resume
   */
  public void onResume() {
    // Callback the WebView of resume event
    try {
      this.mWebView.onResume();
    } catch (Exception ex) {
      ViggleLog.e(TAG, "Error while resuming web view.", ex);
    }
  }

  /**
   * Call on activity destroy
   */
  public void onDestroy() {
    try {
      this.mWebView.loadUrl(HTML_LOADED_PAGE_URL);
      postDelayed(new Runnable() {
        public void run() {
          try {
            mWebView.stopLoading();
            mWebView.destroy();
          } catch (Exception ex) {
            PerkLogger.e(TAG, "Error while destroying web view.", ex);
          }
        }
      }, 1000L);
    } catch (Exception ex) {
      PerkLogger.e(TAG, "Error while destroying web view.", ex);
    }
  }

  /**
   * Prepare web view for loading and interaction
   */
  @SuppressLint("SetJavaScriptEnabled")
  public void prepareWebView() {
    // Do all cleanups and then create view
    mWebView.clearHistory();
    mWebView.clearFormData();
    mWebView.clearCache(true);

    //Prepare web settings for the view
    WebSettings webSettings = mWebView.getSettings();

    // Enable Javascript
    webSettings.setJavaScriptEnabled(true);

    // Allow only compatible mixed content (no insecure scripts) on Devices with Android API >= 21
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // Enable this setting to allow JavaScript to open new windows without user interaction
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    // Allow DOM Storage
    webSettings.setDomStorageEnabled(true);

    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);

    // Set Javascript interface for communication between the VAPP. Sometimes VAPP party want to call activities from there
    String vappToken = null;
    if (mIsVapp) {
      // Generate VAPP session token
      vappToken = VAppController.INSTANCE.generateVAppToken();

      mVappJavascriptInterface = new VAPPJavascriptInterface(vappToken, mWebView, mVappLevel,
          0, new VAPPJavascriptInterfaceCallbackImpl());

      // Set the TMS Id for VAPP JS API data population, if available
      if (null != mVAPPRelatedShowDetails) {
        mVappJavascriptInterface.setVAPPRelatedShowDetails(mVAPPRelatedShowDetails);
      } else if (!TextUtils.isEmpty(mVAPPRelatedShowTMSId)) {
        mVappJavascriptInterface.setVAPPRelatedShowTMSId(mVAPPRelatedShowTMSId);
      }

      mWebView.addJavascriptInterface(mVappJavascriptInterface, "JSInterface");
      ViggleLog.d(TAG, "Injected VAPP Javascript interface: " + mVappJavascriptInterface);
    }

    //Attach a custom WebViewClient subclass to handle clicks within the view
    final WebViewClientImpl webClient = new WebViewClientImpl(vappToken);
    mWebView.setWebViewClient(webClient);

    //Set the Chrome client to handle console messages, JavaScript alerts and progress
    WebChromeClient webChrome = new WebChromeClientImpl();
    mWebView.setWebChromeClient(webChrome);

    if (!Constants.BuildMode.PROD.equals(Constants.BUILD_MODE)
        && !Constants.BuildMode.PROD_WITH_LOGS.equals(Constants.BUILD_MODE)) {
      // Enable Web debugging from KitKat onwards
      if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    }
  }

  /**
   * Set callback for calling activities implemented method
   *
   * @param activityCallback
   */
  public void setActivityCallback(ActivityCallback activityCallback) {
    mActivityCallbackRef = new ViggleWeakReference<ActivityCallback>(activityCallback);
  }

  /**
   * Set whether the loaded page is a VAPP or not.
   *
   * @param isVapp
   */
  public void setIsVapp(boolean isVapp) {
    mIsVapp = isVapp;
  }

  /**
   * Set whether links may leave the page for the browser or other apps. When not, they load in
   * this web view.
   *
   * @param isLinkOutAllowed
   */
  public void setLinkOutAllowed(boolean isLinkOutAllowed) {
    mIsLinkOutAllowed = isLinkOutAllowed;
  }

  /**
   * VAPP for Ad can fire completion multiple times. So, we want to skip such cases.
   *
   * @param shouldSkip
   */
  public void setShouldSkipFireCompletionForAd(boolean shouldSkip) {
    mShouldSkipFireCompletionForAd = shouldSkip;
  }

  /**
   * Set show details based on which the VAPPRelated functional API can return the data
   *
   * @param showDetails
   */
  public void setVAPPRelatedShowDetails(Show showDetails) {
    mVAPPRelatedShowDetails = showDetails;
  }

  /**
   * Set TMS Id of the show, which is related to this VAPP. This is required to perform VAPP Related functional JS API tasks
   *
   * @param tmsId
   */
  public void setVAppRelatedShowTMSId(String tmsId) {
    mVAPPRelatedShowTMSId = tmsId;
  }

  /**
   * Set VAPP level.
   *
   * @param vappLevel
   */
  public void setVAppLevel(int vappLevel) {
    mVappLevel = vappLevel;
  }

  /**
   * Calculate updated page URL, based on all available redirection
   */
  private void calculatePageUrl() {
    if (TextUtils.isEmpty(mPageUrl)) {
      ViggleLog.logError(TAG, "Page URL is not saved yet.");
      return;
    }

    // If the pageUrl is a "content/redir?" url, get the "u=" parameter's value
    if (mPageUrl.toLowerCase(Locale.ENGLISH).contains("content/redir?")) {
      Uri tmpUri = Uri.parse(mPageUrl);
      String tmpNewUrl = tmpUri.getQueryParameter("u");
      if (!TextUtils.isEmpty(tmpNewUrl)) {
        mPageUrl = tmpNewUrl;
      }
    }

    // if the pageUrl contains trialpay, append the trial pay parameters to it.
    if (isTrialPayUrl(mPageUrl)) {
      mPageUrl = createTrialPayUrl(mPageUrl);
    }
  }

  // TrialPay API details
  private static final String TRIAL_PAY_TEMPLATE = "%s&appver=%s&androidid=%s&imei=%s&mac=%s";

  private boolean isTrialPayUrl(String url) {
    return url.contains("trialpay.com");
  }

  /**
   * Returns fully formed URL to open trialpay SDK.
   */
  private String createTrialPayUrl(String originalUrl) {
    Context context = mWebView.getContext();
    if (null == context) {
      ViggleLog.logError(TAG, "Context is not available for web view, that's why cannot create trial pay url");
      return originalUrl;
    }

    String trialPayUrl = originalUrl + TRIAL_PAY_TEMPLATE;

    String androidId = AndroidUtils.getAndroidId(context);
    String imei = AndroidUtils.getIMEI(context);
    String appVer = AndroidUtils.getAppVersion(context);
    String mac = AndroidUtils.getMACAddress(context);

    //Add the user UUID, appver, androidid, imei and mac to the url
    String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(context);
    trialPayUrl = String.format(trialPayUrl, perkUserUUID, appVer, androidId, imei, mac);
    ViggleLog.d(TAG, "getTrialPay 1.3 ... URL ======= " + trialPayUrl);

    return trialPayUrl;
  }

  /**
   * Initialize the view with required design and elements
   *
   * @param context
   */
  private void init(Context context) {
    // Inflate view
    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater.inflate(R.layout.view_vapp_web_view, this, true);

    mWebView = (WebView) layout.findViewById(R.id.vapp_webview);
    mLoadingIndicator = (ProgressBar) layout.findViewById(R.id.loading_indicator);

    mLoadingIndicator.setVisibility(View.VISIBLE);

    mHeaders = new HashMap<String, String>();
    mHeaders.put("Accept-Encoding", "gzip");
    mHeaders.put("X-Application-Viggle-App", "android-" + Build.VERSION.SDK_INT);
  }

  /**
   * Load the HTML Ad into the page
   *
   * @param ad
   */
  private void loadHtmlAd(AdModel ad) {
    mPageUrl = ad.getHTMLUrl();
    if (TextUtils.isEmpty(mPageUrl)) {
      ViggleLog.logError(TAG, "Invalid Ad URL is passed for the page");
      return;
    }

    calculatePageUrl();
    loadPage(mPageUrl, null);
  }

  /**
   * Load the page into the WebView
   */
  private void loadPage(String pageUrl, String htmlData) {
    boolean isUrlAvailable = (!TextUtils.isEmpty(pageUrl));
    boolean isHtmlDataAvailable = (!TextUtils.isEmpty(htmlData));

    if (!isUrlAvailable && !isHtmlDataAvailable) {
      ViggleLog.logError(TAG, "There is no valid URL or HTML to load the page");
      return;
    }

    addSessionCookie((isUrlAvailable && pageUrl.contains("viggle.com")) || isHtmlDataAvailable);

    // Add the page URL to VAPPJavascriptInterface's White listed URL, if it is not a HTML page
    if (!isHtmlDataAvailable) {
      if (mIsVapp && (null != mVappJavascriptInterface)) {
        List<String> whiteListedUrls = new ArrayList<String>();
        whiteListedUrls.add(pageUrl);

        mVappJavascriptInterface.setWhiteListedUrls(whiteListedUrls);
      }
    }

    if (isUrlAvailable) {
      mWebView.loadUrl(pageUrl, mHeaders);
    } else {
      //noinspection deprecation
      mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
    }
  }

  /**
   * Add session cookie for further communication with the page.
   *
   * @param shouldAdd
   */
  private void addSessionCookie(boolean shouldAdd) {
    // No session cookie is set at the moment.
  }
}
