/*
 * Sets up the process-wide services once when the app process starts: analytics, crash reporting,
 * push, social SDKs, the notification channel and the logging level, all chosen by
 * Constants.BUILD_MODE. onCreate keeps a static application context that other code reads through
 * getAppContext and getCurrentEnvironment, and it also fills the static version and carrier
 * strings. The class hands out the shared BuildConfig keys through getSecretKeys and keeps a
 * session-expired flag that screens flip through the shown and dismissed callbacks. Perkalytics
 * starts on its own background thread, so onCreate returns without waiting for it.
 */
package com.cydalor.viggle;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.cydalor.viggle.controller.onesignal.OneSignalController;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.model.Carousel;
import com.cydalor.viggle.model.RewardsAvailable;
import com.cydalor.viggle.util.AndroidUtils;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ConnectionUtils;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.PreferenceMigrationManager;
import com.cydalor.viggle.util.ViggleLog;
import com.nortafen.m2m.internal.State;
import com.jalsafen.nielsenplayer.ActionBarDetails;
import com.jalsafen.nielsenplayer.NielsenPlayerController;
import com.jalsafen.perkalytics.Perkalytics;
import com.jalsafen.request.auth.SecretKeys;
import com.jalsafen.request.auth.SecretKeysRequester;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.webview.PerkWebViewController;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

public class ViggleApp extends MultiDexApplication implements SecretKeysRequester {

  /**
   * Assigned only partway through onCreate, so it stays null until that step runs, and
   * getAppContext and getCurrentEnvironment see that value until then.
   */
  private static Context applicationContext;
  // whether the session expired view is currently shown
  private boolean mSessionExpiredViewShown = false;

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Passes the memory level on to the image cache after the framework has handled it.
    ImageUtil.INSTANCE.onTrimMemory(this, level);
  }

  public static String appVersionDisplay;
  public static String carrier;

  /**
   * App-wide state of the older screens: the what's-on carousel and the rewards last loaded,
   * whether the broadcast lists must be reloaded, whether the device has hardware floating point
   * (set by the splash screen), whether a check-in starts as soon as the check-in tab is ready, and
   * whether a DirecTV registration is under way.
   */
  public static Carousel carouselData;
  public static RewardsAvailable rewardsAvailable;
  public static boolean broadcastDataIsDirty;
  public static boolean hasHardwareFloat;
  public static boolean checkInWhenReady;
  public static boolean isInDirecTvRegistraionProcess;

  @Override
  public final void onCreate() {
    super.onCreate();

    ViggleLog.d("ViggleApp", "ViggleApp onCreate called");

    // Runs before any SDK setup, so State already holds a context when the later initializers run.
    State.singleton().setContext(this);

    // Set up Twitter Kit
    Twitter.initialize(
        new TwitterConfig.Builder(this)
            .logger(
                new DefaultLogger(
                    Constants.BUILD_MODE == Constants.BuildMode.PROD
                        ? Log.ERROR
                        : Log.DEBUG)) // Error only on prod
            .twitterAuthConfig(
                new TwitterAuthConfig(
                    "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
            .debug(Constants.BUILD_MODE != Constants.BuildMode.PROD)
            .build());

    // Crash reporting is registered before the push, preference and social setup that follows it.
    Fabric.with(this, new Crashlytics());

    // Customize CoMScore
    comScore.setAppContext(getApplicationContext());
    comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2"); // COMSCORE customer c2
    comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
    comScore.enableAutoUpdate(300, true);

    // Initialize One Signal
    OneSignalController.INSTANCE.initialize(this);

    // Old preferences are moved here, and Application.onCreate finishes before any activity is
    // created, so screens read only the migrated values.
    PreferenceMigrationManager.moveOldPrefsToNewPrefs(this);

    // register activity lifecycle
    registerActivityLifecycleCallbacks(ApplicationUtil.INSTANCE);

    // save application context
    applicationContext = getApplicationContext();

    // These read applicationContext, so they must stay below the line that assigns it.
    appVersionDisplay = AndroidUtils.getAppVersion(applicationContext);
    carrier = ConnectionUtils.getCarrier(applicationContext);

    // FaceBook
    FacebookController.INSTANCE.initialize(this);
    FacebookSdk.sdkInitialize(applicationContext);

    //  Notification channel for Viggle app
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
          (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
      // Notifications posted on API 26 and later must use this id to land in this channel.
      // Creating a channel that already exists with the same id does not reset the user's settings
      // for it.
      String id = "com.cydalor.viggle.ViggleApp";
      CharSequence name = "Viggle notifications";
      String description = "Notifications for Viggle app";

      NotificationChannel mChannel =
          new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setDescription(description);
      mChannel.enableLights(true);
      mChannel.setLightColor(Color.RED);
      mChannel.enableVibration(true);
      // Android reads this array as alternating wait and vibrate times in milliseconds, starting
      // with a wait.
      mChannel.setVibrationPattern(
          new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
  
      notificationManager.createNotificationChannel(mChannel);
    }

    // Initialize our Perkalytics
    Thread t =
        new Thread(
            new Runnable() {
              @Override
              public void run() {
                // The thread is lowered to background priority so the Perkalytics startup does not
                // compete with the UI thread. Code that runs after onCreate cannot assume this
                // init has finished.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Perkalytics.init(
                    "YOUR_PERKALYTICS_APP_KEY", DeviceInfoUtil.INSTANCE.getDeviceInfo(ViggleApp.this));
              }
            });
    t.start();

    // Select log level based on build mode
    if (Constants.BUILD_MODE == Constants.BuildMode.PROD_WITH_LOGS) {
      PerkLogger.setLogLevel(PerkLogger.LogLevel.DEGUG);
    } else if (Constants.BUILD_MODE != Constants.BuildMode.PROD) {
      PerkLogger.setLogLevel(PerkLogger.LogLevel.DEGUG);
    } else {
      PerkLogger.setLogLevel(PerkLogger.LogLevel.ERROR);
    }

    setUpWebViewSDK();
    setUpNielsenSDK();
  }

  public static Context getAppContext() {
    return applicationContext;
  }

  public boolean isSessionExpiredViewShown() {
    return mSessionExpiredViewShown;
  }

  public void onSessionExpiredViewShown() {
    mSessionExpiredViewShown = true;
  }

  public void onSessionExpiredViewDismissed() {
    mSessionExpiredViewShown = false;
  }

  public static EnvironmentUtil.Environment getCurrentEnvironment() {
    return EnvironmentUtil.INSTANCE.getCurrentEnvironment(applicationContext);
  }

  @Override
  public SecretKeys getSecretKeys() {
    // Every caller gets the same static key set from BuildConfig.
    return BuildConfig.secretKeys;
  }

  private void setUpNielsenSDK() {
    // Gives the Nielsen player the app name string resource, with the flag set to true, so its
    // screens can build their toolbar from this toolbar id and layout.
    ActionBarDetails details = new ActionBarDetails(R.string.app_name, true);
    details.setToolbar(R.id.toolbar, R.layout.toolbar);
    NielsenPlayerController.INSTANCE.setActionBarDetails(details);
  }

  /*
   * The property WebContentsDebugging allows you to enable Chrome Developer Tools for all pages in all WebViews in the app.
   */
  private void setUpWebViewSDK() {
    // WebView debugging is turned on only in builds that are neither PROD nor PROD_WITH_LOGS.
    if (Constants.BUILD_MODE != Constants.BuildMode.PROD
        && Constants.BUILD_MODE != Constants.BuildMode.PROD_WITH_LOGS) {
      PerkWebViewController.INSTANCE.setWebContentsDebuggingEnabled(true);
    }
  }
}
