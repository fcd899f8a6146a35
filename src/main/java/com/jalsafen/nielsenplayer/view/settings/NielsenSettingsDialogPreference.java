package com.jalsafen.nielsenplayer.view.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.jalsafen.nielsenplayer.R;
import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.nielsenplayer.nielsen.view.NielsenMeasurementSettingsActivity;
import com.jalsafen.util.DeviceInfo;
import com.jalsafen.util.PerkLogger;

/**
 * Custom preference for supporting the Nielsen Measurement Settings.<br>
 * It is implemented on top of the native Preference class.<br>
 * Clicking on this preference opens the Nielsen Measurement Settings for allowing consumers to opt-out of Nielsen monitoring.
 */
public class NielsenSettingsDialogPreference extends Preference {
  private static final String LOG_TAG = "NielsenPlayer_" + NielsenSettingsDialogPreference.class.getSimpleName();

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NielsenSettingsDialogPreference(Context context) {
    super(context);
    // initialize runs after super so that getContext() and the overridden setEnabled below work on
    // a fully built Preference.
    initialize(context);
  }

  public NielsenSettingsDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public NielsenSettingsDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NielsenSettingsDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context);
  }

  private void initialize(final Context context) {
    setTitle(R.string.com_jalsafen_nielsen_player_nielsen_measurement_setting_title);

    String summary = context.getString(
        R.string.com_jalsafen_nielsen_player_nielsen_usage_disclaimer_text,
        DeviceInfo.INSTANCE.getAppName(context));
    setSummary(summary);

    // This goes through the override below, so passing true also builds the settings intent, and
    // the preference is enabled only if that succeeds.
    setEnabled(NielsenManager.INSTANCE.isInitialized());
  }

  /**
   * Set up an intent for opening a settings activity with the opt-out url provided by Nielsen SDK.
   * @return true if this method sets up an intent successfully. Otherwise, false.
   */
  private boolean prepareSettingsIntent() {
    Context context = getContext();
    String url = NielsenManager.INSTANCE.getOptOutUrl();

    // With a null or empty URL no intent is set, so a click has nothing to open.
    if (TextUtils.isEmpty(url)) {
      PerkLogger.logError(LOG_TAG, "There is an error receiving URL for opting out from Nielsen SDK.");
      return false;
    }

    Intent intent = new Intent(context, NielsenMeasurementSettingsActivity.class);
    intent.putExtra(
        "com_jalsafen_nielsen_player_nielsen_measurement_settings_url",
        url);
    // The intent is stored through Preference.setIntent, so Preference launches it on click and no
    // startActivity call is needed here.
    setIntent(intent);
    return true;
  }

  /**
   * Overridden from Preference.<br>
   * Shows a message when no settings intent is available; the intent itself is launched by Preference.
   */
  @Override protected void onClick() {
    // Only the missing-intent case is handled here; when an intent exists, launching is left to
    // Preference.
    Intent intent = getIntent();
    if (intent == null) {
      Toast.makeText(getContext(), R.string.com_jalsafen_nielsen_player_nielsen_enable_to_open_settings_message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Overridden from Preference.<br>
   * Enable this preference if Nielsen SDK is properly initialized.
   */
  @Override public void setEnabled(boolean enabled) {
    boolean isEnabled = false;

    if (enabled) {
      // A request to enable without an initialized SDK or a URL returns without calling super, so
      // the current enabled state is kept as it is.
      if (!NielsenManager.INSTANCE.isInitialized() || !prepareSettingsIntent()) {
        return;
      }
      isEnabled = true;
    }

    // Reached with false whenever false was requested, so disabling always applies.
    super.setEnabled(isEnabled);
  }

  /**
   * Overridden from Preference.<br>
   * The library consumer cannot attach an additional click listener to this preference.<br>
   * Any listener provided is ignored.
   */
  @Override public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
  }
}
