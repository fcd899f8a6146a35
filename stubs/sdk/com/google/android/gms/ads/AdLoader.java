/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves. No ad server stands
 * behind it: every request answers no fill through the AdListener, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class AdLoader {

    private final Context mContext;
    private final String mAdUnitId;
    private final String mTemplateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener mTemplateAdLoadedListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mContext = builder.mContext;
        mAdUnitId = builder.mAdUnitId;
        mTemplateId = builder.mTemplateId;
        mTemplateAdLoadedListener = builder.mTemplateAdLoadedListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private String mTemplateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener mTemplateAdLoadedListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            mTemplateId = templateId;
            mTemplateAdLoadedListener = loadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
