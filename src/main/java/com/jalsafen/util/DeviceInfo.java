/*
 * Collects app and device facts from Android and Google Play services and joins them into one
 * key=value; string. getDeviceInfo builds that string from the other getters and caches it, but
 * rebuilds it while the advertising ID is still unknown. getAdvertisingId must not block the main
 * thread. There it returns the cached ID, or starts a background thread that fetches the ID and
 * stores it for later calls.
 */
package com.jalsafen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();
    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Written from background threads and read on the main thread, hence volatile; an empty string
     * records that the lookup returned no info.
     */
    private volatile String advertisingId = null;
    /**
     * Last built description; reused only while both it and advertisingId are non-empty.
     */
    private String deviceInfoCache = null;

    public String getAdvertisingId(final Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A non-empty cached ID is the only value other than null that the main thread gets
            // back.
            if (!TextUtils.isEmpty(advertisingId)) {
                return advertisingId;
            }
            PerkLogger.logError(TAG, "Advertising ID is requested on the main thread");
            // getAdvertisingIdInfo may not run on the main thread, so a new low-priority thread
            // re-enters this method. Off the main thread, that call takes the fetching branch and
            // fills the cache, while this call returns null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    getAdvertisingId(context);
                }
            }).start();
            return null;
        }
        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null info is stored as empty, so main-thread calls keep seeing no ID and start the
            // fetch again on each call.
            advertisingId = adInfo != null ? adInfo.getId() : "";
            return advertisingId;
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException exception) {
            PerkLogger.logErrorWithCause(TAG, "Error while getting Google advertising ad Id", exception);
        }
        // On a Play services failure the cached value is left as it was and null is returned.
        return null;
    }

    public String getAndroidId(final Context context) {
        final ContentResolver contentResolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        // An empty or missing ID becomes null, which the description then prints as "null".
        return TextUtils.isEmpty(androidId) ? null : androidId;
    }

    public String getAppName(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo == null) {
                PerkLogger.logError(TAG, "Unable to fetch the application info for the application or library.");
                return null;
            }

            CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);
            if (TextUtils.isEmpty(applicationName)) {
                PerkLogger.logError(TAG, "Cannot get the application name of the application or library.");
                return null;
            }

            return applicationName.toString();
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package is logged and falls through to null.
            PerkLogger.logErrorWithCause(TAG, e.getMessage(), e);
        }
        return null;
    }

    public String getAppVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                PerkLogger.logError(TAG, "Package info is not valid while fetching app version name");
                return null;
            }
            // versionName may itself be null if the manifest sets none.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PerkLogger.logErrorWithCause(TAG, "Error while fetching the version of the application" + e.getMessage(), e);
            return null;
        }
    }

    public int getDeviceHeight(final Context context) {
        Resources resources = context.getResources();
        // Missing resources or metrics give 0, so the resolution reads 0x0 rather than failing.
        if (resources == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            return 0;
        }
        return displayMetrics.heightPixels;
    }

    public String getDeviceInfo(final Context context) {
        // After a main-thread call the advertising ID is usually still empty, so the next call
        // rebuilds and can pick up an ID fetched in the background in the meantime.
        if (TextUtils.isEmpty(deviceInfoCache) || TextUtils.isEmpty(advertisingId)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("app_name=")
                    .append(getAppName(context))
                    .append(";");
            stringBuilder.append("app_version=")
                    .append(getAppVersion(context))
                    .append(";");
            stringBuilder.append("app_bundle_id=")
                    .append(context.getPackageName())
                    .append(";");
            stringBuilder.append("device_manufacturer=")
                    .append(Build.MANUFACTURER)
                    .append(";");
            stringBuilder.append("device_model=")
                    .append(Build.MODEL)
                    .append(";");
            stringBuilder.append("device_resolution=")
                    .append(getDeviceResolution(context))
                    .append(";");
            stringBuilder.append("os_name=")
                    .append("Android")
                    .append(";");
            stringBuilder.append("os_version=")
                    .append(Build.VERSION.RELEASE)
                    .append(";");
            stringBuilder.append("sdk_platform=")
                    .append(Build.VERSION.SDK_INT)
                    .append(";");
            // A null ID from the main-thread path is appended as the text null.
            stringBuilder.append("android_advertising_id=")
                    .append(getAdvertisingId(context))
                    .append(";");
            stringBuilder.append("android_id=")
                    .append(getAndroidId(context))
                    .append(";");
            // open_udid repeats the Android ID.
            stringBuilder.append("open_udid=")
                    .append(getAndroidId(context))
                    .append(";");
            // Every entry ends in a semicolon, so the string is a run of key=value; pairs with no
            // trailing separator to strip.
            deviceInfoCache = stringBuilder.toString();
        }
        return deviceInfoCache;
    }

    public String getDeviceResolution(final Context context) {
        // Height comes first: a 1080 by 2340 pixel portrait screen gives "2340x1080".
        return String.valueOf(getDeviceHeight(context)) +
                'x' +
                getDeviceWidth(context);
    }

    public int getDeviceWidth(final Context context) {
        Resources resources = context.getResources();
        if (resources == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            return 0;
        }
        return displayMetrics.widthPixels;
    }
}
