package com.jalsafen.request.auth;

import android.content.Context;
import android.text.TextUtils;

import com.jalsafen.util.DeviceInfo;
import com.jalsafen.util.PerkLogger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements HMAC signature algorithm for calculating the request
 * signature.
 */
public class RequestSigner {
    private static final String logTag = RequestSigner.class.getSimpleName();

    /**
     * Lowercase digits, so the signature is lowercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static final RequestSigner INSTANCE = new RequestSigner();

    private SecretKeys secretKeys = null;

    private RequestSigner() {
    }

    /**
     * Builds the authorization string to be used as special header field for authentication.
     *
     * @param context context used to obtain secret key specific to the application. The
     *                application context needs to implement the SecretKeysRequester
     *                interface.
     * @param content content to be signed with secret key for adding into Authorization field.
     * @return calculated string that should be inserted as Authorization header for every
     * API request or null if authorization cannot be calculated.
     */
    public String buildAuthorization(Context context, String content) {
        // Without a secret key or an application name no header is built and null is returned.
        String secretKey = getApiSecretKey(context);
        if (TextUtils.isEmpty(secretKey)) {
            PerkLogger.e(logTag, "Secret key for package name of the application or library is not available.");
            return null;
        }

        String applicationName = DeviceInfo.INSTANCE.getAppName(context);
        if (TextUtils.isEmpty(applicationName)) {
            PerkLogger.e(logTag, "Application name of the application or library is not available.");
            return null;
        }

        String signature = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
            mac.init(new SecretKeySpec(secretKey.getBytes(), mac.getAlgorithm()));
            byte[] bytes = mac.doFinal(content.getBytes());

            StringBuilder hash = new StringBuilder(bytes.length * 2);
            // Each byte becomes two hex digits, and the masks drop sign extension: -91 (0xa5)
            // gives "a5". HMAC-SHA256 yields 32 bytes, so 64 characters.
            for (byte octet: bytes) {
                hash.append(HEX_DIGITS[(octet >> 4) & 0xf]);
                hash.append(HEX_DIGITS[octet & 0xf]);
            }

            signature = hash.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            PerkLogger.e(logTag, "Error while calculating the authorization string for " +
                    "Acme API request.", e);
        }

        // The header value is the application name, a space and the signature, or null when the
        // MAC could not be computed.
        return (signature != null) ? applicationName + ' ' + signature : null;
    }

    public SecretKeys loadSecretKeys(Context context) {
        // Cached after the first non-null result. A null answer is stored as null, so the
        // application is asked again next time.
        if (secretKeys != null) {
            return secretKeys;
        }

        Context appContext = context.getApplicationContext();
        // Only the application context is checked, so the Application class itself must implement
        // SecretKeysRequester.
        if (!(appContext instanceof SecretKeysRequester)) {
            PerkLogger.e(logTag, "Secret keys are not available from application that are used for making " +
                    "requests to Acme API.");
            return null;
        }

        secretKeys = ((SecretKeysRequester)appContext).getSecretKeys();
        return secretKeys;
    }

    /**
     * Convenience method to get the secret key for the application.
     *
     * @param context context used for obtaining secret key from the library's caller.
     * @return API secret key provided by the application, or null if it is not available.
     */
    private String getApiSecretKey(Context context) {
        SecretKeys keys = loadSecretKeys(context);
        return (keys != null) ? keys.apiSecretKey : null;
    }

}
