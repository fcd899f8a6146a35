/*
 * Shows one slider ad for a given AdUnit with points, sponsor logo and HTML ad copy, and plays the
 * ad when tapped. loadAd stores the unit, an optional TMS ID and targeting, then asks AdController
 * to download an ad, with this view as the load callback. onAdLoaded fills the child views, keeps
 * the AdModel as the view tag, shows the view and reports AD_VIEWED. onClick reads that tag back,
 * plays the ad with this view as the play callback and hides the view. A failed start or a
 * finished ad requests a fresh one, so the cycle repeats, and each callback ignores units other
 * than the stored one.
 */
package com.cydalor.viggle.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdLoadedCallback;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdPlayCallback;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.ViggleLog;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Slider ad view.
 */
public class SliderAdView extends ViggleClickableRelativeLayout
                          implements View.OnClickListener, AdLoadedCallback, AdPlayCallback {
    // Points value.
    private SelectableFontTextView mPointsView = null;
    // Sponsor title.
    private SelectableFontTextView mSponsorTitleView = null;
    // Logo view.
    private AppCompatImageView mSponsorLogoView = null;

    // Ad unit.
    private AdUnit mAdUnit = null;
    // TMS ID, if available.
    private String mTmsId = null;
    // Additional ad targeting, if available.
    private Map<String, String> mAdditionalCustomTargetingParameters = null;

    /**
     * Visibility changed listener.
     */
    private ViggleWeakReference<OnVisibilityChangedListener> mOnVisibilityChangedListenerRef = null;

    public SliderAdView(Context context) {
        super(context);
        init(context);
    }

    public SliderAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SliderAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public SliderAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only changes to this view itself are forwarded; visibility changes of ancestors also reach
     * this method but are filtered out.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            // The listener is held weakly, so once it has been garbage collected notifications
            // stop without error.
            OnVisibilityChangedListener listener = ((mOnVisibilityChangedListenerRef != null) ? mOnVisibilityChangedListenerRef.get() : null);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }

    /**
     * Loads new ad to be played for an input {@link AdUnit}.
     * @param adUnit    Slider ad unit.
     * @param additionalCustomTargetingParameters   Additional targeting.
     */
    public void loadAd(@NonNull final AdUnit adUnit, @Nullable final Map<String, String> additionalCustomTargetingParameters) {
        // With no TMS ID given, a loaded model keeps whatever TMS ID it already has.
        loadAd(adUnit, null, additionalCustomTargetingParameters);
    }

    /**
     * Loads new ad to be played for an input {@link AdUnit}.
     * @param adUnit    Slider ad unit.
     * @param tmsId     TMS ID
     * @param additionalCustomTargetingParameters   Additional targeting.
     */
    public void loadAd(@NonNull final AdUnit adUnit, @Nullable final String tmsId,
            @Nullable final Map<String, String> additionalCustomTargetingParameters) {
        // The unit and targeting are stored before the request because the callbacks compare
        // against mAdUnit and later requestAd calls reuse the same targeting; loading a different
        // unit makes results for the old one ignored.
        mAdUnit = adUnit;
        mAdditionalCustomTargetingParameters = additionalCustomTargetingParameters;
        mTmsId = tmsId;
        requestAd();
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        // The old reference is cleared before being replaced, so at most one listener is notified.
        if (mOnVisibilityChangedListenerRef != null) {
            mOnVisibilityChangedListenerRef.clear();
            mOnVisibilityChangedListenerRef = null;
        }
        mOnVisibilityChangedListenerRef = new ViggleWeakReference<>(onVisibilityChangedListener);
    }

    @Override
    public void onAdLoadFailed(final AdUnit adUnit) {
        // Do nothing.
    }

    @Override
    public void onAdLoaded(final AdUnit adUnit, final AdModel adModel) {
        // Results for other ad units are ignored, and the unit is compared by reference.
        if (mAdUnit != adUnit) {
            return;
        }
        final Context context = getContext();
        // A destroyed ViggleBaseActivity gets no updates; other context types are not checked for
        // destruction.
        if (context == null || (context instanceof ViggleBaseActivity && ((ViggleBaseActivity) context).isActivityDestroyed())) {
            return;
        }

        // The TMS ID from loadAd is written into the model only when the model lacks one, so the
        // model's own value wins.
        if (TextUtils.isEmpty(adModel.getTmsId()) && !TextUtils.isEmpty(mTmsId)) {
            adModel.setTmsId(mTmsId);
        }

        String pointsString = null;
        final int assignPoints = adModel.getAssignPoints();
        // Example: 1500 points give "+1,500" in a US locale; zero or negative points show no
        // value.
        if (assignPoints > 0) {
            pointsString = '+' + NumberFormat.getIntegerInstance().format(assignPoints);
        }

        if (!TextUtils.isEmpty(pointsString)) {
            mPointsView.setVisibility(View.VISIBLE);
            mPointsView.setText(pointsString);
        } else {
            mPointsView.setText("");
            // INVISIBLE rather than GONE keeps the points area's space, so the rest of the layout
            // does not shift between ads.
            mPointsView.setVisibility(View.INVISIBLE);
        }

        final Uri sliderAdLogoUrl = adModel.getSliderAdLogoURL();
        // The logo loads only when the context is a FragmentActivity, because ImageUtil.loadImage
        // takes one; otherwise the logo is removed from layout.
        if (sliderAdLogoUrl != null && (context instanceof FragmentActivity)) {
            mSponsorLogoView.setVisibility(View.VISIBLE);
            ImageUtil.INSTANCE
                .loadImage((FragmentActivity) context, mSponsorLogoView, sliderAdLogoUrl);
        } else {
            mSponsorLogoView.setVisibility(View.GONE);
        }

        final String sliderAdCopy = adModel.getSliderAdCopy();
        if (!TextUtils.isEmpty(sliderAdCopy)) {
            Spanned sliderAdCopySpanned;
            // Ad copy may contain HTML markup.
            sliderAdCopySpanned = Html.fromHtml(sliderAdCopy);
            mSponsorTitleView.setVisibility(View.VISIBLE);
            mSponsorTitleView.setText(sliderAdCopySpanned);
        } else {
            mSponsorTitleView.setVisibility(View.GONE);
        }

        // The model in the tag is what onClick plays, and the click listener is attached only
        // here, so taps before the first loaded ad do nothing.
        setTag(adModel);
        setOnClickListener(this);
        setVisibility(View.VISIBLE);
        requestLayout();

        // Ad is viewed.
        AdController.INSTANCE.updateAdState(getContext(), mAdUnit, adModel, AdModel.AdState.AD_VIEWED);
    }

    @Override
    public void onAdStarted(final AdUnit adUnit, final boolean successful) {
        // A successful start needs no action here; the view stays hidden until onAdFinished asks
        // for the next ad.
        if (mAdUnit != adUnit) {
            return;
        } else if (!successful) {
            // Video cannot be played, so load new slider ad.
            requestAd();
        }
    }

    @Override
    public void onAdFinished(final AdUnit adUnit, final boolean successful) {
        // The next ad is requested whether or not playback succeeded.
        if (mAdUnit == adUnit) {
            // Ad is finished, so load new slider ad.
            requestAd();
        }
    }

    @Override
    public void onClick(final View view) {
        final Object tag = getTag();
        if (tag != null && tag instanceof AdModel) {
            final AdModel adModel = (AdModel) tag;
            final Context context = getContext();
            if (context != null && (context instanceof FragmentActivity)) {
                // This view is passed as the play callback, so onAdStarted and onAdFinished arrive
                // here for the same unit.
                AdController.INSTANCE.playDownloadedAd((FragmentActivity) context, mAdUnit, adModel, 5000, this);

                // Slider ad view should not be visible when ad is played.
                setVisibility(View.GONE);
            } else {
                // Without a FragmentActivity nothing is played and the view stays visible.
                ViggleLog.logError("SliderAdView",
                        "Ad cannot be played as valid fragment activity is not available for playing ad.");
            }
        } else {
            ViggleLog.logError("SliderAdView",
                    "Ad details are not available when user has clicked on the ad.");
        }
    }

    /**
     * Background and padding are set after the superclass constructor has applied XML attributes,
     * so they override any set in layout: white, with 10dp left and right and 6dp top and bottom.
     */
    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.slider_ad_view, this, true);
        mPointsView = (SelectableFontTextView) view.findViewById(R.id.sliderAdPoints);
        mSponsorTitleView = (SelectableFontTextView) view.findViewById(R.id.sliderAdTitle);
        mSponsorLogoView = (AppCompatImageView) view.findViewById(R.id.sliderAdLogo);

        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        setPadding(GeneralUtils.convertDpToPixels(context, 10),
            GeneralUtils.convertDpToPixels(context, 6),
            GeneralUtils.convertDpToPixels(context, 10),
            GeneralUtils.convertDpToPixels(context, 6));
    }

    /**
     * Relies on loadAd having stored the unit and targeting; onAdLoaded or onAdLoadFailed later
     * receives the result.
     */
    private void requestAd() {
        AdController.INSTANCE.downloadAd(getContext(), mAdUnit, mAdditionalCustomTargetingParameters, this);
    }

    /**
     * Receives the View visibility constant for this view, such as VISIBLE or GONE.
     */
    public interface OnVisibilityChangedListener {
        /**
         * Called when visibility of the view is changed.
         * @param visibility    Visibility of the view.
         */
        void onVisibilityChanged(final int visibility);
    }
}
