/*
 * Drives the home screen carousel. update stores the item list and sets the page count. The
 * carousel then calls setViewForPosition for each page, which inflates an image layout, loads that
 * item's image and tags the page with its index. onClick and getAdditionalEventParameters read the
 * Integer tag back to find the item, then open its link or report its position. A page built while
 * the list is null or too short gets no image and no tag.
 */
package com.cydalor.viggle.adapters.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.home.CarouselHomeScreenItem;
import com.cydalor.viggle.model.perk.carousel.CarouselItem;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.view.ViggleCarouselView;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.PixelConverter;
import com.jalsafen.util.reference.PerkWeakReference;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view holder for carousel widget.
 */
class CarouselViewHolder implements View.OnClickListener, TrackingUtils.EventParametersCallback<View>, ViewListener {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" +
            CarouselViewHolder.class.getSimpleName();

    private final PerkWeakReference<Fragment> mFragmentRef;
    /**
     * Null when the constructor rejects the view. The list stays null until update runs.
     */
    private ViggleCarouselView mCarouselView = null;
    private List<CarouselItem> mCarouselItems = null;

    CarouselViewHolder(@Nullable final Fragment fragment, @NonNull final View view) {
        // A view of any other type is hidden and gets no listener.
        if (!(view instanceof CarouselView)) {
            PerkLogger.log(LOG_TAG, "Inflated view is not a carousel view.");
            view.setVisibility(View.GONE);
            mFragmentRef = null;
            return;
        }

        mCarouselView = (ViggleCarouselView) view;
        mCarouselView.setVisibility(View.VISIBLE);
        mCarouselView.setViewListener(this);

        if (fragment != null) {
            mFragmentRef = new PerkWeakReference<>(fragment);
        } else {
            mFragmentRef = null;
        }
    }

    void update(@NonNull final CarouselHomeScreenItem carouselHomeScreenItem) {
        mCarouselItems = carouselHomeScreenItem.carouselItems;
        // The carousel asks for as many pages as the list holds.
        mCarouselView.setPageCount(mCarouselItems.size());
    }

    @SuppressLint("InflateParams")
    @Override
    public View setViewForPosition(int position) {
        Context context = mCarouselView.getContext();
        // Inflated without a parent because the carousel adds the page itself, which is why the
        // lint warning is suppressed.
        ViggleImageViewLayout viggleImageViewLayout = (ViggleImageViewLayout)
                LayoutInflater.from(context).inflate(R.layout.viggle_carousel_image_view, null);
        // Converts 180dp to pixels for the page's minimum height. For example, at a density of 2.0
        // it is 360 pixels.
        int minHeight = (int) PixelConverter.convertDpToPixels(context, 180L);
        viggleImageViewLayout.setMinimumHeight(minHeight);

        viggleImageViewLayout.setContentDescription(context.getString(R.string.carouselContentDescription));
        viggleImageViewLayout.setOnClickListener(this);

        viggleImageViewLayout.setAdditionEventParametersCallback(this);
        updateCarouselItem(viggleImageViewLayout, position);

        return viggleImageViewLayout;
    }

    @Override
    public void onClick(View view) {
        int position = getItemPosition(view);
        // Rejects a page whose tagged index is past the end of the current list, for example after
        // update supplied a shorter list.
        if (mCarouselItems == null || mCarouselItems.size() <= position) {
            PerkLogger.log(LOG_TAG, "Position for the carousel item is invalid.");
            return;
        }

        String linkUrl = mCarouselItems.get(position).getLinkUrl();
        if (TextUtils.isEmpty(linkUrl)) {
            PerkLogger.log(LOG_TAG, "Link URL for the carousel item is invalid.");
            return;
        }

        Context context = view.getContext();
        // The item's link is handed to IntentUtil, using the tapped page's context.
        IntentUtil.openUrl(context, linkUrl);
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        int position = getItemPosition(view);
        if (mCarouselItems == null || mCarouselItems.size() <= position) {
            PerkLogger.log(LOG_TAG, "Position for the carousel item is invalid.");
            return null;
        }

        Map<String, String> parameters = new HashMap<>();
        // The index is reported as text, so page 0 gives "0".
        parameters.put("list_position", Integer.toString(position));
        return parameters;
    }

    private int getItemPosition(View view) {
        // Stays -1 when the page has no Integer tag.
        int position = -1;
        Object orderObject = view.getTag();
        if (orderObject != null && orderObject instanceof Integer) {
            position = (int) orderObject;
        } else {
            PerkLogger.log(LOG_TAG, "Link URL for the hero view is not set.");
        }

        return position;
    }

    private void updateCarouselItem(final ViggleImageViewLayout viggleImageViewLayout,
                                    final int position) {
        // Leaves the page untouched when its position is out of range, so it gets no tag.
        if (mCarouselItems == null || mCarouselItems.size() <= position) {
            return;
        }

        String imageUrl = mCarouselItems.get(position).getImageUrl();
        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }
        // The image loads only with a non-empty URL and a live fragment. Otherwise the image is
        // reset.
        if (!TextUtils.isEmpty(imageUrl) && fragment != null) {
            viggleImageViewLayout.setImageUrl(fragment, imageUrl);
        } else {
            viggleImageViewLayout.resetImage();
        }

        // The index tag is what lets clicks and analytics map the page back to its item.
        viggleImageViewLayout.setTag(position);
    }
}
