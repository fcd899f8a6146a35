package com.jalsafen.request.auth.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Placeholder value ___perk___access___token___ for the Perk access token.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PerkAccessToken {
    /**
     * Marker string; code matching on it must use this exact value.
     */
    String ACCESS_TOKEN = "___perk___access___token___";
}
