/*
 * Binds one bonus show card: its image, its expiry text, up to three badges, and a tag map holding
 * the item and its list position. That tag is the state shared between methods: onClick reads it
 * to open the show page, and getAdditionalEventParameters reads it to build analytics parameters.
 * So populateBonusShowItem must run before either of them. The fragment reference is checked on
 * every use; when it is gone, the image is reset and no badges are loaded.
 */
package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.model.perk.bonus.Badge;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.show.BonusInfo;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view holder for bonus show card view.
 */
class BonusShowViewHolder implements View.OnClickListener, TrackingUtils.EventParametersCallback<View> {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" +
            BonusShowViewHolder.class.getSimpleName();

    /**
     * All four fields are null when the constructor rejects the inflated view.
     */
    private final ViggleImageViewLayout showImage;
    private final LinearLayout showBadges;
    private final TextView featuredShowBonusExpiryInfo;
    /**
     * get() may return null, and each use checks for that before loading images.
     */
    private final PerkWeakReference<Fragment> mFragmentRef;

    BonusShowViewHolder(@Nullable final Fragment fragment, @NonNull View cardView) {
        if (!(cardView instanceof ViggleImageViewLayout)) {
            PerkLogger.log(LOG_TAG, "Inflated view is not a bonus show view.");
            cardView.setVisibility(View.GONE);
            showImage = null;
            showBadges = null;
            mFragmentRef = null;
            featuredShowBonusExpiryInfo = null;
            return;
        }

        cardView.setVisibility(View.VISIBLE);
        showImage = (ViggleImageViewLayout) cardView;
        // Both child views are looked up inside the card itself, so each card has its own badge
        // row and expiry label.
        showBadges = (LinearLayout) showImage.findViewById(R.id.showBadges);
        featuredShowBonusExpiryInfo = (TextView) showImage.findViewById(R.id.featuredShowBonusExpiryInfo);

        showImage.setOnClickListener(this);
        // Registers this holder as the source of the extra analytics parameters for taps on this
        // card.
        showImage.setAdditionEventParametersCallback(this);

        if (fragment != null) {
            mFragmentRef = new PerkWeakReference<>(fragment);
        } else {
            mFragmentRef = null;
        }
    }

    void populateBonusShowItem(@NonNull final BonusItem bonusItem, final int itemPosition) {
        String showUrl = bonusItem.getShowImageUrl();
        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }
        // The image loads only when there is a non-empty URL and a live fragment. Otherwise the
        // image is reset, so a recycled card does not keep the previous show's picture.
        if (!TextUtils.isEmpty(showUrl) && fragment != null) {
            showImage.setImageUrl(fragment, showUrl);
        } else {
            showImage.resetImage();
        }

        BonusInfo bonusInfo = bonusItem.getBonusInfo();
        // An item without bonus info hides the expiry label. Otherwise the controller fills the
        // label in.
        if (bonusInfo == null) {
            featuredShowBonusExpiryInfo.setVisibility(View.GONE);
        } else {
            BonusItemsController.INSTANCE.populateShowBonusExpiryInfo(bonusInfo, featuredShowBonusExpiryInfo);
        }

        populateShowBadges(bonusItem);

        // The tag is set anew on every bind, so a recycled card always points at the item it now
        // shows. For example, the item at position 2 gets {"bonus_show_detail": item, "position":
        // 2}.
        Map<String, Object> tag = new HashMap<>();
        tag.put("bonus_show_detail", bonusItem);
        tag.put("position", itemPosition);
        showImage.setTag(tag);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Ignores taps on a card that has no map tag, such as one that was never populated.
        if (tag == null || !(tag instanceof Map)) {
            PerkLogger.log(LOG_TAG, "Invalid tag is set on bonus show card");
            return;
        }

        BonusItem bonusItem = (BonusItem) ((Map) tag).get("bonus_show_detail");

        // The episode id is preferred and the show id is the fallback. For example, an empty
        // episode id with show id "X" opens "X". If both are empty, the tap is logged and nothing
        // opens.
        String tmsId = bonusItem.getEpisodeId();
        if (TextUtils.isEmpty(tmsId)) {
            String showId = bonusItem.getShowId();
            if (!TextUtils.isEmpty(showId)) {
                tmsId = showId;
            } else {
                PerkLogger.log(LOG_TAG, "TMS Id for the show that should be shown on home screen is invalid");
                return;
            }
        }

        // Open show page activity.
        Context context = view.getContext();
        Intent intent = new Intent(context, ShowPageActivity.class);
        // With CLEAR_TOP, an existing show page in the task is brought forward and any activities
        // above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("programId", tmsId);
        intent.putExtra("referer", AnalyticsManager.Referrer.HOME);
        context.startActivity(intent);
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Map)) {
            PerkLogger.log(LOG_TAG, "Invalid tag is set on bonus show card");
            return null;
        }

        Map<String, Object> tagMap = (Map<String, Object>) tag;
        BonusItem bonusItem = (BonusItem) tagMap.get("bonus_show_detail");
        Map<String, String> parameters = new HashMap<>();

        // The position was stored as an Integer, so toString gives, for example, "2". Both ids are
        // put as they are, even when one is empty or null.
        parameters.put("list_position", tagMap.get("position").toString());
        parameters.put("show_tms_id", bonusItem.getEpisodeId());
        parameters.put("show_connector_id", bonusItem.getShowId());
        parameters.put("show_genre", bonusItem.getShowGenre());
        parameters.put("show_title", bonusItem.getShowTitle());

        // The network is reported only when there is a next broadcast, it has network details, and
        // the channel name is non-empty.
        Network network = null;
        if (bonusItem.getNextBroadcast() != null) {
            network = bonusItem.getNextBroadcast().getNetworkDetails();
        }

        String networkName = null;
        if (network != null) {
            networkName = network.getChannelName();
        }
        if (!TextUtils.isEmpty(networkName)) {
            parameters.put("show_network", networkName);
        }

        return parameters;
    }

    private void populateShowBadges(@NonNull final BonusItem bonusItem) {
        List<Badge> badges = bonusItem.getBadges();
        // A null or empty badge list hides the whole badge row.
        if (badges == null || badges.isEmpty()) {
            showBadges.setVisibility(View.GONE);
            return;
        }

        // Show badges
        showBadges.setVisibility(View.VISIBLE);
        // Clears the badges from a previous bind before adding this item's badges.
        showBadges.removeAllViews();
        updateBadges(badges);
    }

    private void updateBadges(@NonNull final List<Badge> badges) {
        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }
        // Without a live fragment, the row stays visible but empty, because it was already
        // cleared.
        if (fragment == null) {
            PerkLogger.log(LOG_TAG, "Fragment is not valid while updating badges.");
            return;
        }

        Context context = showBadges.getContext();
        // At most the first three entries are examined, and skipped entries still use up a slot.
        // For example, badges [null, A, B, C] show only A and B.
        for (int i = 0; i < badges.size() && i < 3; i++) {
            Badge badge = badges.get(i);
            if (badge == null || TextUtils.isEmpty(badge.getBadgeImageUrl())) {
                continue;
            }

            // The badge is inflated against the row without attaching, then added explicitly, so
            // it takes the row's layout params.
            AppCompatImageView badgeView = (AppCompatImageView) LayoutInflater
                    .from(context).inflate(R.layout.viggle_show_badge_view, showBadges, false);
            showBadges.addView(badgeView);
            ImageUtil.INSTANCE.loadImage(fragment, badgeView, badge.getBadgeImageUrl());
        }
    }
}
