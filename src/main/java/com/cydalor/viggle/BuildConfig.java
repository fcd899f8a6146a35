package com.cydalor.viggle;

import com.jalsafen.request.auth.SecretKeys;

public final class BuildConfig {
    public static final SecretKeys secretKeys = new SecretKeys("YOUR_PERK_API_KEY" , "YOUR_PERK_CLIENT_ID" , "YOUR_PERK_CLIENT_ID" , "YOUR_PERK_CLIENT_SECRET" , "YOUR_PERK_SIGNING_SECRET");

}
