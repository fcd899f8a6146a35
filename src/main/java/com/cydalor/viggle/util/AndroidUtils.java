/*
 * Static helpers that read device identifiers (the Wi-Fi MAC, the telephony device ID and the
 * Android ID) and the app's installed version name and code from platform services. When a service
 * or value is unavailable, the identifier getters return an empty string instead of null, logging
 * when a system service is missing. When the package lookup fails, the version getters fall back
 * to fixed defaults.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AndroidUtils {

    /**
     * Returns the MAC with its separators removed, so a 17-character colon-separated address
     * becomes 12 hex digits.
     */
    public static String getMACAddress(Context context) {
        String macAddress = "";

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            ViggleLog.logError("AndroidUtils", "Unable to get access to WIFI service from the device.");
            return macAddress;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            ViggleLog.logError("AndroidUtils", "Unable to get access to WIFI info of the device.");
            return macAddress;
        }

        macAddress = wifiInfo.getMacAddress();
        // A null or empty value is turned into "", so callers never receive null from this method.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
            return macAddress;
        }

        // replaceAll takes a regular expression, but ":" has no special meaning in one, so it
        // strips each literal colon.
        macAddress = macAddress.replaceAll(":", "");

        return macAddress;
    }

    public static String getIMEI(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            ViggleLog.logError("AndroidUtils", "Unable to get access to telephony service from the device.");
            return imei;
        }

        // This can return null, for example on devices without telephony, and that case is turned
        // into "" below.
        imei = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }

        return imei;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = TextUtils.isEmpty(id) ? "" : id;
        return id;
    }

    public static String getAppVersion(Context context) {
        // This default is returned only when the lookup throws NameNotFoundException.
        String version = "3.24.0.3";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the manifest declares no version name, versionName is null and this method
            // returns null rather than the default.
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            ViggleLog.e("AndroidUtils", e.getMessage(), e);
        }

        return version;
    }

    public static int getAppVersionCode(Context context) {
        // This default is returned only when the package lookup throws.
        int versionCode = 249;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            ViggleLog.e("AndroidUtils", e.getMessage(), e);
        }

        return versionCode;
    }
}
