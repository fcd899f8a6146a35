package com.cydalor.viggle.controller.inmarket;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.WelcomeActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.GcmController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.PermissionUtils;
import com.cydalor.viggle.util.geoloaction.GeoLocationUtil;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.jalsafen.util.PerkLogger;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This class manages {@link M2MBeaconMonitor} events to start the service
 * appropriately.
 */
public class InMarketController {

    /**
     * Single shared instance for the whole process, so the initialized flag and the token listener
     * below are shared by every activity.
     */
    public static InMarketController INSTANCE = new InMarketController();

    private static final String LOG_TAG = InMarketController.class.getSimpleName();

    private InMarketSDKEventsListener mInMarketSDKEventsListener = null;
    private GcmTokenChangeListener mGcmTokenChangeListener = null;

    /**
     * Set once initApplication succeeds and cleared only by a stopService call that completes. It
     * keeps initialization to once per process.
     */
    private boolean mIsInMarketServiceInitialized = false;

    private InMarketController() {
        mInMarketSDKEventsListener = new InMarketSDKEventsListener();
    }

    /**
     * This method handles the incoming push, if user is logged in inside the
     * app and has given the permission to InMarket to access the location
     *
     * @param context
     * @param data
     * @return true, if given push belongs to InMarket service, false otherwise.
     */
    public boolean handlePushMessage(Context context, Bundle data) {
        // With no valid session, this check is skipped and the push still goes to the SDK. Only a
        // logged-in user who has the service disabled is refused here.
        if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(context)
                && PerkUserController.INSTANCE.areUserDetailsValid(context)) {
            // We need to handle InMarket SDK GCM Messages only if user has
            // enabled this service in the app.
            if (!PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(context)) {
                PerkLogger.d(LOG_TAG, "User has not enabled inmarket location services, that's why GCM message should not belong to InMarket service.");
                return false;
            }
        }
        // The SDK reads the push from an Intent, so the bundle's extras are copied into an empty
        // one.
        Intent intent = new Intent();
        intent.putExtras(data);
        // Any SDK failure is reported as "not an InMarket push", so the caller can handle the
        // message another way.
        try {
            return M2MBeaconMonitor.handlePushMessage(intent);
        } catch (Exception e) {
            PerkLogger.e(LOG_TAG, "Error while handling push message response", e);
            return false;
        }
    }

    /**
     * This method will try to start inmarket service if user has already enabled the location service inside the app
     *
     * @param activity actviity which is visible to the user at this moment.
     */
    public void onActivityStarted(ViggleBaseActivity activity) {
        // This runs before the welcome check. Whenever location permission is missing, a logged-in
        // user is marked to be prompted again and the service preference is switched off.
        if (!PermissionUtils.INSTANCE.isPermissionGranted(activity, PermissionUtils.PermissionType.LOCATION)) {
            if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(activity)
                    && PerkUserController.INSTANCE.areUserDetailsValid(activity)) {
                // Location permission is not granted, so mark the user to be prompted
                // for enabling InMarket service and keep the service disabled.
                PreferencesController.UserBooleanPreferences.SHOULD_REQUEST_INMARKET_PERMISSION.setValue(activity, true);
                PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.setValue(activity, false);
            }
            return;
        }
        // Do not ask user for location permission on the welcome activity.
        if (activity instanceof WelcomeActivity) {
            return;
        }
        // Only the first qualifying start initializes the service. Later starts only log.
        if (!mIsInMarketServiceInitialized) {
            if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(activity)
                    && PerkUserController.INSTANCE.areUserDetailsValid(activity)) {
                // Start service only if user has enabled the service in the app.
                if (PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(activity)) {
                    PerkLogger.d(LOG_TAG, "Starting inMarket service on application coming in foreground.");
                    // Location permission was confirmed above, so this goes straight to fetching
                    // the location and never prompts.
                    startService(activity, false);
                }
            }
        } else {
            PerkLogger.d(LOG_TAG, "Notifying InMarket service about activity start event for activity: " + activity);
        }
    }

    /**
     * This method notifies the M2m Beacon Monitor service about the activity
     * event that's generated when the activity is getting stopped by the user.
     *
     * @param activity activity which is no longer visible to the user.
     */
    public void onActivityStopped(ViggleBaseActivity activity) {
        // Do not attempt to send event for the welcome activity as we don't try to start service when it is visible to the user.
        if (activity instanceof WelcomeActivity) {
            return;
        }
        // Stop events are only relevant after the service has been initialized.
        if (!mIsInMarketServiceInitialized) {
            return;
        }
        PerkLogger.d(LOG_TAG, "Notifying InMarket service about activity stop event for activity: " + activity);
    }

    /**
     * This method handles the response of InMarket permission request and
     * notifies InMarket service, so that service can request for appropriate
     * permissions.
     *
     * @param context      application context
     * @param requestCode  unique identification of the request
     * @param permissions  requested permissions
     * @param grantResults result as to grant or denied permissions.
     * @return true if given request belongs to InMarket service, false
     * otherwise.
     */
    public boolean onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Same gate as for pushes. A result reaching the SDK without a valid session is not
        // filtered by the preference.
        if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(context)
                && PerkUserController.INSTANCE.areUserDetailsValid(context)) {
            // We need to handle InMarket SDK permission results only if user has
            // enabled this service in the app.
            if (!PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(context)) {
                PerkLogger.d(LOG_TAG, "User has not enabled inmarket location services, that's why permission result does not belong to inMarket service.");
                return false;
            }
        }
        try {
            // This method takes care of considering the response of inMarket SDK
            // permission grant dialog.
            if (M2MBeaconMonitor.onRequestPermissionResult(requestCode, permissions, grantResults)) {
                // The SDK consumed the result. Fetching the location continues the start flow
                // through GeoLocationAvailableListener.
                GeoLocationUtil.INSTANCE.getCurrentLocation(context, new GeoLocationAvailableListener());
                return true;
            } else {
                try {
                    // Reflection is used, as we cannot get value from the API.
                    // If we receive any callback, then is would have been
                    // handled by above function call. That's why below snippet
                    // is just for safety to be sure whether request belongs to
                    // InMarket or not.
                    Field declaredField = M2MBeaconMonitor.class.getDeclaredField("LOCATION_PERMISSION_CODE");
                    // The SDK field is read by reflection. It is static, so getInt takes null, and
                    // accessibility is restored right after.
                    declaredField.setAccessible(true);
                    int locationPermissionCode = declaredField.getInt(null);
                    declaredField.setAccessible(false);
                    return requestCode == locationPermissionCode;
                } catch (NoSuchFieldException e) {
                    // If the field cannot be found or read, the request is treated as not
                    // belonging to InMarket.
                    PerkLogger.logErrorWithCause(LOG_TAG, "LOCATION_PERMISSION_CODE field does not exist", e);
                } catch (IllegalAccessException e) {
                    PerkLogger.logErrorWithCause(LOG_TAG, "LOCATION_PERMISSION_CODE field cannot be read", e);
                }
                return false;
            }
        } catch (Exception e) {
            PerkLogger.e(LOG_TAG, "Error while handling response of permission result", e);
            return false;
        }
    }

    /**
     * This method will prompt user for enabling InMarket service in the app
     * only if user has not been prompted before.
     */
    public void requestPermissionAndStartInmarket(Activity activity) {
        // While another modal is up, retry after 5 * 60 * 1000 = 300000 ms on whatever activity is
        // current then. If none is current, the retry is dropped. This repeats as long as a modal
        // is showing.
        if (ActionModalPopup.INSTANCE.isActionModalShown()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
                    if (activity != null) {
                        requestPermissionAndStartInmarket(activity);
                    }
                }
            }, 5 * 60 * 1000);
            // Prompt user to enable InMarket service after 5 minutes.
            PerkLogger.d(LOG_TAG, "Already there is a modal shown for the activity. Will try prompting user to enable InMarket service after one minute.");
        } else {
            // User need to be asked for the permission only for once.
            if (!PreferencesController.UserBooleanPreferences.SHOULD_REQUEST_INMARKET_PERMISSION.getValue(activity)) {
                PerkLogger.d(LOG_TAG, "User has been asked for enabling InMarket service before that's why not prompting them again.");
                // The user already answered the prompt, so the stored answer decides whether to
                // start, with no permission prompt.
                if (PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(activity)) {
                    startService(activity, false);
                } else {
                    PerkLogger.d(LOG_TAG, "User has disabled the service before, that's why not starting inMarket service.");
                }
            } else {
                // Prompt user for allowing to access location.
                PerkLogger.d(LOG_TAG, "Prompting user to enable InMarket service.");
                // Either dialog button clears SHOULD_REQUEST_INMARKET_PERMISSION, so the dialog is
                // shown at most once per answer.
                InMarketServiceLocationPermissionDialog dialog = new InMarketServiceLocationPermissionDialog(activity);
                dialog.show(activity);
            }
        }
    }

    /**
     * This method will stop InMarket service if user enabled the service inside
     * the app.
     *
     * @param context application context
     */
    public void stopService(Context context) {
        // Stopping InMarket service is not required when it is not started.
        if (!PreferencesController.UserBooleanPreferences.IS_INMARKET_SERVICE_ENABLED.getValue(context)) {
            PerkLogger.d(LOG_TAG, "User has not enabled inmarket location services, that's why not stopping InMarket service as it has not been started before.");
            return;
        }
        try {
            PerkLogger.d(LOG_TAG, "Stopping Inmarket service");
            // The token listener was registered by startService(Activity) and is removed so the
            // SDK no longer receives token updates.
            if (mGcmTokenChangeListener != null) {
                GcmController.INSTANCE.removeOnGcmTokenChangeListener(mGcmTokenChangeListener);
            }
            // Token, user ID and tags are cleared before stopping, so the SDK keeps no user data.
            // The age tags fall back to "false".
            M2MBeaconMonitor.setPushToken(context, null);
            M2MBeaconMonitor.setPublisherUserId(null);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("over18", "false");
            map.put("over21", "false");
            map.put("uid", null);
            M2MBeaconMonitor.setTagKeywords(map);
            M2MBeaconMonitor.stopService(context);
            // Reached only if every call above succeeded. Otherwise the flag stays set and
            // startService(Activity) will not initialize again.
            mIsInMarketServiceInitialized = false;
        } catch (Exception e) {
            PerkLogger.e(LOG_TAG, "Error while stopping service", e);
        }
    }

    /**
     * This method handles the location permission. If required, then it
     * requests the permission from the user. Otherwise it fetches the current
     * location of the user.
     *
     * @param activity              current activity
     * @param showPermissionRequest flag which determines whether to show or not the location permission prompt.
     */
    void startService(Activity activity, boolean showPermissionRequest) {
        // showPermissionRequest is forwarded to PermissionUtils. A grant reaches
        // LocationPermissionGrantedCallback, which fetches the location.
        if (!PermissionUtils.INSTANCE.isPermissionGranted(activity, PermissionUtils.PermissionType.LOCATION)) {
            PerkLogger.d(LOG_TAG, "Requesting for location access permission.");
            PermissionUtils.INSTANCE.requestPermission(activity, PermissionUtils.PermissionType.LOCATION, activity.getString(R.string.inmarket_permission_description), showPermissionRequest,
                    new LocationPermissionGrantedCallback());
        } else {
            PerkLogger.d(LOG_TAG, "Fetching user's current location.");
            // Get current location of the user.
            GeoLocationUtil.INSTANCE.getCurrentLocation(activity, new GeoLocationAvailableListener());
        }
    }

    /**
     * This method will start the inMarket service, so that user can receive
     * beacon notifications.
     *
     * @param activity current activity
     */
    void startService(Activity activity) {
        // Initialization happens once. Repeat calls are ignored until stopService resets the flag.
        if (mIsInMarketServiceInitialized) {
            return;
        }
        String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(activity);
        // Without a user UUID nothing is registered, not even the token listener.
        if (TextUtils.isEmpty(perkUserUUID)) {
            PerkLogger.logError(LOG_TAG, "We don't have valid user details, that's why cannot set publisher user ID");
            return;
        }
        PerkLogger.d(LOG_TAG, "Initializing Inmarket service");
        // stopService removes this listener.
        if (mGcmTokenChangeListener != null) {
            GcmController.INSTANCE.removeOnGcmTokenChangeListener(mGcmTokenChangeListener);
        }
        mGcmTokenChangeListener = new GcmTokenChangeListener();
        GcmController.INSTANCE.addOnGcmTokenChangeListener(mGcmTokenChangeListener);
        try {
            M2MBeaconMonitor.initApplication(activity.getApplicationContext(), "YOUR_INMARKET_APP_UUID");
            // The flag is set right after initApplication. If a later step throws, the service
            // still counts as initialized and this setup is not retried.
            mIsInMarketServiceInitialized = true;
            // Channel ID is this package's name, "com.cydalor.viggle.controller.inmarket".
            String channelId = this.getClass().getPackage().getName();
            // Notification channels exist only from API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel =
                        new NotificationChannel(channelId, "Beacon notifications", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Beacon notifications for Viggle");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                // Vibration pattern: alternating off/on durations in milliseconds, starting with a
                // 100 ms wait.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200,
                        400});
                notificationManager.createNotificationChannel(channel);
                // The SDK is given the channel ID only when the app also targets O or later.
                if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                    M2MBeaconMonitor.setNotificationChannelId(channelId);
                }
            }
            M2MBeaconMonitor.setNotificationDrawableId(R.drawable.notification_icon_beacon);
            M2MBeaconMonitor.setPublisherUserId(perkUserUUID);
            PerkLogger.d(LOG_TAG, "Set User GUID: " + perkUserUUID);
            String perkGCMToken = GcmController.INSTANCE.getGcmToken(activity);
            // An empty token is not passed to the SDK.
            if (!TextUtils.isEmpty(perkGCMToken)) {
                M2MBeaconMonitor.setPushToken(activity, perkGCMToken);
            }
            // Add tags to the service, so that we can show relevant items to the user.
            HashMap<String, String> map = new HashMap<String, String>();
            // Example: age 19 gives over18 "true" and over21 "false".
            long lAge = PerkUserController.INSTANCE.getAge(activity);
            map.put("over18", lAge >= 18 ? "true" : "false");
            map.put("over21", lAge >= 21 ? "true" : "false");
            map.put("uid", perkUserUUID);
            M2MBeaconMonitor.setTagKeywords(map);
            // Inmarket service is started only after 1 minute.
            PerkLogger.d(LOG_TAG, "Will start Inmarket service after 1 minute.");
            // If the SDK lacks location permission, it asks for it and the service is not started
            // on this path.
            if (!M2MBeaconMonitor.checkLocationPermission(activity)) {
                M2MBeaconMonitor.requestLocationPermission(activity, false);
            } else {
                // The start runs on the main thread 60000 ms (1 minute) later. The outer try does
                // not cover the runnable, so it catches its own exceptions.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            PerkLogger.d(LOG_TAG, "Starting Inmarket service");
                            M2MBeaconMonitor.startM2MService(mInMarketSDKEventsListener);
                        } catch (Exception e) {
                            PerkLogger.e(LOG_TAG, "Error while starting service", e);
                        }
                    }
                }, 60000L);
            }
        } catch (Exception e) {
            PerkLogger.e(LOG_TAG, "Error while starting InMarket service", e);
        }
    }
}
