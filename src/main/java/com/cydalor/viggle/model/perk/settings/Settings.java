/*
 * Gson-mapped settings payload whose app object sits under a JSON key equal to the app's package
 * name. Getters unwrap that object and its nested conversion and plastik sections. None of them
 * returns null: a missing section, or a missing app object, yields a fresh default instance. Each
 * fallback call builds a new object, so two calls may return different instances.
 */
package com.cydalor.viggle.model.perk.settings;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

public class Settings extends Data {

    private static final long serialVersionUID = -4164550799570461527L;

    @SerializedName("com.cydalor.viggle")
    private AppSettings mAppSettings;

    public ConversionSettings getConversionSettings() {
        ConversionSettings conversionSettings = null;

        // Guards the case where the payload lacked the app key entirely.
        if (mAppSettings != null) {
            conversionSettings = mAppSettings.conversionSettings;
        }

        return conversionSettings == null ? new ConversionSettings() : conversionSettings;
    }

    public PlastikSettings getPlastikSettings() {
        PlastikSettings plastikSettings = null;

        if (mAppSettings != null) {
            plastikSettings = mAppSettings.plastikSettings;
        }

        return plastikSettings == null ? new PlastikSettings() : plastikSettings;
    }

    public ViggleSettings getViggleSettings() {
        // AppSettings is a ViggleSettings, so the parsed object is returned as is, with no copy.
        ViggleSettings viggleSettings = mAppSettings;
        return viggleSettings == null ? new ViggleSettings() : viggleSettings;
    }

    /**
     * Extends ViggleSettings so that one JSON object supplies both the top-level text, URL and
     * version fields and the two nested sections below.
     */
    private final class AppSettings extends ViggleSettings {

        private static final long serialVersionUID = 802289734817773988L;

        @SerializedName("conversion")

        private ConversionSettings conversionSettings;

        @SerializedName("plastik")
        private PlastikSettings plastikSettings;
    }
}
