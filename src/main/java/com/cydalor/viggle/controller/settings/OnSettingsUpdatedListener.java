/*
 * Callback through which SettingsController delivers the settings it has resolved.
 */
package com.cydalor.viggle.controller.settings;

import com.cydalor.viggle.model.perk.settings.Settings;

public interface OnSettingsUpdatedListener {
    void onSettingsUpdated(Settings settings);
}
