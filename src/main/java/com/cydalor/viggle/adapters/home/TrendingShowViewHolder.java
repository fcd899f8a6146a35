package com.cydalor.viggle.adapters.home;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.home.TrendingShowsHomeScreenItem;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores views for trending show card.
 */
class TrendingShowViewHolder implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + TrendingShowViewHolder.class.getSimpleName();

    private final ViggleImageViewLayout showImage;
    private final PerkWeakReference<Fragment> mFragmentRef;

    //-------------------------------------------------------------------------------------------------
    // Constructor to store trending show views.

    /**
     * This is a constructor that assigns the inflated view to class member for displaying show image
     * in the card. This also initialises the {@link PerkWeakReference} to fragment that created
     * this holder so that later images can be loaded for it.
     */
    TrendingShowViewHolder(Fragment fragment, View inflatedView) {
        // A view that is not an image layout is hidden, and both fields stay null.
        if (!(inflatedView instanceof ViggleImageViewLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a trending show view.");
            inflatedView.setVisibility(View.GONE);
            mFragmentRef = null;
            showImage = null;
        } else {
            inflatedView.setVisibility(View.VISIBLE);
            showImage = (ViggleImageViewLayout)inflatedView;
            showImage.setOnClickListener(this);
            // Lets the image view ask this holder for the show title and list position when it
            // reports a tracking event.
            showImage.setAdditionEventParametersCallback(this);

            if (fragment != null) {
                mFragmentRef = new PerkWeakReference<>(fragment);
            } else {
                mFragmentRef = null;
            }
        }
    }

    /**
     * This basically populates the info for a single trending show card.
     */
    void populateTrendingShowItem(
            TrendingShowsHomeScreenItem.TrendingShow trendingShow,
            int position) {
        String showImageURL = trendingShow.showImage;
        Fragment fragment = null;

        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }

        // Loading needs a URL and a fragment that is still available. Otherwise the image is reset
        // instead.
        if (TextUtils.isEmpty(showImageURL) || fragment == null) {
            showImage.resetImage();
        } else {
            showImage.setImageUrl(fragment, showImageURL);
        }

        // When the action URL is empty, the view's existing tag is cleared. Clicks and tracking
        // depend on this tag.
        if (TextUtils.isEmpty(trendingShow.actionUrl)) {
            PerkLogger.logError(LOG_TAG, "TMS Id for the show that should be shown on home screen is invalid");
            showImage.setTag(null);
        } else {
            // Add tag so that we know what place on to open up
            // when the card is clicked.
            Map<String, Object> tagParameters = new HashMap<>();
            // onClick and getAdditionalEventParameters read these keys back. position is stored as
            // a boxed Integer.
            tagParameters.put("trending_show", trendingShow);
            tagParameters.put("position", position);
            showImage.setTag(tagParameters);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // View.OnClickListener API(s)

    @Override
    public void onClick(View view) {
        // Get the tag to figure out which show is opened.
        Object tag = view.getTag();

        // A map tag is written only when the action URL was non-empty, so the show read here had
        // one when it was populated.
        if (tag != null && tag instanceof Map) {
            Map<String, Object> tagParameters = (Map<String, Object>)tag;
            TrendingShowsHomeScreenItem.TrendingShow trendingShow = (TrendingShowsHomeScreenItem.TrendingShow)
                    tagParameters.get("trending_show");

            // The show's action URL is the card's only destination.
            IntentUtil.openUrl(view.getContext(), trendingShow.actionUrl);
        } else {
            PerkLogger.logError(LOG_TAG, "Invalid tag is set on trending show card");
        }
    }

    /**
     * Returns event parameters. The event parameters returned are:
     * 1. Show title - The title of the show.
     * 2. Location on page (show row 1, 2, 3 etc..)
     *
     * @param view View that carries the trending show tag
     */
    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Object tag = view.getTag();

        if (tag != null && tag instanceof Map) {
            Map<String, Object> tagParameters = (Map<String, Object>)tag;

            // Get the trending show detail.
            TrendingShowsHomeScreenItem.TrendingShow trendingShow = (TrendingShowsHomeScreenItem.TrendingShow)
                    tagParameters.get("trending_show");

            // Get the additional event parameters.
            Map<String, String> additionalEventParameters = new HashMap<>();
            // For example, a card bound at position 0 yields list_position "0".
            additionalEventParameters.put("show_title", trendingShow.showTitle);
            additionalEventParameters.put(
                    "list_position",
                    tagParameters.get("position").toString());

            return additionalEventParameters;
        }

        // Returning null means this event gets no extra parameters.
        PerkLogger.logError(LOG_TAG, "Invalid tag is set on trending show card");
        return null;
    }
}
