package com.cydalor.viggle.ads.dfp;

/**
 * Values of the yes/no custom targeting keys.
 */
public enum CustomTargetingValues {
    YES("yes"),
    NO("no");

    public final String value;

    CustomTargetingValues(String targetingValue) {
        value = targetingValue;
    }
}
