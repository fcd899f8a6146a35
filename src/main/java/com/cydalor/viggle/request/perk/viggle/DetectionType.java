package com.cydalor.viggle.request.perk.viggle;

/**
 * Tells how TV watching was detected, either automatically or by manual check-in.
 */
public enum DetectionType {
    /** TV watching is being detected through automatic content recognition. */
    ACR,

    /** TV watching is being detected by manual check-in. */
    MANUAL;
}
