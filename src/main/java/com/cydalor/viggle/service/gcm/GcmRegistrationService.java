package com.cydalor.viggle.service.gcm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalor.viggle.controller.GcmController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.util.ViggleLog;

/**
 * Gets this device's GCM registration token and hands it to {@link GcmController}. A token stored
 * earlier is handed over at once; otherwise the device is registered with Google Play services
 * through the platform registration intent, and the token it answers with is stored and handed
 * over. The service stops itself once it has a token, an error, or no answer in time.
 */
public class GcmRegistrationService extends Service {

    private static final String TAG = "GcmRegistrationService";

    /**
     * GCM sender (project number) the device registers for.
     */
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
    private static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * The token stored by older versions carries this prefix.
     */
    private static final String LEGACY_TOKEN_PREFIX = "GCM:";

    private static final long REGISTRATION_TIMEOUT_MS = 30000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mRegistrationReceiver = null;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            ViggleLog.logError(TAG, "No answer to the GCM registration request.");
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String storedToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(this);
        if (!TextUtils.isEmpty(storedToken)) {
            if (storedToken.startsWith(LEGACY_TOKEN_PREFIX)) {
                storedToken = storedToken.substring(LEGACY_TOKEN_PREFIX.length());
            }
            GcmController.INSTANCE.setGcmToken(storedToken);
            stopSelf();
            return START_NOT_STICKY;
        }
        // A registration already waiting for its answer is not sent again.
        if (mRegistrationReceiver == null) {
            requestRegistration();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTimeout);
        if (mRegistrationReceiver != null) {
            unregisterReceiver(mRegistrationReceiver);
            mRegistrationReceiver = null;
        }
        super.onDestroy();
    }

    private void requestRegistration() {
        mRegistrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRegistrationResult(intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_REGISTRATION);
        filter.addCategory(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRegistrationReceiver, filter, PERMISSION_SEND, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mRegistrationReceiver, filter, PERMISSION_SEND, null);
        }

        Intent request = new Intent(ACTION_REGISTER);
        request.setPackage(GMS_PACKAGE);
        int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        request.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), pendingIntentFlags));
        request.putExtra("sender", GCM_SENDER_ID);

        ComponentName registrar = null;
        try {
            registrar = startService(request);
        } catch (RuntimeException e) {
            // Background start limits or a missing permission refuse the request.
            ViggleLog.logErrorWithCause(TAG, "GCM registration request was refused.", e);
        }
        if (registrar == null) {
            ViggleLog.logError(TAG, "Google Play services are not available for GCM registration.");
            stopSelf();
            return;
        }
        mHandler.postDelayed(mTimeout, REGISTRATION_TIMEOUT_MS);
    }

    private void onRegistrationResult(Intent intent) {
        mHandler.removeCallbacks(mTimeout);
        String token = intent.getStringExtra("registration_id");
        if (TextUtils.isEmpty(token)) {
            ViggleLog.logError(TAG, "GCM registration failed: " + intent.getStringExtra("error"));
        } else {
            PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.setValue(this, token);
            // The new token has not been sent to the server yet.
            PreferencesController.BooleanPreferences.C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER.setValue(this, false);
            GcmController.INSTANCE.setGcmToken(token);
        }
        stopSelf();
    }
}
