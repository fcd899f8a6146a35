package com.cydalor.viggle.controller.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.view.UnsupportedDeviceModalView;
import com.cydalor.viggle.model.perk.settings.ConversionSettings;
import com.cydalor.viggle.model.perk.settings.PlastikSettings;
import com.cydalor.viggle.model.perk.settings.Settings;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.perksecurity.PerkSecurity;

import java.util.Date;

/**
 * Single holder of server settings. It keeps an in-memory copy, a JSON copy in preferences and the
 * last fetch time, and refreshes from the server at most once per 24 hours unless forced.
 */
public class SettingsController {
    public static final SettingsController INSTANCE = new SettingsController();
    private static final String LOG_TAG = SettingsController.class.getSimpleName();

    private Settings mSettings;
    private long mLastTimeSettingsFetched;
    /**
     * Bit 0x01 is set when any settings request finishes and is never cleared here; until then no
     * listener is notified.
     */
    private int mSettingsFetchedStatus;

    /**
     * Held weakly so a pending request does not keep the requester alive; only the latest
     * requester is notified.
     */
    private ViggleWeakReference<OnSettingsUpdatedListener> mOnSettingsUpdatedListenerRef;

    private SettingsController() {
        mSettings = null;
        mLastTimeSettingsFetched = 0L;
        mSettingsFetchedStatus = 0;
        mOnSettingsUpdatedListenerRef = null;
    }

    /**
     * @return Viggle conversion settings.
     */
    public ConversionSettings getConversionSettings() {
        // May start a background refresh when the stored copy is over a day old; the value
        // returned is the current copy, not the refreshed one.
        return getSettings(true).getConversionSettings();
    }

    /**
     * @return Plastik settings.
     */
    public PlastikSettings getPlastikSettings() {
        return getSettings(true).getPlastikSettings();
    }

    /**
     * @return Viggle settings.
     */
    public ViggleSettings getViggleSettings() {
        return getSettings(true).getViggleSettings();
    }

    /**
     * Show unsupported device modal view.
     * @param activity The activity, activity context.
     * @return true if prompting user for using unsupported device, false if device is supported.
     */
    public boolean promptUserIfUsingUnsupportedDevice(final FragmentActivity activity) {
        boolean unsupportedDevice = false;

        // Is this a QE or DEV build mode?
        final Constants.BuildMode buildMode = Constants.BUILD_MODE;
        // QE and DEV builds skip the check and the modal, so they always report a supported
        // device.
        if ((Constants.BuildMode.QE != buildMode) && (Constants.BuildMode.DEV != buildMode)) {
            // Not QE or DEV release mode, do unsupported device check...
            if (PerkSecurity.detectVM(activity)) {
                unsupportedDevice = true;

                // Show unsupported device modal
                new UnsupportedDeviceModalView(activity).show(activity);
            }
        }

        return unsupportedDevice;
    }

    /**
     * Fetch update settings from the server, if necessary or requested; otherwise use the available settings object
     * if available; if not available use the serialized cached copy in Preferences if one exists; if not, use newly
     * instantiated settings object with default values.
     * @param context The context.
     * @param onSettingsUpdatedListener Listener to be notified with the resulting settings.
     * @param force true to force fresh fetching from the server asynchronously.
     */
    public void updateSettings(final Context context, final OnSettingsUpdatedListener onSettingsUpdatedListener,
                               final boolean force) {
        long currentTime;
        if (!force) {
            // 0 means not yet loaded in this process, so the persisted time is read once; if that
            // is also 0 the elapsed time is huge and a fetch follows.
            if (0L == mLastTimeSettingsFetched) {
                mLastTimeSettingsFetched = PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED
                        .getValue(context);
            }
            currentTime = (new Date()).getTime();
            // Settings are refreshed at most once a day
            if ((currentTime - mLastTimeSettingsFetched) < 86400000L) {
                onSettingsUpdatedListener.onSettingsUpdated(getSettings(false));
                return;
            }
        }
        // Clean up previous listener; set listener for settings updated
        if (null != mOnSettingsUpdatedListenerRef) {
            mOnSettingsUpdatedListenerRef.clear();
            mOnSettingsUpdatedListenerRef = null;
        }
        mOnSettingsUpdatedListenerRef = new ViggleWeakReference<>(onSettingsUpdatedListener);
        // Make new settings request
        PerkAPIRequestController.INSTANCE.getSettings(context, new OnSettingsRequestFinishedListener());
    }

