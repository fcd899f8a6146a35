/*
 * Single shared gateway to the Nielsen AppSdk, driven by a three-state machine. initialize moves
 * UNINITIALIZED to INITIALIZING and builds the SDK with an AppNotifier, whose SDK events later
 * call onSdkInitialized or onSdkUninitialized to move to INITIALIZED or back. Callers that ask to
 * initialize before the SDK is ready are queued as weakly held listeners and notified on the main
 * thread once it is. Every forwarding method (play, stop, end, ID3, foreground, background,
 * opt-out) checks for INITIALIZED and a non-null sdk, and otherwise only logs, so calls made too
 * early are dropped rather than queued.
 */
package com.jalsafen.nielsenplayer.nielsen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nielsen.app.sdk.AppSdk;
import com.jalsafen.nielsenplayer.lifecycle.AppLifecycleCallbacks;
import com.jalsafen.util.DeviceInfo;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReferenceList;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenManager {

    public static final NielsenManager INSTANCE = new NielsenManager();

    private static final String TAG = "NielsenPlayer_" + NielsenManager.class.getSimpleName();

    /**
     * Null until initialize constructs it, and kept after onSdkUninitialized, so the state check
     * rather than this field gates forwarding.
     */
    private AppSdk sdk = null;
    private SdkState state = SdkState.UNINITIALIZED;
    /**
     * Created lazily by addPendingListener and reset to null after the pending listeners are
     * notified.
     */
    private PerkWeakReferenceList<OnNielsenSDKInitializedListener> listeners = null;

    private NielsenManager() {
        super();
    }

    private void addPendingListener(OnNielsenSDKInitializedListener listener) {
        if (listeners == null) {
            listeners = new PerkWeakReferenceList<>();
        }

        listeners.addReference(listener);
    }

    public void sendEnd() {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.end();
        }
        else {
            PerkLogger.logError(TAG, "App SDK is not initialized yet, that's why not sending the end status to Nielsen SDK.");
        }
    }

    /**
     * Builds the SDK at most once per UNINITIALIZED spell. A second caller while INITIALIZING only
     * joins the queue, and a caller after INITIALIZED is answered at once on its own thread.
     */
    public void initialize(Activity context, String appId, OnNielsenSDKInitializedListener listener) {
        switch (state) {
            case INITIALIZED:
                listener.onNielsenSDKInitialized();
                return;
            case INITIALIZING:
                addPendingListener(listener);
                return;
            case UNINITIALIZED:
                addPendingListener(listener);
                break;
            default:
                break;
        }

        // Set before building the SDK so that any initialize call arriving before the start event
        // is queued instead of creating a second AppSdk.
        state = SdkState.INITIALIZING;

        context.getApplication().registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());

        try {
            final JSONObject SDK_CONFIG = new JSONObject()
                    .put("appid", appId)
                    .put("appname", DeviceInfo.INSTANCE.getAppName(context))
                    .put("sfcode", "us")
                    .put("nol_devDebug", "INFO");

            sdk = new AppSdk(context.getApplicationContext(), SDK_CONFIG, new AppNotifier(context));
        } catch (JSONException e) {
            PerkLogger.logErrorWithCause(TAG, "Could not prepare JSONObject for appSdkConfig", e);
        }
    }

    public void sendAppInBackground(Context context) {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.appInBackground(context);
        }
        else {
            PerkLogger.d(TAG, "App SDK is not initialized yet, that's why not sending the app in background status to Nielsen SDK.");
        }
    }

    public void sendId3(String url) {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.sendID3(url);
        }
        else {
            PerkLogger.logError(TAG, "App SDK is not initialized yet, that's why not sending the ID3 tag status to Nielsen SDK.");
        }
    }

    /**
     * Returns null when the SDK is not ready, so callers must handle a missing URL.
     */
    public String getOptOutUrl() {
        String url = null;

        if (SdkState.INITIALIZED == state && sdk != null) {
            url = sdk.userOptOutURLString();
        }
        else {
            PerkLogger.logError(TAG, "App SDK is not initialized yet, that's why cannot get the URL for showing Nielsen's opt in or opt out settings.");
        }

        return url;
    }

    public void sendAppInForeground(Context context) {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.appInForeground(context);
        }
        else {
            PerkLogger.d(TAG, "App SDK is not initialized yet, that's why not sending the app in foreground status to Nielsen SDK.");
        }
    }

    public void updateOptOut(String url) {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.userOptOut(url);
        }
        else {
            PerkLogger.d(TAG, "App SDK is not initialized yet, that's why cannot update user settings for opting in or opting out.");
        }
    }

    /**
     * Reflects only the state; unlike the forwarding methods, it does not also check sdk.
     */
    public boolean isInitialized() {
        return (SdkState.INITIALIZED == state);
    }

    public void sendPlay() {
        if (SdkState.INITIALIZED == state && sdk != null) {
            try  {
                final JSONObject META_DATA_1 = new JSONObject()
                        .put("channelName", "sample-channel");

                // play is sent with the channel metadata before loadMetadata. PlayerEventListener
                // repeats both calls on every READY while playing.
                sdk.play(META_DATA_1);

                final JSONObject META_DATA_2 = new JSONObject()
                        .put("adModel", "1");

                sdk.loadMetadata(META_DATA_2);
            } catch (JSONException e) {
                PerkLogger.logErrorWithCause(TAG, "Could not prepare JSONObject for appSdkConfig", e);
            }
        }
        else {
            PerkLogger.logError(TAG, "App SDK is not initialized yet, that's why not sending the play status to Nielsen SDK.");
        }
    }

    public void sendStop() {
        if (SdkState.INITIALIZED == state && sdk != null) {
            sdk.stop();
        }
        else {
            PerkLogger.d(TAG, "App SDK is not initialized yet, that's why not sending the stop status to Nielsen SDK.");
        }
    }

    void onSdkInitialized() {
        // The state changes immediately on the calling thread, while listeners run later on the
        // main looper, so a listener may already see isInitialized() as true.
        state = SdkState.INITIALIZED;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners == null || listeners.isEmpty()) {
                    return;
                }

                for (OnNielsenSDKInitializedListener listener: listeners) {
                    // An entry can be null once a weakly held listener has been collected; those
                    // entries are skipped.
                    if (listener == null) {
                        continue;
                    }

                    listener.onNielsenSDKInitialized();
                }

                listeners.clear();
                // Dropping the list lets a later initialize, after an uninitialize, start a fresh
                // queue through addPendingListener.
                listeners = null;
            }
        });
    }

    void onSdkUninitialized() {
        state = SdkState.UNINITIALIZED;
    }
}
