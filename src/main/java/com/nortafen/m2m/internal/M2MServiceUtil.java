/*
 * Static entry point of the m2m service, never instantiated. initialise picks the API host (a host
 * saved in the preferences first, then QA or production) and resumes the service when the saved
 * config says it was running and location access is granted. startM2MService and stopM2MService
 * switch beacon scanning and location updates together. doInit builds the publisher init body on
 * the calling thread and posts it on the executor; from the response it saves the geofence
 * settings, stores the decision in State and calls the listeners. handlePushMessage turns an m2m
 * push into the current decision, and the API host and the lifecycle registration flag are the
 * shared static state.
 */
package com.nortafen.m2m.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationManagerState;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.UiUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts and stops the parts of the m2m service (beacon scanning and location tracking), talks to
 * the m2m API (publisher init) and handles its pushes.
 */
public final class M2MServiceUtil {

    private static final String TAG = "inmarket." + M2MServiceUtil.class.getSimpleName();

    /**
     * getSharedPrefs opens this file through the application context, so any caller's context
     * reaches the same preferences.
     */
    private static final String PREFS_NAME = "inmarket_m2m";
    /**
     * Written by setupForQa and read by initialise, where a non-empty value overrides the qa flag.
     */
    private static final String PREF_API_HOST = "m2m-api-host";
    private static final String PROD_API_HOST = "https://m2m-api.inmarket.example";
    private static final String QA_API_HOST = "https://m2m-api-qa.inmarket.example";
    /**
     * getApiBaseUrl appends this to the host, and doInit then adds "/publisher/init" after it.
     */
    private static final String API_PATH = "/v3";

    /** Extra of a push that carries an m2m engagement, as a JSON object. */
    private static final String PUSH_EXTRA_M2M = "m2m";

    /**
     * It is volatile so that the host written by initialise is visible to the executor thread that
     * reads it through getApiBaseUrl during doInit.
     */
    private static volatile String sApiHost = PROD_API_HOST;
    /**
     * Read and written only inside the synchronized addActivityLifecycleCallback, so the class
     * lock guards it.
     */
    private static boolean sLifecycleCallbackAdded = false;

