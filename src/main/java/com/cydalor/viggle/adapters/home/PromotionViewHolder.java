package com.cydalor.viggle.adapters.home;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.home.AnnouncementHomeScreenItem;
import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is intended to hold a promotion card that is shown on the home screen.
 */
class PromotionViewHolder implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {
    /**
     * The adapter's name prefixes the tag, so this holder's log lines appear under the home screen
     * adapter.
     */
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + PromotionViewHolder.class.getSimpleName();
    private final PerkWeakReference<Fragment> mFragmentRef;
    private ViggleImageViewLayout mPromotionImageView = null;

    /**
     * This will create a ViewHolder for a promotion card that is added onto the home screen.
     */
    PromotionViewHolder(Fragment fragment, View inflatedView) {
        // Only a ViggleImageViewLayout can show the card. Any other view is hidden, no fragment is
        // kept, and mPromotionImageView stays null.
        if (!(inflatedView instanceof ViggleImageViewLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a promotion view.");
            inflatedView.setVisibility(View.GONE);
            mFragmentRef = null;
        } else {
            mPromotionImageView = (ViggleImageViewLayout)inflatedView;
            mPromotionImageView.setVisibility(View.VISIBLE);
            mPromotionImageView.setOnClickListener(this);
            // Lets the image view ask this holder for the promotion type when it reports a
            // tracking event.
            mPromotionImageView.setAdditionEventParametersCallback(this);

            if (fragment != null) {
                mFragmentRef = new PerkWeakReference<>(fragment);
            } else {
                mFragmentRef = null;
            }
        }
    }

    /**
     * Updates the promotion card.
     */
    void update(AnnouncementHomeScreenItem announcementHomeScreenItem) {
        // Set the promotion card image url in the image view.
        String imageURL = announcementHomeScreenItem.announcement.getImageUrl();
        Fragment fragment = null;

        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }

        // Loading an image needs both a URL and a fragment that is still available. If either is
        // missing, the image is reset instead of loaded.
        if (TextUtils.isEmpty(imageURL) || fragment == null) {
            mPromotionImageView.resetImage();
        } else {
            mPromotionImageView.setImageUrl(fragment, imageURL);
        }

        // Add tag so that we know the type of promotional card clicked at
        // the time of clicking of the card.
        mPromotionImageView.setTag(announcementHomeScreenItem.announcement);
    }

    /**
     * This will be called to open the url present in the promotion card item.
     *
     * Note: If action URL is found empty, nothing is opened and the problem is logged.
     */
    @Override
    public void onClick(View view) {
        // The announcement comes from the tag written in update(). A view without one is only
        // logged, and nothing opens.
        Announcement announcement = getAnnouncementFromViewTag(view);

        if (announcement == null) {
            return;
        }

        String promotionURL = announcement.getUrl();

        if (TextUtils.isEmpty(promotionURL)) {
            PerkLogger.logError(LOG_TAG, "Action URL is not present when user has clicked on promotion.");
            return;
        }

        IntentUtil.openUrl(view.getContext(), promotionURL);
    }

    /**
     * Returns the additional event parameters. The event parameters returned are:
     * 1. Type of promotion.
     */
    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        // Returns null, not an empty map, when the tag holds no announcement, so no type parameter
        // is added.
        Announcement announcement = getAnnouncementFromViewTag(view);

        if (announcement == null) {
            return null;
        }

        Map<String, String> additionalParameters = new HashMap<>();

        additionalParameters.put(
                "type",
                announcement.getAnnouncementType());

        return additionalParameters;
    }

    /**
     * Returns {@link Announcement} that was set as a tag to the promotion card view.
     */
    private Announcement getAnnouncementFromViewTag(View view) {
        Object tag = view.getTag();

        // Any tag that is not an Announcement is logged and treated as absent.
        if (tag == null || ! (tag instanceof Announcement)) {
            PerkLogger.logError(LOG_TAG, "Either tag is not valid or tag does not have data for announcement.");
            return null;
        }

        return (Announcement)tag;
    }
}
