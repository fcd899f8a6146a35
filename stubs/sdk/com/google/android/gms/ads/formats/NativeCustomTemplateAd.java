/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves. A native ad of a custom
 * template: named text and image assets.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public interface NativeCustomTemplateAd {

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    List<String> getAvailableAssetNames();

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();
}