    private M2MServiceUtil() {
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The base URL of the m2m API; a host stored under "m2m-api-host" wins over the built-in one.
     */
    public static String getApiBaseUrl() {
        // This only reads the host that initialise last chose; before initialise runs, it still
        // holds the production host.
        return sApiHost + API_PATH;
    }

    /**
     * Points the service at the QA API and initialises it.
     */
    public static void setupForQa(Context context) {
        // apply updates the in-memory preferences at once, so the initialise call on the next line
        // already reads the QA host. The value stays stored, so later initialise calls with qa
        // false also use QA.
        getSharedPrefs(context).edit().putString(PREF_API_HOST, QA_API_HOST).apply();
        initialise(context, true);
    }

    /**
     * Picks the API host, restores the persisted location state and, when the service was
     * running before the process ended and location access is still granted, resumes it.
     */
    public static void initialise(Context context, boolean qa) {
        String hostOverride = getSharedPrefs(context).getString(PREF_API_HOST, null);
        // With nothing stored, or an empty string stored, the qa flag decides: true gives the QA
        // host and false gives production.
        sApiHost = !TextUtils.isEmpty(hostOverride) ? hostOverride : (qa ? QA_API_HOST : PROD_API_HOST);
        // The returned singleton is discarded; the call is made so that the persisted location
        // state is set up with the application context.
        LocationManagerState.singleton(context.getApplicationContext());

        M2MSvcConfig config = M2MSvcConfig.instance(context);
        // All three conditions must hold, so a service the config marks as stopped is not resumed,
        // and neither is one whose location permission was withdrawn.
        if (config.didEverStart() && !config.isStopped() && M2MBeaconMonitor.checkLocationPermission(context)) {
            Log.PUB_INFO.i("inmarket.M2M", "Resuming the m2m service");
            startM2MService(context);
        }
    }

    /**
     * Logs, for the publisher, every component and permission the manifest lacks.
     */
    public static void validateConfig(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // An empty result means no service resolves the explicit intent, that is, BeaconService is
        // not declared.
        if (pm.queryIntentServices(new Intent(context, BeaconService.class), 0).isEmpty()) {
            Log.PUB_INFO.e("inmarket.M2M", "The manifest does not declare " + BeaconService.class.getName());
        }
        if (pm.resolveActivity(new Intent(context, M2MWebViewActivity.class), 0) == null) {
            Log.PUB_INFO.e("inmarket.M2M", "The manifest does not declare " + M2MWebViewActivity.class.getName());
        }
        // Missing permissions are only logged; the method neither throws nor stops the service.
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                Log.PUB_INFO.e("inmarket.M2M", "Permission not granted: " + permission);
            }
        }
    }

    /**
     * Starts beacon scanning and location tracking and tells the listeners.
     */
    public static void startM2MService(Context context) {
        // The application context is used so the beacon and location parts do not keep a reference
        // to the caller's activity.
        Context appContext = context.getApplicationContext();
        BeaconServiceControl.start(appContext);
        LocationManager.singleton(appContext).startLocationUpdates(appContext);
        // Listeners hear onStartM2MService once both start calls have returned.
        State.singleton().getListenerManager().onStartM2MService();
    }

    /**
     * Counterpart of startM2MService, called only from doInit when the config is stopped. Unlike
     * start, it does not notify the listeners.
     */
    private static void stopM2MService(Context context) {
        Context appContext = context.getApplicationContext();
        BeaconServiceControl.stop(appContext);
        LocationManager.singleton(appContext).stopLocationUpdates(appContext);
        // Geofence removal finishes asynchronously, and its callback only logs.
        LocationManager.singleton(appContext).removeAllGeofences(new LocationManager.RemoveGeofencesCallback() {
            @Override
            public void onRemoveGeofencesComplete() {
                Log.v(TAG, "stopM2MService() - geofences removed");
            }
        });
    }

    /**
     * Sends the publisher init: the application, the user, the push token, the tag keywords and
     * whether the service is stopped. A stopped service is shut down first. The answer updates the
     * geofence configuration and the decision, which go to the listeners.
     */
    public static void doInit(Context context) {
        final Context appContext = context.getApplicationContext();
        final M2MSvcConfig config = M2MSvcConfig.instance(appContext);
        // This runs on every doInit while the stopped flag is set. The init request is still sent
        // afterwards, carrying stopped true.
        if (config.isStopped()) {
            stopM2MService(appContext);
        }

        // The body is built on the calling thread, so it holds the config and keyword values as
        // they are at the moment of the call.
        final JSONObject body = new JSONObject();
        try {
            body.put("application_uuid", config.getApplicationUuid());
            body.put("publisher_user_id", config.getPublisherUserId());
            body.put("push_token", config.getPushToken());
            body.put("stopped", config.isStopped());
            JSONObject keywords = new JSONObject();
            // The keyword map is copied entry by entry; an empty map sends "keywords": {}.
            for (Map.Entry<String, String> entry : State.singleton().getM2mKeywords().entrySet()) {
                keywords.put(entry.getKey(), entry.getValue());
            }
            body.put("keywords", keywords);
            body.put("sdk_version", M2MBeaconMonitor.getVersion());
            body.put("platform", "android");
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("device_model", Build.MODEL);
        } catch (JSONException e) {
            Log.e(TAG, "doInit() - cannot build the request", e);
            // If building the body fails, nothing is sent and the listeners hear nothing.
            return;
        }

        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks this worker thread until the response arrives.
                    JSONObject response = new OkNetworkTask(getApiBaseUrl() + "/publisher/init", body).execute();
                    onInitResponse(appContext, config, response);
                } catch (Exception e) {
                    Log.e(TAG, "doInit() - publisher init failed", e);
                    State.singleton().getListenerManager().onError(
                            new M2MError(-1, "Publisher init failed: " + e.getMessage()).toJson());
                }
            }
        });
    }

    /**
     * Each section of the response is optional; a missing key skips only its own step.
     */
    private static void onInitResponse(Context context, M2MSvcConfig config, JSONObject response) {
        JSONObject geofenceConfig = response.optJSONObject("geofence_config");
        if (geofenceConfig != null) {
            GeofenceConfig.save(context, geofenceConfig);
        }
        // has is checked first because optInt would give 0 for a missing key. Without the key, the
        // stored retry count is kept; with "geofence_loc_refresh_retries": 3, the count becomes 3
        // and is committed.
        if (response.has("geofence_loc_refresh_retries")) {
            config.setGeofenceLocRefreshRetries(response.optInt("geofence_loc_refresh_retries"));
            config.commit(context);
        }
        M2MListenerManager listeners = State.singleton().getListenerManager();
        JSONObject decision = response.optJSONObject("decision");
        if (decision != null) {
            DecisionData decisionData = new DecisionData(decision);
            // The decision is stored before any listener is called, so a listener that reads State
            // sees the new decision.
            State.singleton().setDecisionData(decisionData);
            listeners.onM2mDecisionWithData(decision);
            // A non-empty interstitial action handler sends engagementReceived; an empty one sends
            // engagementNotAvailable.
            if (decisionData.getInterstitialActionHandler().length() > 0) {
                listeners.engagementReceived();
            } else {
                listeners.engagementNotAvailable();
            }
        }
        JSONObject opportunities = response.optJSONObject("opportunities");
        if (opportunities != null) {
            listeners.onAvailableOpps(opportunities);
        }
    }

    /**
     * A push that carries an m2m engagement becomes the current decision and is shown as a
     * notification.
     *
     * @return false when the push is not an m2m push
     */
    public static boolean handlePushMessage(Intent intent) {
        // State's context stays null until State has one, and a push arriving then is reported as
        // not handled.
        Context context = State.singleton().getContext();
        // A null intent, or a missing or empty "m2m" extra, returns false so the caller can handle
        // the push another way.
        String payload = intent != null ? intent.getStringExtra(PUSH_EXTRA_M2M) : null;
        if (context == null || TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            // A payload that fails to parse is logged and returns false, and no decision is
            // stored.
            DecisionData decisionData = new DecisionData(new JSONObject(payload));
            // The same order as onInitResponse: the decision is stored, then the listeners are
            // told, then the notification is shown.
            State.singleton().setDecisionData(decisionData);
            State.singleton().getListenerManager().engagementReceived();
            UiUtil.showEngagementNotification(context, decisionData);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "handlePushMessage() - the m2m payload is not JSON", e);
            return false;
        }
    }

    /**
     * Scans for beacons at the shortest interval again whenever the app comes to the foreground.
     */
    public static synchronized void addActivityLifecycleCallback() {
        Context context = State.singleton().getContext();
        // Only an Application can register lifecycle callbacks. Otherwise the method returns
        // without setting the flag, so a later call can still register.
        if (sLifecycleCallbackAdded || !(context instanceof Application)) {
            return;
        }
        sLifecycleCallbackAdded = true;
        final Context appContext = context;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Lifecycle callbacks arrive on the main thread, so a plain int is enough to count the
            // started activities.
            private int startedActivities = 0;

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old value, so only a change from 0 to 1 resets the
                // sleep time. A first start sees 0 and resets; a second start while the first
                // activity is still started sees 1 and does nothing.
                if (startedActivities++ == 0 && BeaconServiceControl.isStarted()) {
                    BeaconServiceControl.resetSleepTime(appContext);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 because activities started before registration send stops with no
                // matching start.
                startedActivities = Math.max(0, startedActivities - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
