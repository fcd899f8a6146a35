package com.cydalor.viggle.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cydalor.viggle.receivers.NetworkStateReceiver;

/**
 * Network details of the device.
 */
public class ConnectionUtils
{
    /**
     * @return The name of the mobile network operator, or null where the device has no telephony.
     */
    public static String getCarrier(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    public static boolean isConnectedToNetwork(Context context)
    {
        return NetworkStateReceiver.isConnectedToInternet(context);
    }
}
