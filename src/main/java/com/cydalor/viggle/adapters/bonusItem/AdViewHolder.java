/*
 * Fills the advertisement card of the bonus items list from an ad model. Until a model arrives,
 * the card shows a loading indicator. Once a model is present, the banner image is loaded through
 * the hosting fragment, and a check mark flags ads that were already clicked, which also disables
 * the card. The fragment is held weakly, and when it is gone the image is hidden instead of
 * loaded.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.view.ViggleCardView;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * Class for managing the view related to bonus item of type advertisement. This class will contain all the view related code for the bonus item advertisement view.
 */
class AdViewHolder {

    /**
     * Null when no fragment was supplied; populateAdItem then treats the fragment as missing.
     */
    private final PerkWeakReference<Fragment> mFragmentRef;

    private final ViggleImageViewLayout adImage;

    private final AppCompatImageView adCheckMark;

    private final ProgressBar loadingIndicator;

    AdViewHolder(Fragment bonusItemsFragment, ViggleCardView adViewCard) {
        if (bonusItemsFragment != null) {
            mFragmentRef = new PerkWeakReference<Fragment>(bonusItemsFragment);
        } else {
            mFragmentRef = null;
        }
        adImage = (ViggleImageViewLayout) adViewCard.findViewById(R.id.ad_image);
        adCheckMark = (AppCompatImageView) adViewCard.findViewById(R.id.ad_check_mark);
        loadingIndicator = (ProgressBar) adViewCard.findViewById(R.id.loading_indicator);
        // The card's own progress bar shows the loading state, so the image view's built-in
        // indicator is turned off.
        adImage.setShouldShowLoadingIndicator(false);
    }

    void populateAdItem(CardView bonusItemCard, AdModel adItem) {
        // A null ad clears any image left from earlier use of the card and shows the loading
        // indicator.
        if (adItem == null) {
            adImage.resetImage();
            loadingIndicator.setVisibility(View.VISIBLE);
            adCheckMark.setVisibility(View.GONE);
            return;
        }
        loadingIndicator.setVisibility(View.GONE);
        final Uri imageURI = adItem.getBannerAdImageURL();
        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }
        if (imageURI != null && fragment != null) {
            adImage.setVisibility(View.VISIBLE);
            adImage.setImageUri(fragment, imageURI);
            // Compares numeric state values, so the ad counts as clicked when its state value is
            // at or above AD_CLICKED's, including any later state.
            final boolean adClicked = (AdModel.AdState.AD_CLICKED.state <= adItem.getCurrentAdState().state);
            adCheckMark.setVisibility(adClicked ? View.VISIBLE : View.GONE);
            // A clicked ad leaves the card disabled, and an unclicked one enables it.
            bonusItemCard.setEnabled(!adClicked);
        } else {
            // No ad image or no fragment available, so hide the image and the check mark.
            adImage.setVisibility(View.GONE);
            adCheckMark.setVisibility(View.GONE);
        }

    }
}
