/*
 * Stand-in for the Fyber SDK, which no package registry serves. Base of a mediated network's adapter; it
 * reads the adapter settings from the configuration map.
 */
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;

import java.util.Map;

public abstract class MediationAdapter {

    public abstract boolean startAdapter(Activity activity, Map<String, Object> configs);

    public abstract String getName();

    public abstract String getVersion();

    public abstract InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter();

    public abstract RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter();

    public BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        return null;
    }

    protected abstract void setGdprConsent(int consentStatus);

    public static <T> T getConfiguration(Map<String, Object> configs, String key, Class<T> type) {
        return getConfiguration(configs, key, null, type);
    }

    /**
     * The value under key converted to type: taken as it is when it has that type, parsed from its
     * text for numbers and enum constants, else defaultValue.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T getConfiguration(Map<String, Object> configs, String key, T defaultValue, Class<T> type) {
        Object value = configs == null ? null : configs.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        String text = value.toString().trim();
        try {
            if (type == Integer.class) {
                return type.cast(value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text));
            }
            if (type == Long.class) {
                return type.cast(value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text));
            }
            if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(text));
            }
            if (type == String.class) {
                return type.cast(text);
            }
            if (type.isEnum()) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum) constant).name().equalsIgnoreCase(text)) {
                        return type.cast(constant);
                    }
                }
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        return defaultValue;
    }
}