    /**
     * Is called by a settings request OnRequestFinishedListener once it has updated settings.
     * @param settings Settings object, or null if not successfully provided.
     * @param lastTimeSettingsFetched Time settings were last fetched.
     */
    void onSettingsUpdated(final Settings settings, final long lastTimeSettingsFetched) {
        // On request finished
        mSettingsFetchedStatus |= 0x01;
        // The time is stored even for a failed request, which delays the next non-forced fetch.
        mLastTimeSettingsFetched = lastTimeSettingsFetched;
        if (null != settings) {
            mSettings = settings;
        } else if (null == mSettings) {
            mSettings = getSettings(false);
        }

        // Notify OnSettingsUpdatedListener
        notifyListener();
    }

    /**
     * Convenience method that fetches stored serialized copy of Viggle's Settings object, or instantiate one with
     * default values.
     * <br><br>
     * shouldUpdate See {@link #updateSettings(android.content.Context,
     *com.cydalor.viggle.controller.settings.OnSettingsUpdatedListener, boolean)}.
     *
     * @param shouldUpdate true if should update viggle settings when necessary
     * @return the stored copy of the Settings object, or if not stored, a newly instantiated Settings object.
     */
    private Settings getSettings(final boolean shouldUpdate) {
        final Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
        // Without an activity preferences cannot be read and no refresh starts; a default instance
        // is returned without being kept.
        if (null == activity) {
            ViggleLog.logError(LOG_TAG, "Context is not available for reading preferences of settings");
            if (null != mSettings) {
                return mSettings;
            }
            return new Settings();
        }

        // Fire-and-forget refresh that registers no listener. Repeated calls before it finishes
        // may each send a request, since the fetch time changes only on completion.
        if (shouldUpdate) {
            if (0L == mLastTimeSettingsFetched) {
                mLastTimeSettingsFetched = PreferencesController.LongPreferences.LAST_TIME_SETTINGS_UPDATED
                        .getValue(activity);
            }
            final long currentTime = (new Date()).getTime();
            if ((currentTime - mLastTimeSettingsFetched) >= 86400000L) {
                PerkAPIRequestController.INSTANCE.getSettings(activity, new OnSettingsRequestFinishedListener());
            }
        }

        if (null != mSettings) {
            return mSettings;
        }

        final String settingsJson = PreferencesController.StringPreferences.SETTINGS_JSON.getValue(activity);
        // Defaults are returned uncached, so later calls read preferences again.
        if (TextUtils.isEmpty(settingsJson)) {
            return new Settings();
        }
        try {
            mSettings = new Gson().fromJson(settingsJson, Settings.class);
        } catch (final JsonSyntaxException e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while parsing JSON for settings saved in preferences", e);
            // Corrupt stored JSON is replaced only in memory; preferences keep it until a
            // successful fetch with an activity overwrites it.
            mSettings = new Settings();
        }

        return mSettings;
    }

    /**
     * Notifies settings requestor that settings have updated.
     */
    private void notifyListener() {
        if (0x01 != mSettingsFetchedStatus) {
            // Settings request has not completed
            return;
        }

        OnSettingsUpdatedListener onSettingsUpdatedListener = null;
        if (null != mOnSettingsUpdatedListenerRef) {
            // The reference is dropped after one delivery, so a later completion without a new
            // updateSettings call notifies no one.
            onSettingsUpdatedListener = mOnSettingsUpdatedListenerRef.remove();
        }
        mOnSettingsUpdatedListenerRef = null;
        if (null != onSettingsUpdatedListener) {
            onSettingsUpdatedListener.onSettingsUpdated(mSettings);
        }
    }
}
