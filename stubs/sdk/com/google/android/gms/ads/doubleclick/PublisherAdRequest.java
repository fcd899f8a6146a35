/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves. An ad request and its
 * custom targeting key-values.
 */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {

    private final Bundle mCustomTargeting;

    private PublisherAdRequest(Bundle customTargeting) {
        mCustomTargeting = customTargeting;
    }

    public Bundle getCustomTargeting() {
        return new Bundle(mCustomTargeting);
    }

    public static class Builder {
        private final Bundle mCustomTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(mCustomTargeting));
        }
    }
}
