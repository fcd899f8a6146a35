/*
 * Extends the shared device description with a product identifier, which is the client id from the
 * request signer's secret keys.
 */
package com.jalsafen.request.util;

import android.content.Context;

import com.jalsafen.request.auth.RequestSigner;
import com.jalsafen.request.auth.SecretKeys;
import com.jalsafen.util.DeviceInfo;

public class DeviceInfoUtil {

    public static final DeviceInfoUtil INSTANCE = new DeviceInfoUtil();

    /**
     * Get Device information related to sdk
     */
    public String getDeviceInfo(final Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        // DeviceInfo's string ends with a semicolon, so the result stays a run of key=value;
        // pairs, ending in product_identifier=<client id>;.
        stringBuilder.append(DeviceInfo.INSTANCE.getDeviceInfo(context));
        stringBuilder.append("product_identifier=")
                .append(getProductIdentifier(context))
                .append(";");
        return stringBuilder.toString();
    }

    public String getProductIdentifier(final Context context) {
        final RequestSigner requestSigner = RequestSigner.INSTANCE;
        final SecretKeys secretKeys = requestSigner.loadSecretKeys(context);
        if (secretKeys == null) {
            // Throwing instead of returning null means getDeviceInfo also throws when the keys
            // cannot be loaded.
            throw new IllegalStateException("Secret keys for the application or library are not available.");
        }
        return secretKeys.authClientId;
    }
}
