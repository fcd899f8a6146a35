/*
 * Guesses whether the app runs in an emulator or virtual machine by matching lower-cased `Build`
 * fields and the kernel version against known marker strings. `detectVM` stores the application
 * context in a static field, logs the values it gathered and returns true on any match. Any
 * exception makes it return false.
 */
package com.jalsafen.perksecurity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class PerkSecurity {

    /**
     * Holds the application context from the latest `detectVM` call, or null when null was passed.
     */
    static Context mContext;
    static String TAG = "Perk Security";

    /**
     * Returns TRUE if detected virtual machine otherwise FALSE.
     */
    public static boolean detectVM(Context mContext) {
        PerkSecurity.mContext = mContext == null ? null : mContext.getApplicationContext();
        try {
            String strFingerPrint = android.os.Build.FINGERPRINT.toLowerCase(Locale
                    .getDefault());
            String strModel = android.os.Build.MODEL.toLowerCase(Locale.getDefault());
            String strBrand = android.os.Build.BRAND.toLowerCase(Locale
                    .getDefault());
            String strManufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale
                    .getDefault());

            // Prefix and substring checks, so a model such as "Andy X" lowered to "andy x" matches
            // "andy" and counts as a virtual machine.
            boolean isVM = (strFingerPrint.startsWith("generic")
                            || (strModel.contains("bluestacks"))
                            || (strModel.contains("emulator"))
                            || (strModel.contains("virtualbox")) ||
                            (strModel.equalsIgnoreCase("virtualbox")) ||
                            (strModel.equalsIgnoreCase("virtual box")) ||
                            (strModel.equalsIgnoreCase("virtual")) ||
                            (strBrand.contains("android-x86"))
                            || (strManufacturer.contains("vmware"))
                            || (strManufacturer.contains("bluestacks"))
                            || (strManufacturer.contains("innotek gmbh"))
                            || (strModel.contains("droid4x")) || (strModel.contains("andy"))
                            || (strManufacturer.contains("genymotion")));

            // a kernel version containing "uhd" is treated as a virtual machine
            String kernalVersion="";
            boolean isUHD=false;
            try {
                // String concatenation turns a missing property into the text "null" instead of
                // throwing.
                kernalVersion =kernalVersion+System.getProperty("os.version");
                Log.w(TAG,"kernelVersion->"+kernalVersion);
                isUHD=kernalVersion.toLowerCase(Locale
                        .getDefault()).contains("uhd");
            }
            catch (Exception e){

            }

            String strTest="strFingerPrint->"+strFingerPrint+" strModel->"+strModel+" strBrand->"+strBrand+" strManufacturer->"+strManufacturer+" kernelVersion->"+kernalVersion;
            Log.w(TAG,strTest);

            isVM = isVM | isUHD;

            if (isVM)
                return true;

            // Checks the raw, case-sensitive `BRAND` and `DEVICE`, and is reached only when every
            // earlier test was false.
            if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                isVM = isVM | true;

            return isVM;
        } catch (Exception e) {
            e.printStackTrace();
            // An unexpected exception is reported as a real device.
            return false;
        }
    }
}
